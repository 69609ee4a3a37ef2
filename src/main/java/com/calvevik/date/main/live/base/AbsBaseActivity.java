/*
 * Gives live screens window styling, screen measurements and shortcuts to the live SDK singletons.
 * onCreate computes the status bar height, installs a one-shot layout listener that later calls
 * onLayoutReady, caches the screen's pixel size, and registers this activity with the Agora proxy
 * as its token callback. The engine, client, settings and proxy accessors each fetch
 * LiveManager.getInstance() on every call, so only the three int fields are kept here. The token
 * callbacks and onLayoutReady are empty defaults for subclasses to override.
 */
package com.calvevik.date.main.live.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.calvevik.date.base.BaseActivity;
import com.vellarex.live.LiveManager;
import com.vellarex.live.LiveSettings;
import com.vellarex.live.agora.event.RtcEventListener;
import com.vellarex.live.agora.proxy.AgoraProxy;
import com.vellarex.live.agora.proxy.TokenCallback;
import com.vellarex.live.agora.proxy.struts.response.AgoraTokenResponse;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmClient;

/**
 * Base for live screens: onCreate reads status bar height and screen size and registers this
 * activity as a token callback until finish() or onDestroy.
 */
public abstract class AbsBaseActivity extends BaseActivity implements TokenCallback {

    /**
     * Filled during onCreate, which runs before the first layout pass, so onLayoutReady can rely
     * on these values.
     */
    protected int statusBarHeight;
    protected int screenWidth;
    protected int screenHeight;


    protected void setStatusBarDark(boolean isDark) {
        Window dialogWindow = getWindow();
        applyStatusBarStyle(dialogWindow, isDark);
    }

    /**
     * The translucent flag is cleared first because a translucent status bar ignores the colour
     * set below. The visibility value is 0x2000 only when dark is requested on API 23 or later,
     * otherwise 0x0100, and is always ORed with 0x0400; for example, dark=true on API 22 gives
     * 0x0500.
     */
    protected void applyStatusBarStyle(Window window, boolean dark) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        }

        int vis = Build.VERSION.SDK_INT >= 23 && dark ? 0x2000 : 0x0100;
        window.getDecorView().setSystemUiVisibility(vis | 0x0400);

    }

    /**
     * Looks up the platform's status bar dimension by name and converts it to pixels.
     */
    private int computeStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // falls back to the (non-positive) identifier when the resource is missing
        int statusBarHeight = resourceId;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    protected boolean shouldSetContentView() {
        return false;
    }

    @Override
    protected boolean shouldInitDialog() {
        return false;
    }

    @Override
    protected boolean shouldUseImmersionBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the height and the screen metrics are set in this same call, before
        // any layout pass can run the listener that calls onLayoutReady.
        statusBarHeight = computeStatusBarHeight();
        setupLayoutListener();
        initScreenMetrics();
        // Paired with removeListener in finish() and in onDestroy.
        getAgoraProxy().addListener(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    /**
     * Called exactly once, after the content view's first global layout, when view sizes are
     * known.
     */
    protected void onLayoutReady() {
    }

    /**
     * A global layout callback fires on every layout pass, so the listener removes itself before
     * calling onLayoutReady to keep that hook to a single call.
     */
    private void setupLayoutListener() {
        final View layout = findViewById(android.R.id.content);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
            }
        });
    }

    public AgoraProxy getAgoraProxy() {
        return LiveManager.getInstance().getProxy();
    }

    public RtcEngine getRtcEngine() {
        return LiveManager.getInstance().getRtcEngine();
    }

    public RtmClient getRtmClient() {
        return LiveManager.getInstance().getRtmClient();
    }

    /**
     * Forwards the action and request to the proxy and returns its long result unchanged.
     */
    public long callAgoraProxy(int action, Object request) {
        return getAgoraProxy().sendRequest(action, request);
    }

    public void addAgoraListener(RtcEventListener rtcEventListener) {
        LiveManager.getInstance().addListener(rtcEventListener);
    }

    public LiveSettings getLiveSession() {
        return LiveManager.getInstance().getSettings();
    }

    public void removeAgoraListener(RtcEventListener rtcEventListener) {
        LiveManager.getInstance().removeListener(rtcEventListener);
    }

    /**
     * Removes the token callback after the base finish; onDestroy removes it again, which covers
     * an activity destroyed without finish being called.
     */
    @Override
    public void finish() {
        super.finish();
        getAgoraProxy().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        getAgoraProxy().removeListener(this);
        super.onDestroy();
    }

    /**
     * Empty token callbacks so subclasses override only the cases they handle.
     */
    @Override
    public void onError2(int requestId, int action, String cause) {
    }

    @Override
    public void onTokenReceived(boolean isPreFetch, boolean forToken, AgoraTokenResponse response) {
    }

    /**
     * Reads the default display's metrics; both values are in pixels.
     */
    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
