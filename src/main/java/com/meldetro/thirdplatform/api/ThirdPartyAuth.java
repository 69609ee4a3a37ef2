/*
 * Contract each login platform implements: init with an Activity first, then login, forward
 * activity results, logout and release.
 */
package com.meldetro.thirdplatform.api;

import android.app.Activity;
import android.content.Intent;

/**
 * 第三方平台调用需要支持
 */
public interface ThirdPartyAuth {
    void logout();
    void onActivityResult2(int requestCode, int resultCode, Intent data);
    void init(Activity activity);
    void login(ThirdPartyAuthCallback loginCallback);
    void release();
}
