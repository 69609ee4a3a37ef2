/*
 * Receives the login start and, on success, a map of user fields.
 */
package com.meldetro.thirdplatform.api;

import java.util.Map;

public interface ThirdPartyAuthCallback {
    void onLoginStart();
    void onLoginSuccess(Map<String, String> userInfo);
}
