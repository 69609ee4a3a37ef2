/*
 * Loads a user's profile into one MediatorLiveData and offers pass-through calls for blacklisting,
 * live-room entry checks, permission checks and likes. fetchUserInfo either republishes the
 * session user or attaches a repository LiveData as a source; the first value from that source is
 * copied into userInfo and the source is detached, so each fetch adds one value. The loading flag
 * is the only guard against overlapping fetches. The other methods mostly hand their arguments to
 * ApiRepository, LiveEnterRepository or HttpClient and return that LiveData unchanged.
 */
package com.calvevik.date.main.me.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.log.Logger;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.LiveDataRespData;

public class UserDetailsViewModel extends ViewModel {

    private final MediatorLiveData<UserInfo> userInfo = new MediatorLiveData<>();

    /**
     * 判断是否正在网络加载中
     */
    private boolean loading;


    public void loadUserInfo(String userId, boolean force) {
        fetchUserInfo(userId, force, false);
    }

    /**
     * A dropped call starts nothing, so its caller sees only the value of the fetch already
     * running. When a session user exists, userId must be non-null because equals is called on it.
     */
    public void fetchUserInfo(String userId, boolean force, boolean refreshViewer) {
        if (loading) {
            Logger.log("loadUserInfo 当前正在进行网络请求======>");
        } else {
            UserInfo data = UserSession.getInstance().getUser();
            String viewerFlag = "";
            if (data != null) {
                if (userId.equals(data.getId())) {
                    // Same user without force: the cached session user is published at once and no
                    // request is made.
                    if (!force) {
                        Logger.log("当前访问的是同一个用户==>");
                        loading = false;
                        userInfo.setValue(data);
                        return;
                    } else {
                        Logger.log("当前访问的是同一个用户 重新加载数据==>");
                    }
                } else {
                    // viewerFlag becomes "1" only when viewing someone else with refreshViewer
                    // set; with no session user it stays empty even if refreshViewer is true.
                    if (refreshViewer) {
                        viewerFlag = "1";
                    }
                    Logger.log("当前访问的不是同一个用户==>");
                }
            }
            loading = true;
            LiveData<UserInfo> source = ApiRepository.getInstance().fetchUserInfoByAccount(
                    viewerFlag, userId, UserSession.getInstance().getAccessToken());
            userInfo.addSource(source, (value) -> {
                onUserInfoLoaded(source, value);
            });
        }
    }

    private void onUserInfoLoaded(LiveData<UserInfo> source, UserInfo data) {
        loading = false;
        // Detaching after the first value stops any later emissions of this source from reaching
        // userInfo.
        userInfo.removeSource(source);
        userInfo.setValue(data);
    }

    public LiveData<UserInfo> getUserInfo() {
        return userInfo;
    }

    /** The profile menu's blacklist switch (token, user, 1 block / 0 lift); not a report. */
    public LiveData<Boolean> queryRoomStatus(String target, String title, int status) {
        return blacklist(target, title, status);
    }

    public LiveData<CommRespData<IsEnterLiveBean>> checkEnterCurrentLive(String password) {
        SingleLiveData<CommRespData<IsEnterLiveBean>> result = new SingleLiveData<>();
        // Needs a profile already loaded into userInfo; without one, a failure with errorCode -1
        // is set on the returned LiveData before it is returned.
        UserInfo user = userInfo.getValue();
        if (user == null) {
            CommRespData<IsEnterLiveBean> data = new CommRespData<IsEnterLiveBean>();
            data.mData = null;
            data.success = false;
            data.errorCode = -1;//没获取到用户信息
            result.setValue(data);
            return result;
        }
        // The room id is turned into a string, for example room 42 becomes "42", and goes through
        // checkEnterLive with an empty nonce.
        return checkEnterLive(password, String.valueOf(user.getLive_room().getId()));
    }

    public LiveData<CommRespData<IsEnterLiveBean>> checkEnterLive(String password, String roomId) {
        return requestEnterLive(password, roomId, "");
    }


    public LiveData<CommRespData<IsEnterLiveBean>> requestEnterLive(String password, String roomId, String nonce) {
        return LiveEnterRepository.getInstance().enterLiveWithPassword(password, roomId, nonce);
    }

    /**
     * Type 1 puts the user on the blacklist, any other type takes them off it.
     */
    public LiveData<Boolean> blacklist(String token, String userId, int type) {
        // For example type 1 calls updateSetting with "1", while type 0 calls setBlacklistStatus,
        // which is not given the type at all.
        if (type == 1) {
            return ApiRepository.getInstance().updateSetting(token, userId, String.valueOf(type));
        }
        return ApiRepository.getInstance().setBlacklistStatus(token, userId);
    }

    public LiveData<Boolean> queryLiveBoolean(String value, String nonce, String serverId) {
        return ApiRepository.getInstance().checkPermission(value, nonce, serverId);
    }


    /**
     * 设置点赞状态
     */
    public LiveData<LiveDataRespData<CommonBean>> setLikeStatus(boolean isLiked, String liveRoomId) {
        // isLiked true sends status=1 and false sends status=0; the liveRoomId argument is sent as
        // likeUserId.
        return HttpClient.get(ApiUrls.anchorUrl(ApiUrls.recUserLikeDoPath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .param("likeUserId", liveRoomId)
                .param("status", isLiked ? "1" : "0")
                .requestLiveData(CommonBean.class, true);
    }


}
