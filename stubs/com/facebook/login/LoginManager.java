// Stand-in for Facebook SDK com.facebook.login.LoginManager: there is no Facebook app or web login here, so a
// login attempt ends at once with onError on the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;
    private boolean loggedIn;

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
                    if (resultCode == Activity.RESULT_CANCELED) {
                        cb.onCancel();
                    } else {
                        cb.onError(new FacebookException("login result not understood"));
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

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (callback == null) {
            return;
        }
        if (!FacebookSdk.isInitialized()) {
            callback.onError(new FacebookException("The SDK has not been initialized"));
        } else {
            callback.onError(new FacebookException("No Facebook app or login page is available"));
        }
    }

    public void logOut() {
        loggedIn = false;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
