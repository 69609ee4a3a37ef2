/*
 * Holds state for the welfare screens and turns each server call into a LiveData that the caller
 * observes. Each load method builds a request carrying the user's access token, creates a fresh
 * SingleLiveData, and sets one value on it from the success or error callback, after first passing
 * any error to ApiErrorHandler. The methods report errors in different ways: team members wrap the
 * error in a CommRespData with success false, lottery results and award records post null, and
 * draw-card times post an empty DrawCardTimes. A separate result channel and a team id are kept
 * for screens that share this model.
 */
package com.calvevik.date.main.me.welfare.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.AwardRecordData;
import com.calvevik.date.main.me.bean.DrawCardTimes;
import com.calvevik.date.main.me.bean.LotteryResult;
import com.calvevik.date.main.me.bean.TeamMemberData;
import com.calvevik.date.model.CommRespData;

public class WelfareViewModel extends ViewModel {

    private String teamId;
    /**
     * Single-event channel; postResult writes to it and getResultLiveData exposes it read-only.
     */
    private final SingleLiveData<Integer> resultLiveData = new SingleLiveData<>();

    public LiveData<Integer> getResultLiveData() {
        return resultLiveData;
    }

    public void postResult(int result) {
        resultLiveData.setValue(result);
    }

    /**
     * @param teamId 团队id，为空则拉取我的团队
     */
    public LiveData<CommRespData<TeamMemberData>> loadTeamMembers(String teamId, boolean join) {
        // Picks the endpoint from the inputs. An empty teamId loads the user's own team with the
        // token. A teamId with join true calls the join path with both the token and team_id.
        // Otherwise the team list path gets only team_id, with no token. Example:
        // loadTeamMembers("", true) still goes to the user's own list, because join is only
        // checked when a team id is given.
        SingleLiveData<CommRespData<TeamMemberData>> result = new SingleLiveData<>();

        String path = ApiUrls.planetTeamListPath;

        HttpParams params = new HttpParams();
        if (TextUtils.isEmpty(teamId)) {
            params.put("access_token", UserSession.getInstance().getAccessToken());
            path = ApiUrls.planetMyListPath;
        } else {
            if (join) {
                params.put("access_token", UserSession.getInstance().getAccessToken());
                path = ApiUrls.planetJoinTeamPath;
            }
            params.put("team_id", teamId);
        }
        // The chosen path is appended to the API base URL.
        String apiPath = ApiUrls.apiBaseUrl + path;
        HttpCallback2<TeamMemberData> httpCallback = new HttpCallback2<TeamMemberData>() {
            @Override
            public void onSuccess(TeamMemberData data) {
                handleTeamMembers(data);
            }

            @Override
            public void onError(ApiException apiException) {
                ApiErrorHandler.handle(apiException);
                // Copies the error message and code, so observers can tell a failure from a
                // success by the success flag and show the reason.
                CommRespData<TeamMemberData> respData = new CommRespData<>();
                respData.errorMsg = apiException.getMessage();
                respData.errorCode = apiException.getCode();
                respData.success = false;
                result.setValue(respData);
            }

            private void handleTeamMembers(TeamMemberData data) {
                CommRespData<TeamMemberData> respData = new CommRespData<>();
                // A successful response is wrapped with success true so both outcomes share one
                // type.
                respData.mData = data;
                respData.success = true;
                result.setValue(respData);
            }
        };
        ((LiveDataRequest) HttpClient.newRequest(apiPath).params(params))
                .requestResult(httpCallback);
        // Returned before the request completes; its single value arrives later through the
        // callback.
        return result;
    }

    /**
     * Requests a card draw from the server. Observers get the LotteryResult, or null once an error
     * has been handled.
     */
    public LiveData<LotteryResult> loadLotteryResult() {
        SingleLiveData<LotteryResult> result = new SingleLiveData<>();
        String path = ApiUrls.apiBaseUrl + ApiUrls.planetCardDrawPath;
        HttpCallback2<LotteryResult> httpCallback = new HttpCallback2<LotteryResult>() {
            @Override
            public void onSuccess(LotteryResult data) {
                handleLotteryResult(data);
            }

            @Override
            public void onError(ApiException apiException) {
                ApiErrorHandler.handle(apiException);
                result.setValue(null);
            }

            private void handleLotteryResult(LotteryResult data) {
                result.setValue(data);
            }
        };
        ((LiveDataRequest) HttpClient.newRequest(path)
                .param("access_token", UserSession.getInstance().getAccessToken()))
                .requestResult(httpCallback);
        return result;
    }

    /**
     * Fetches the draw-card counts. On error it posts an empty DrawCardTimes rather than null.
     */
    public LiveData<DrawCardTimes> loadDrawCardTimes() {
        SingleLiveData<DrawCardTimes> result = new SingleLiveData<>();
        String path = ApiUrls.apiBaseUrl + ApiUrls.planetLuckDrawPath;
        HttpCallback2<DrawCardTimes> httpCallback = new HttpCallback2<DrawCardTimes>() {
            @Override
            public void onSuccess(DrawCardTimes data) {
                handleDrawCardTimes(data);
            }

            @Override
            public void onError(ApiException apiException) {
                ApiErrorHandler.handle(apiException);
                // A freshly constructed DrawCardTimes stands for the failure case, so this error
                // path never posts null.
                result.setValue(new DrawCardTimes());
            }

            private void handleDrawCardTimes(DrawCardTimes data) {
                result.setValue(data);
            }
        };
        ((LiveDataRequest) HttpClient.newRequest(path)
                .param("access_token", UserSession.getInstance().getAccessToken()))
                .requestResult(httpCallback);
        return result;
    }

    /**
     * pageIndex and pageSize are sent as strings in the page and limit parameters. After an error,
     * observers receive null.
     */
    public LiveData<AwardRecordData> loadAwardRecords(int pageIndex, int pageSize) {
        SingleLiveData<AwardRecordData> result = new SingleLiveData<>();
        String path = ApiUrls.apiBaseUrl + ApiUrls.planetDrawRecordPath;
        HttpCallback2<AwardRecordData> httpCallback = new HttpCallback2<AwardRecordData>() {
            @Override
            public void onSuccess(AwardRecordData data) {
                handleAwardRecords(data);
            }

            @Override
            public void onError(ApiException apiException) {
                ApiErrorHandler.handle(apiException);
                result.setValue(null);
            }

            private void handleAwardRecords(AwardRecordData data) {
                result.setValue(data);
            }
        };
        ((LiveDataRequest) HttpClient.newRequest(path)
                .param("limit", String.valueOf(pageSize))
                .param("page", String.valueOf(pageIndex))
                .param("access_token", UserSession.getInstance().getAccessToken()))
                .requestResult(httpCallback);
        return result;
    }

    /**
     * Stored for other screens to share; loadTeamMembers does not read it and uses its own
     * argument instead.
     */
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamId() {
        return teamId;
    }
}
