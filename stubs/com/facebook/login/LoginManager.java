// Stand-in for Facebook SDK com.facebook.login.LoginManager: a login opens Facebook's login page for a result; its
// answer comes back through the activity result (an account id and token succeed, none cancels).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    static final int REQUEST_CODE = 64206;
    static final String LOGIN_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> cb) {
        callbackManager = manager;
        callback = cb;
        if (manager instanceof CallbackManager.Impl) {
            ((CallbackManager.Impl) manager).registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
                @Override
                public boolean onActivityResult(int resultCode, Intent data) {
                    String userId = data == null ? null : data.getStringExtra("facebookUserId");
                    String token = data == null ? null : data.getStringExtra("facebookAccessToken");
                    if (resultCode == Activity.RESULT_OK && userId != null && token != null) {
                        cb.onSuccess(new LoginResult(new AccessToken(token, userId)));
                    } else {
                        cb.onCancel();
                    }
                    return true;
                }
            });
        }
    }

    public void unregisterCallback(CallbackManager manager) {
        if (manager instanceof CallbackManager.Impl) {
            ((CallbackManager.Impl) manager).unregisterCallback(REQUEST_CODE);
        }
        if (manager == callbackManager) {
            callbackManager = null;
            callback = null;
        }
    }

    /**
     * The permissions are never read, and with no callback registered nothing opens at all; the
     * Facebook SDK sends the permissions with the login request.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        if (!FacebookSdk.isInitialized()) {
            callback.onError(new FacebookException("The SDK has not been initialized"));
        } else {
            activity.startActivityForResult(new Intent(LOGIN_ACTION).setPackage("com.facebook.katana"), REQUEST_CODE);
        }
    }

    /**
     * Empty in this stub, whereas the SDK's logOut clears the current access token and profile.
     */
    public void logOut() {
        // no session is kept: every login opens the login page
    }
}
