/*
 * Builds paged list queries on FriendsApi. Each fetch passes the inherited url, with page and size
 * stored as decimal strings. Some method pairs reach the same endpoint: fetchFollows and
 * fetchFriends both call getFollowList, and fetchFans and fetchFriendSuggestions both call
 * getBeFollowList.
 */
package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.FriendsApi;
import com.calvevik.date.main.http.user.model.FriendInfo;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class FriendRequest extends ApiConfig {

    private final FriendsApi api;

    private String page;
    private String size;

    public FriendRequest(FriendsApi api) {
        this.api = api;
    }

    /**
     * setPage(1) stores "1". Page and size that are never set stay null and go out as null.
     */
    public FriendRequest setPage(int page) {
        this.page = String.valueOf(page);
        return this;
    }

    public FriendRequest setSize(int size) {
        this.size = String.valueOf(size);
        return this;
    }

    public Observable<HttpResp<FriendInfo>> fetchFriends() {
        return api.getFollowList(url, page, size);
    }

    public Observable<HttpResp<FriendInfo>> fetchFriendRequests() {
        return api.getFriendList(url, page, size);
    }

    public Observable<HttpResp<FriendInfo>> fetchFriendSuggestions() {
        return api.getBeFollowList(url, page, size);
    }

    /**
     * Alias of setSize kept for the builder names UserRepository calls.
     */
    public FriendRequest setPageSize(int size) {
        return setSize(size);
    }

    /** Users the caller follows. */
    public Observable<HttpResp<FriendInfo>> fetchFollows() {
        return api.getFollowList(url, page, size);
    }

    /** Users following the caller. */
    public Observable<HttpResp<FriendInfo>> fetchFans() {
        return api.getBeFollowList(url, page, size);
    }
}
