// Stand-in for China Mobile one-key login com.cmic.sso.sdk.auth.TokenListener: a token request's result.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int sdkRequestCode, JSONObject jsonObject);
}
