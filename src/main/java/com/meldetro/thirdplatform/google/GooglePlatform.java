/*
 * Implements the platform login contract with Google Sign-In. init keeps the Activity and builds a
 * sign-in client that requests an ID token. login reuses the last signed-in account if there is
 * one; otherwise it launches the sign-in screen with request code 868. The host must forward
 * results to onActivityResult2, which turns the returned intent into a task. On success that task
 * passes the account to submitAccount, which reports user_id, user_name and id_token to the stored
 * callback.
 */
package com.meldetro.thirdplatform.google;

import android.app.Activity;
import android.content.Intent;

import com.meldetro.thirdplatform.api.ThirdPartyAuth;
import com.meldetro.thirdplatform.api.ThirdPartyAuthCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class GooglePlatform implements ThirdPartyAuth {

    private GoogleSignInClient signInClient;
    private ThirdPartyAuthCallback loginCallback;
    private Activity activity;

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("")
                .build();
        signInClient = GoogleSignIn.getClient(activity, gso);
    }

    @Override
    public void login(ThirdPartyAuthCallback loginCallback) {
        // Stored because the account may arrive later through onActivityResult2.
        this.loginCallback = loginCallback;
        if (null != loginCallback) {
            loginCallback.onLoginStart();
        }
        // With a cached account no UI is shown, and onLoginSuccess runs before login returns.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (null != account) {
            submitAccount(account);
        } else {
            Intent signInIntent = signInClient.getSignInIntent();
            // 868 must match the check in onActivityResult2, or the result would never be handled.
            activity.startActivityForResult(signInIntent, 868);
        }
    }

    @Override
    public void logout() {
        if (null != signInClient) {
            signInClient.signOut();
        }
    }

    @Override
    public void release() {
        // Clears every reference, so init must run again before the next login.
        signInClient = null;
        activity = null;
        loginCallback = null;
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored, so the host can forward every result
        // here.
        if (requestCode == 868) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInTask(task);
        }
    }

    private void handleSignInTask(Task<GoogleSignInAccount> completedTask) {
        completedTask.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {

            }
        }).addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount account) {
                submitAccount(account);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void submitAccount(GoogleSignInAccount account) {
        // A null account produces no callback at all.
        if (null != account) {
            String username = account.getDisplayName();
            String userId = account.getId();
            String idToken = account.getIdToken();
            account.getServerAuthCode();
            Map<String, String> data = new HashMap<>();
            data.put("user_id", userId);
            data.put("user_name", username);
            data.put("id_token", idToken);
            // Null when release ran before sign-in finished; the data is then dropped.
            if (null != loginCallback) {
                loginCallback.onLoginSuccess(data);
            }
        }
    }

}
