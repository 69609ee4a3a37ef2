// Stand-in for Play services com.google.android.gms.auth.api.signin.GoogleSignIn: with no Play services here nobody
// is signed in, and a sign-in result without an account is a failed task (status 12501, cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("googleSignInAccountId") == null) {
            return Task.forException(new Exception("12501: sign-in cancelled or unavailable"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("googleSignInAccountId"),
                data.getStringExtra("googleSignInDisplayName"), data.getStringExtra("googleSignInIdToken"), null);
        lastAccount = account;
        return Task.forResult(account);
    }
}
