/*
 * Receives a result code and JSON from phone-info or login token requests.
 */
package com.meldetro.thirdplatform.onekey;

import org.json.JSONObject;

public interface AuthResultListener {
    void onGetTokenComplete(int code, JSONObject jsonObject);
}
