/*
 * Base class that fetches a user's details from the server and routes the result to overridable
 * hooks. loadAnchorDetail sends the stored access token and the unique id, and adds the request to
 * a shared CompositeDisposable. On success it calls onAnchorDetail when the returned id equals the
 * given account, and onOtherDetail otherwise. On error it logs the account and calls onLoadFailed.
 * release disposes every pending request.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.calvevik.common.log.file.FileLogger;
import com.calvevik.date.dialog.OnlineUserDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.storage.PreferenceStore;

import io.reactivex.disposables.CompositeDisposable;

/**拉取上麦用户信息*/
public class UserDetailLoader {

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public void loadAnchorDetail(long uniqueId, final String account) {
        String token = PreferenceStore.getString2("access_token");
        // The request is kept in compositeDisposable so that release can cancel it. After release,
        // RxJava disposes anything added at once, so the loader cannot load again.
        compositeDisposable.add(((LiveDataRequest) HttpClient.createRequest(ApiUrls.BASE_URL + ApiUrls.USER_DETAIL_PATH)
                .addParam("access_token", token)
                .addParam("unique_id", uniqueId + ""))
                .requestResult(new HttpCallback2<UserDetailBean>() {
                    @Override
                    public void onSuccess(UserDetailBean data) {
                        handleDetail(data);
                    }

                    @Override
                    public void onError(ApiException t) {
                        FileLogger.log("getAnchorUserDetail onError account =" + account);
                        onLoadFailed();
                    }

                    private void handleDetail(UserDetailBean detail) {
                        // TextUtils.equals treats two nulls as equal, so a null id with a null
                        // account still goes to onAnchorDetail.
                        if (TextUtils.equals(detail.getId(), account)) {
                            onAnchorDetail(detail);
                        } else {
                            onOtherDetail(detail);
                        }
                    }
                })
        );
    }

    /**
     * Shows the online-user dialog at full width along the bottom of the screen; touching outside
     * it closes it.
     */
    protected void showDialog(Context context, String roomId, int roomType, String uid) {
        OnlineUserDialog dialog = new OnlineUserDialog(context, roomId, roomType ,uid);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * The three hooks do nothing here; subclasses override the ones they need.
     */
    protected void onLoadFailed() {

    }

    protected void onAnchorDetail(UserDetailBean user) {

    }

    protected void onOtherDetail(UserDetailBean user) {

    }

    protected void release() {
        compositeDisposable.dispose();
    }
}
