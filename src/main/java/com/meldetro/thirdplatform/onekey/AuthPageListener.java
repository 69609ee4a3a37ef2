/*
 * Receives the page-entry result forwarded from the one-click login SDK.
 */
package com.meldetro.thirdplatform.onekey;

import org.json.JSONObject;

public interface AuthPageListener {
    void onLoginPageInComplete(String paramName, JSONObject jsonObject);
}
