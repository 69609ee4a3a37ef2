// Stand-in for China Mobile one-key login com.cmic.sso.sdk.view.LoginClickListener.
package com.cmic.sso.sdk.view;

import android.content.Context;

import org.json.JSONObject;

public interface LoginClickListener {
    void onLoginClickStart(Context context, JSONObject jsonObject);

    void onLoginClickComplete(Context context, JSONObject jsonObject);
}
