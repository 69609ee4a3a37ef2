/*
 * Wraps the one-click phone login SDK's AuthnHelper behind app-level listener types. getInstance
 * creates one shared manager, and its constructor stores the helper in a static field, so every
 * other method depends on getInstance having run first. fetchPhoneInfo and authLogin pass the app
 * id, key and timeout to the helper and relay its code and JSON result to the given listener.
 * configTheme builds the auth page theme and keeps it in themeConfig, so getContentView can return
 * its view until resetTheme clears it.
 */
package com.meldetro.thirdplatform.onekey;

import android.content.Context;
import android.view.View;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.cmic.sso.sdk.view.AuthThemeConfig;
import com.cmic.sso.sdk.view.LoginClickListener;
import com.cmic.sso.sdk.view.LoginPageInListener;

import org.json.JSONObject;

public class OneClickAuthManager {

    /**
     * Public and mutable; holds the one instance that getInstance creates on first use.
     */
    public static OneClickAuthManager instance = null;
    /**
     * Built from the application context, so the helper does not keep a reference to an Activity.
     */
    private static AuthnHelper authHelper = null;
    private AuthThemeConfig themeConfig = null;

    private OneClickAuthManager(Context context) {
        authHelper = AuthnHelper.getInstance(context.getApplicationContext());
    }

    public static OneClickAuthManager getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) {
            instance = new OneClickAuthManager(context);
        }
        return instance;
    }

    public void setTimeout(long millis) {
        // Passed straight to the helper's overtime setting, in milliseconds.
        authHelper.setOverTime(millis);
    }

    public void setPageInListener(AuthPageListener listener) {
        // A null listener clears any listener set earlier on the helper.
        if (null == listener) {
            authHelper.setPageInListener(null);
            return;
        }

        // This adapter lets callers depend on AuthPageListener rather than on the SDK's own
        // listener type.
        authHelper.setPageInListener(new LoginPageInListener() {
            @Override
            public void onLoginPageInComplete(String paramName, JSONObject jsonObject) {
                listener.onLoginPageInComplete(paramName, jsonObject);
            }
        });
    }

    /**
     * 重置主题
     */
    public void resetTheme() {
        // Clears both the helper's theme and the local copy, so getContentView then returns null.
        authHelper.setAuthThemeConfig(null);
        themeConfig = null;
    }

    /**
     * 退出授权页面
     */
    public void quitAuth() {
        // Unlike resetTheme, the local themeConfig is kept, so getContentView still returns the
        // old view.
        authHelper.setAuthThemeConfig(null);
        authHelper.quitAuthActivity();
    }

    /**
     * 获取手机号信息
     */
    public void fetchPhoneInfo(String appId, String appKey, final AuthResultListener listener, int timeout) {
        authHelper.getPhoneInfo(appId, appKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject jsonObject) {
                // A null listener is allowed; the result is then dropped.
                if (null != listener) {
                    listener.onGetTokenComplete(code, jsonObject);
                }
            }
        }, timeout);
    }

    public void authLogin(String appId, String appKey, final AuthResultListener listener, int timeout) {
        // Same relay as fetchPhoneInfo, but it starts the login flow instead of only fetching
        // phone info.
        authHelper.loginAuth(appId, appKey, new TokenListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject jsonObject) {
                if (null != listener) {
                    listener.onGetTokenComplete(code, jsonObject);
                }
            }
        }, timeout);
    }

    /**
     * Returns the helper's network-type JSON for the given context.
     */
    public JSONObject getNetworkInfo(Context context) {
        return authHelper.getNetworkType(context);
    }

    public void configTheme(View contentView, int statusBarColorResId,
            int clauseLayoutResId, int navTxtColorResId,
            int numberColorResId, String logBtnTxt,
            int logBtnTxtColorResId, int logBtnBackgroundResId,
            String privacyStatement, String privacyName1,
            String privacyUrl1, String privacyName2,
            String privacyUrl2, int privacyTxtColorResId,
            int privacyLinkColorResId, final OneClickUiCallback callback) {
        // Only the content view, colors, button text and background, and privacy texts come from
        // the caller; text sizes, offsets and margins are fixed values set here.
        themeConfig = new AuthThemeConfig.Builder()
                .setAuthContentView(contentView)
                .setStatusBar(statusBarColorResId, false)
                .setClauseLayoutResID(clauseLayoutResId, "top_bar_left_iv").setNavTextSize(19)
                .setNavTextColor(navTxtColorResId)
                .setNumberSize(35, true).setNumberColor(numberColorResId)
                .setNumFieldOffsetY_B(370)
                .setLogBtnImgPath("all_ff3eb4_sixteen_shape")
                .setLogBtnText(logBtnTxt, logBtnTxtColorResId, 18, false)
                .setLogBtnMargin(44, 44).setLogBtn(logBtnBackgroundResId, 50)
                .setLogBtnOffsetY_B(265).setLogBtnClickListener(new LoginClickListener() {
                    @Override
                    public void onLoginClickStart(Context context, JSONObject jsonObject) {
                        // Each click event is forwarded only when a callback was supplied.
                        if (null != callback) {
                            callback.onLoginClickStart(context, jsonObject);
                        }
                    }

                    @Override
                    public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                        if (null != callback) {
                            callback.onLoginClickComplete(context, jsonObject);
                        }
                    }
                })
                .setCheckBoxImgPath("transparent_shape",
                        "transparent_shape",
                        0, 0).setPrivacyState(true)
                .setPrivacyAlignment(privacyStatement + "",
                        privacyName1,
                        privacyUrl1,
                        privacyName2, privacyUrl2, "", "", "", "")
                .setPrivacyText(12, privacyTxtColorResId,
                        privacyLinkColorResId, true, false)
                .setPrivacyMargin(19, 19)
                .setPrivacyOffsetY_B(15).build();
        // Also kept in themeConfig so getContentView can hand back the same view later.
        authHelper.setAuthThemeConfig(themeConfig);
    }

    public View getContentView() {
        // Null before configTheme runs or after resetTheme.
        return themeConfig == null ? null : themeConfig.getContentView();
    }

}
