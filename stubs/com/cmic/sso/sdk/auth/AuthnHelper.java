// Stand-in for China Mobile one-key login com.cmic.sso.sdk.auth.AuthnHelper: one-key login needs a SIM card and
// mobile data; there is none here, so every token request fails with 200027 (no data network / no SIM).
package com.cmic.sso.sdk.auth;

import android.content.Context;

import com.cmic.sso.sdk.view.AuthThemeConfig;
import com.cmic.sso.sdk.view.LoginPageInListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    public static final String CODE_NO_NETWORK = "200027";
    public static final String CODE_BAD_ARGS = "200023";

    private static AuthnHelper instance;

    private final Context context;
    private long overTime = 8000;
    private LoginPageInListener pageInListener;
    private AuthThemeConfig themeConfig;

    private AuthnHelper(Context context) {
        this.context = context;
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    public void setOverTime(long millis) {
        overTime = millis;
    }

    public void setPageInListener(LoginPageInListener listener) {
        pageInListener = listener;
    }

    public void setAuthThemeConfig(AuthThemeConfig config) {
        themeConfig = config;
    }

    public AuthThemeConfig getAuthThemeConfig() {
        return themeConfig;
    }

    public void quitAuthActivity() {
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener, int requestCode) {
        fail(appId, appKey, listener, requestCode);
    }

    /** The login page is never shown: pre-fetching the number already fails. */
    public void loginAuth(String appId, String appKey, TokenListener listener, int requestCode) {
        fail(appId, appKey, listener, requestCode);
    }

    /** networkType: 0 none, 1 mobile data, 2 wifi, 3 both; operatorType: 0 unknown (no SIM). */
    public JSONObject getNetworkType(Context ctx) {
        JSONObject o = new JSONObject();
        try {
            o.put("operatorType", "0");
            o.put("networkType", "0");
        } catch (JSONException ignored) {
            // keys are constant
        }
        return o;
    }

    private void fail(String appId, String appKey, TokenListener listener, int requestCode) {
        if (listener == null) {
            return;
        }
        JSONObject o = new JSONObject();
        try {
            boolean badArgs = appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty();
            o.put("resultCode", badArgs ? CODE_BAD_ARGS : CODE_NO_NETWORK);
            o.put("desc", badArgs ? "请求参数异常" : "无SIM卡或未开启数据网络");
        } catch (JSONException ignored) {
            // keys are constant
        }
        listener.onGetTokenComplete(requestCode, o);
    }
}
