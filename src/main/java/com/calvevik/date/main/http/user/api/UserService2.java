/*
 * Hands out one request builder per user area (profile, wallet, blacklist, friends, identity and
 * so on), each wrapping an API interface obtained from the inherited createService. Every accessor
 * creates a new builder, so fields set on one builder never carry over to the next call. Callers
 * configure the returned builder with its chained setters and then call one of its
 * Observable-returning methods. The no-argument constructor wires the service to
 * ApiClient.getInstance(), while the other accepts any BaseRetrofitClient.
 */
package com.calvevik.date.main.http.user.api;

import com.calvevik.date.main.http.ApiClient;
import com.calvevik.date.main.http.BaseApiService;
import com.calvevik.date.main.http.BaseRetrofitClient;
import com.calvevik.date.main.http.user.api2.AlbumApi;
import com.calvevik.date.main.http.user.api2.BlacklistApi;
import com.calvevik.date.main.http.user.api2.FollowApi;
import com.calvevik.date.main.http.user.api2.FriendsApi;
import com.calvevik.date.main.http.user.api2.ProfileApi;
import com.calvevik.date.main.http.user.api2.RealIdentityApi;
import com.calvevik.date.main.http.user.api2.ReportApi;
import com.calvevik.date.main.http.user.api2.SmsApi;
import com.calvevik.date.main.http.user.api2.UserInfoApi;
import com.calvevik.date.main.http.user.api2.WalletApi;
import com.calvevik.date.main.http.user.request.AccountRequest;
import com.calvevik.date.main.http.user.request.BlacklistRequest;
import com.calvevik.date.main.http.user.request.BlockRequest;
import com.calvevik.date.main.http.user.request.FollowRequest;
import com.calvevik.date.main.http.user.request.FriendRequest;
import com.calvevik.date.main.http.user.request.IdentityRequest;
import com.calvevik.date.main.http.user.request.ProfileRequest;
import com.calvevik.date.main.http.user.request.ReportRequest;
import com.calvevik.date.main.http.user.request.SettingRequest;
import com.calvevik.date.main.http.user.request.UserInfoRequest;
import com.calvevik.date.main.http.user.request.WalletRequest;

public class UserService2 extends BaseApiService {


    /**
     * The client goes to BaseApiService, and the accessors below obtain their API interfaces from
     * that base through createService.
     */
    public UserService2(BaseRetrofitClient baseRetrofitClient) {
        super(baseRetrofitClient);
    }

    public UserService2() {
        // Default wiring used when no client is passed in.
        this(ApiClient.getInstance());
    }

    public UserInfoRequest userInfo() {
        return new UserInfoRequest(createService(UserInfoApi.class));
    }

    public SettingRequest settings() {
        return new SettingRequest(createService(SmsApi.class));
    }

    public BlacklistRequest blacklist() {
        return new BlacklistRequest(createService(BlacklistApi.class));
    }

    public ProfileRequest profile() {
        return new ProfileRequest(createService(ProfileApi.class));
    }

    public AccountRequest account() {
        return new AccountRequest(createService(AlbumApi.class));
    }

    public WalletRequest wallet() {
        return new WalletRequest(createService(WalletApi.class));
    }

    public FollowRequest follow() {
        return new FollowRequest(createService(FollowApi.class));
    }

    public FriendRequest friends() {
        return new FriendRequest(createService(FriendsApi.class));
    }

    public ReportRequest report() {
        return new ReportRequest(createService(ReportApi.class));
    }

    public IdentityRequest identity() {
        return new IdentityRequest(createService(RealIdentityApi.class));
    }

    /** Builder for editing a group (setTeamId, setIcon, updateGroup). */
    public ProfileRequest editGroup() {
        // Returns the same builder type as profile(), because the group fields (teamId, teamIcon,
        // teamName) live on ProfileRequest. It is a separate instance, so a group edit shares no
        // fields with a profile edit.
        return new ProfileRequest(createService(ProfileApi.class));
    }

    public BlockRequest block() {
        // block() and blacklist() both wrap BlacklistApi but return different builder types, and
        // each call creates its own builder.
        return new BlockRequest(createService(BlacklistApi.class));
    }
}
