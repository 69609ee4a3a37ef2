/*
 * Asks the server whether the current user and userId share a private group, sending the stored
 * access token, and opens the one-to-one chat screen only when the answer is not 1. A loading
 * dialog from the DialogProvider is shown through the ResponseCallback while the request runs.
 * Errors are left to that callback's base handling.
 */
package com.calvevik.date.utils;

import android.app.Dialog;
import android.content.Context;

import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.IsInPrivateGroupBean;
import com.calvevik.date.main.message.session.P2PMessageActivity;

/**
 * 聊天入口：查询是否与对方同在私密群组，不在时打开单聊页面
 */
public class ChatEntryHelper {

    /**
     * 请求群组状态，未与对方同在私密群组时打开聊天
     */
    public static void openChatIfNotInGroup(final Context context, final String userId) {
        String token = PreferenceStore.getString("access_token");
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        // The cast assumes that HttpClient.request(...).addParam(...) yields a LiveDataRequest;
        // any other type would throw ClassCastException here.
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.BASE_URL + ApiUrls.IS_IN_PRIVATE_GROUP)
                .addParam("access_token", token)
                .addParam("from_user_id", userId);
        request.requestResult(new ResponseCallback<IsInPrivateGroupBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(IsInPrivateGroupBean data) {
                handleInGroup(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleInGroup(IsInPrivateGroupBean data) {
                // Any value other than 1, including 0, opens the chat. When the value is 1, the
                // callback ends without changing the screen.
                if (data.getIn_group() != 1) {
                    P2PMessageActivity.start(context, userId, null);
                }
            }

        });
    }
}
