/*
 * Builds the live reward ranking, label and room id calls. Callers chain setters to fill ids, then
 * one fetch method passes those fields to LiveApi, with the inherited url as the access token.
 * Values stay on the instance, so a reused request carries earlier settings into later calls. The
 * load* methods and setToUserId/setUserId forward to the fetch methods and setters above.
 */
package com.calvevik.date.main.http.live.request;

import com.calvevik.date.main.bean.LiveRewardListData;
import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.live.api.LiveApi;
import com.calvevik.date.main.http.shortvideo.model.VideoTypeBean;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class LiveRewardRequest extends ApiConfig {

    private String uid;
    private String roomId;
    private String anchorId;
    private String ids;

    /**
     * Comes from LiveService.newRequest; every fetch method calls through it.
     */
    private LiveApi liveApi;

    /**
     * Only setType and getType use this field; none of the fetch methods here send it.
     */
    private String type;

    public LiveRewardRequest(LiveApi liveApi) {
        this.liveApi = liveApi;
    }

    public LiveRewardRequest setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public LiveRewardRequest setIds(String ids) {
        this.ids = ids;
        return this;
    }

    public LiveRewardRequest setAnchorId(String anchorId) {
        this.anchorId = anchorId;
        return this;
    }

    public LiveRewardRequest setUid(String uid) {
        this.uid = uid;
        return this;
    }

    /**
     * Sends url, uid and roomId as they stand, so any of them left unset is passed as null.
     */
    public Observable<HttpResp<ResultList<LiveRewardListData>>> fetchCurrentRewards() {
        return liveApi.fetchCurrentTop(url, uid, roomId);
    }

    public Observable<HttpResp<ResultList<LiveRewardListData>>> fetchAnchorRewards() {
        return liveApi.fetchAnchorTop(url, anchorId);
    }

    public Observable<HttpResp<ResultList<LiveRewardListData>>> fetchHourlyRewards() {
        return liveApi.fetchHourlyTop(url);
    }

    /**
     * 获取视频标签
     */
    public Observable<HttpResp<ResultList<VideoTypeBean>>> fetchVideoLabels() {
        return liveApi.fetchVideoLabels(url);
    }

    public Observable<HttpResp<ResultList<String>>> fetchRealRoomIds() {
        // LiveApi takes ids before the token, the reverse of the other calls, so swapping these
        // two would send the token as ids.
        return liveApi.fetchRealRoomIds(ids, url);
    }

    /** The user whose rewards in the room are listed (uid of fetchCurrentRewards). */
    public LiveRewardRequest setToUserId(String toUserId) {
        return setUid(toUserId);
    }

    /** The anchor whose rewards are listed (fetchAnchorRewards). */
    public LiveRewardRequest setUserId(String userId) {
        return setAnchorId(userId);
    }

    /** Kind of video labels asked for; kept with the request. */
    public LiveRewardRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }

    /**
     * Runs the same call as fetchCurrentRewards, so it needs the same uid and roomId.
     */
    public Observable<HttpResp<ResultList<LiveRewardListData>>> loadRoomRewards() {
        return fetchCurrentRewards();
    }

    public Observable<HttpResp<ResultList<LiveRewardListData>>> loadUserRewards() {
        return fetchAnchorRewards();
    }

    public Observable<HttpResp<ResultList<LiveRewardListData>>> loadRewards() {
        return fetchHourlyRewards();
    }
}
