// Stand-in for Facebook SDK com.facebook.login.LoginResult: the granted permissions of a login.
package com.facebook.login;

import java.util.Set;

public class LoginResult {
    private final Set<String> recentlyGrantedPermissions;

    public LoginResult(Set<String> recentlyGrantedPermissions) {
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return recentlyGrantedPermissions;
    }
}
