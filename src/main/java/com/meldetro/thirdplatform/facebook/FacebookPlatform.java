/*
 * Implements the platform login contract over the Facebook SDK's LoginManager. init must run
 * first: it stores the Activity, initializes the SDK if needed and registers loginResultCallback
 * on a fresh CallbackManager. login asks for the public_profile read permission, and the SDK
 * reports back through onActivityResult2, which the host Activity must call. On success the stored
 * callback receives user_id, an empty user_name and the access token as id_token. release
 * unregisters the callback and drops both references.
 */
package com.meldetro.thirdplatform.facebook;

import android.app.Activity;
import android.content.Intent;

import com.meldetro.thirdplatform.api.ThirdPartyAuth;
import com.meldetro.thirdplatform.api.ThirdPartyAuthCallback;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookPlatform implements ThirdPartyAuth {

    private Activity activity;
    private CallbackManager callbackManager;
    private ThirdPartyAuthCallback loginCallback;

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        FacebookSdk.setIsDebugEnabled(false);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(getCallbackManager(), loginResultCallback);
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the CallbackManager never delivers the login outcome to
        // loginResultCallback.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(ThirdPartyAuthCallback loginCallback) {
        // Kept in a field so the asynchronous success handler can reach it; release clears it
        // again.
        this.loginCallback = loginCallback;
        loginCallback.onLoginStart();
        List<String> scope = Collections.singletonList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(activity, scope);
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void release() {
        if (null != getCallbackManager()) {
            LoginManager.getInstance().unregisterCallback(getCallbackManager());
        }
        loginCallback = null;
        activity = null;
    }

    CallbackManager getCallbackManager() {
        return callbackManager;
    }

    private final FacebookCallback<LoginResult> loginResultCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            Map<String, String> data = new HashMap<>();
            data.put("user_id", accessToken.getUserId());
            // user_name is always empty here, so the map keeps the same three keys that
            // GooglePlatform fills.
            data.put("user_name", "");
            data.put("id_token", accessToken.getToken());
            // Null when release ran before the result arrived; the result is then dropped.
            if (null != loginCallback) {
                loginCallback.onLoginSuccess(data);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {

        }
    };

}
