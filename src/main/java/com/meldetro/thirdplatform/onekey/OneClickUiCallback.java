/*
 * Receives the start and completion of a tap on the one-click login button, with context and JSON.
 */
package com.meldetro.thirdplatform.onekey;

import android.content.Context;

import org.json.JSONObject;

public interface OneClickUiCallback {

    void onLoginClickStart(Context context, JSONObject jsonObject);

    void onLoginClickComplete(Context context, JSONObject jsonObject);

}
