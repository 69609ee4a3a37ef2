// Stand-in for China Mobile one-key login com.cmic.sso.sdk.view.LoginPageInListener.
package com.cmic.sso.sdk.view;

import org.json.JSONObject;

public interface LoginPageInListener {
    void onLoginPageInComplete(String resultCode, JSONObject jsonObject);
}
