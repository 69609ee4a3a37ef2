/*
 * Asks the server whether the current user may enter a live room and reports the outcome through a
 * LiveData returned to the caller. Each call creates its own SingleLiveData and shares it with
 * every retry of that call, so a failure is posted first and a later password retry posts into the
 * same object. When the server answers with code 601001 or 601002, a password dialog opens over
 * the top activity and the entered password sends another request.
 */
package com.calvevik.date.main.live.room;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.calvevik.base.ActivityStack;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.dialog.SuperLiveCheckPwdDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.tools.ToastUtils;

public class LiveEnterRepository {
    /**
     * One eagerly created instance; no state is kept between calls, as each request carries its
     * own LiveData.
     */
    private static final LiveEnterRepository instance = new LiveEnterRepository();

    private LiveEnterRepository() {
    }

    public static LiveEnterRepository getInstance() {
        return instance;
    }

    public LiveData<CommRespData<IsEnterLiveBean>> enterLive(String accessToken, String roomId) {
        // An empty password means the password parameter is left out of the request.
        return enterLiveWithPassword(accessToken, roomId, "");
    }

    public LiveData<CommRespData<IsEnterLiveBean>> enterLiveWithPassword(String accessToken, String roomId, String pwd) {
        SingleLiveData<CommRespData<IsEnterLiveBean>> data = new SingleLiveData<>();
        requestEnter(accessToken, roomId, pwd, data);
        return data;
    }

    private void requestEnter(String accessToken, String roomId, String pwd, SingleLiveData<CommRespData<IsEnterLiveBean>> liveData) {
        HttpParams params = new HttpParams();
        // Only a non-empty password is sent.
        if (!TextUtils.isEmpty(pwd)) {
            params.put("password", pwd);
        }
        ((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomV1AllowEnterAltPath)
                .param("access_token", accessToken)
                .param("rid", roomId)
                .params(params))
                .requestResult(new HttpCallback2<IsEnterLiveBean>() {

                    @Override
                    public void onSuccess(IsEnterLiveBean data) {
                        onEnterSuccess(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        CommRespData<IsEnterLiveBean> resp = new CommRespData<>();
                        resp.mData = null;
                        resp.success = false;
                        resp.errorCode = e.getCode();
                        resp.errorMsg = e.getMessage();
                        // The failure is posted before any dialog opens, so observers see success
                        // false with the server code and message even when a password retry
                        // follows.
                        liveData.setValue(resp);
                        // Both codes open the password dialog; only 601002 first shows the server
                        // message as a toast.
                        if (e.getCode() == 601001 || e.getCode() == 601002) {
                            // 弹出密码输入框
                            if (e.getCode() == 601002 && !TextUtils.isEmpty(e.getMessage())) {
                                ToastUtils.show(e.getMessage());
                            }
                            SuperLiveCheckPwdDialog dialog = new SuperLiveCheckPwdDialog(ActivityStack.getInstance().getTopActivity());
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setListener(new SuperLiveCheckPwdDialog.CheckPwdListener() {
                                @Override
                                public void onPasswordInput(String password) {
                                    // Retries with the typed password into the same LiveData, so a
                                    // correct password ends as a success value on the object the
                                    // caller already observes, while another failure with either
                                    // code opens a fresh dialog.
                                    requestEnter(accessToken, roomId, password, liveData);
                                }
                            });
                            dialog.show();
                        } else {
                            // Any other error only toasts the server message, and only when there
                            // is one.
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                ToastUtils.show(e.getMessage());
                            }
                        }
                    }

                    // Success carries the server's IsEnterLiveBean without setting the error
                    // fields.
                    public void onEnterSuccess(IsEnterLiveBean data) {
                        CommRespData<IsEnterLiveBean> resp = new CommRespData<>();
                        resp.mData = data;
                        resp.success = true;
                        liveData.setValue(resp);
                    }
                });
    }


}
