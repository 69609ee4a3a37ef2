// Stand-in for Play services com.google.android.gms.auth.api.signin.GoogleSignInAccount: a signed-in Google user.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String idToken;
    private final String serverAuthCode;

    /**
     * Public in this stub, whereas Play services creates accounts itself and offers no such
     * constructor.
     */
    public GoogleSignInAccount(String id, String displayName, String idToken, String serverAuthCode) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
