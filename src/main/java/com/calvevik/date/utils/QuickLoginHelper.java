package com.calvevik.date.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.LoginBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.meldetro.thirdplatform.onekey.AuthResultListener;
import com.meldetro.thirdplatform.onekey.OneClickAuthManager;

import org.json.JSONObject;

/**
 * One-tap carrier login around OneClickAuthManager: asks the carrier SDK for the phone number,
 * lets the user confirm it on the carrier's page, and trades the carrier token for an app login.
 * When the carrier cannot serve the phone (no SIM, no mobile data, SDK error) the user goes on
 * with the login select screen.
 * <p>
 * The screens are opened by class name, so this helper compiles without the screens it opens.
 */
public class QuickLoginHelper {

    static final String CARRIER_APP_ID = "YOUR_CMCC_APP_ID";
    static final String CARRIER_APP_KEY = "YOUR_CMCC_APP_KEY";
    /** Success code of the carrier SDK (getPhoneInfo and loginAuth). */
    static final String CARRIER_OK = "103000";
    /** Path on the app server that trades a carrier token for a login. */
    static final String QUICK_LOGIN_PATH = "/user/auth/quickLogin";
    static final int TIMEOUT_MS = 5000;

    private static final String LOGIN_SELECT = "com.calvevik.date.login.LoginSelectActivity";
    private static final String REGISTER_INFO = "com.calvevik.date.login.RegisterInfoActivity";
    private static final String MAIN = "com.calvevik.date.main.activity.MainActivity";

    private final Activity activity;
    /** Started from the login select screen: a failure keeps the user there. */
    private final boolean fromLoginSelect;
    /** The host (launcher, ad page) closes once the user has been sent on. */
    private final boolean finishHost;
    /** A sign-out: the login select screen that a failure opens closes the signed-out screens. */
    private final boolean signOut;
    /** Ask for the token at once, without the phone number lookup first. */
    private final boolean directLogin;

    private boolean paused;
    private boolean released;
    private boolean running;
    /** The phone number lookup succeeded while paused; the token is asked for on resume. */
    private boolean tokenPending;

    public QuickLoginHelper(Activity activity, boolean fromLoginSelect, boolean finishHost, boolean signOut, boolean directLogin) {
        this.activity = activity;
        this.fromLoginSelect = fromLoginSelect;
        this.finishHost = finishHost;
        this.signOut = signOut;
        this.directLogin = directLogin;
    }

    public void startQuickLogin() {
        if (released || running) {
            return;
        }
        running = true;
        OneClickAuthManager manager = OneClickAuthManager.getInstance(activity);
        manager.setTimeout(TIMEOUT_MS);
        if (directLogin) {
            requestToken(manager);
            return;
        }
        manager.fetchPhoneInfo(CARRIER_APP_ID, CARRIER_APP_KEY, new AuthResultListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject jsonObject) {
                Logger.d("quick login phone info: " + jsonObject);
                if (released) {
                    return;
                }
                if (CARRIER_OK.equals(resultCode(jsonObject))) {
                    if (paused) {
                        tokenPending = true;
                        return;
                    }
                    requestToken(manager);
                } else {
                    onCarrierFailed();
                }
            }
        }, TIMEOUT_MS);
    }

    public void startLogin() {
        startQuickLogin();
    }

    /** While paused (another page on top) carrier results are not acted on. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused && tokenPending && !released) {
            tokenPending = false;
            requestToken(OneClickAuthManager.getInstance(activity));
        }
    }

    public void release() {
        released = true;
        running = false;
        OneClickAuthManager.getInstance(activity).quitAuth();
    }

    private void requestToken(OneClickAuthManager manager) {
        manager.authLogin(CARRIER_APP_ID, CARRIER_APP_KEY, new AuthResultListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject jsonObject) {
                manager.quitAuth();
                if (released) {
                    return;
                }
                String token = jsonObject == null ? null : jsonObject.optString("token", null);
                if (CARRIER_OK.equals(resultCode(jsonObject)) && !TextUtils.isEmpty(token)) {
                    loginWithCarrierToken(token);
                } else {
                    onCarrierFailed();
                }
            }
        }, TIMEOUT_MS);
    }

    private void loginWithCarrierToken(String token) {
        HttpClient.request(ApiUrls.apiBaseUrl + QUICK_LOGIN_PATH)
                .addParam("token", token)
                .addParam("remote_ip", IpUtils.getRemoteIp(activity))
                .execute(new ApiCallback<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean result) {
                        running = false;
                        onLoggedIn(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        running = false;
                        ToastUtils.show((Object) e.getMessage());
                        onCarrierFailed();
                    }
                });
    }

    /** Stores the login as the phone login does; an unfinished profile goes to registration. */
    private void onLoggedIn(LoginBean result) {
        if (!TextUtils.isEmpty(result.getTemp_id())) {
            PreferenceStore.setString("invitation_code", result.getInvitation_code());
            PreferenceStore.setString("login_temp_id", result.getTemp_id());
            PreferenceStore.setBoolean("login_not_complete_user_info", true);
            open(REGISTER_INFO);
            return;
        }
        PreferenceStore.setString("access_token", result.getAccess_token());
        PreferenceStore.setString("account", result.getUser_id());
        PreferenceStore.setString("token_encrypt", result.getIm_token());
        PreferenceStore.setString("agora_uid", result.getUnique_id());
        if (result.getUser_info() != null) {
            PreferenceStore.setInt("login_sex", result.getUser_info().getSex());
        }
        PreferenceStore.setBoolean("login_not_complete_user_info", false);
        open(MAIN);
        ActivityHelper.finishAll();
    }

    private void onCarrierFailed() {
        running = false;
        if (paused || released) {
            return;
        }
        if (fromLoginSelect) {
            ToastUtils.show((Object) activity.getString(R.string.quick_login_failed));
        } else {
            open(LOGIN_SELECT);
        }
    }

    private void open(String className) {
        Intent intent = new Intent().setClassName(activity, className).putExtra("logout_event", signOut);
        activity.startActivity(intent);
        if (finishHost && !activity.isFinishing()) {
            activity.finish();
        }
    }

    private static String resultCode(JSONObject jsonObject) {
        return jsonObject == null ? null : jsonObject.optString("resultCode", null);
    }
}
