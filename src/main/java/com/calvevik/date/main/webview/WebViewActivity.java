/*
 * Opens an in-app web page. Each static launcher packs a URL and optional title, display,
 * advertising and share extras into an Intent for this activity, and initViews reads them back to
 * choose the fragment to host. When the display_mode extra is true, every extra goes to
 * CommWebViewFragment.newShareInstance; otherwise only the URL goes to a plain WebViewFragment.
 * The extra keys written by the launchers and read in initViews must match exactly.
 */
package com.calvevik.date.main.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

/**
 * <p>App内部的web容器</p>
 */
public class WebViewActivity extends BaseLazyActivity {
    /**
     * Copied from the display_mode extra in initViews, and false when the extra is absent, as it
     * is after startWebView.
     */
    private boolean displayMode;

    /**
     * 跳转的网页不用分享，默认不带标题
     */
    public static void startWebView(Context ctx, String url) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", url);
        // A context that is not an Activity, such as an application context, has no task to start
        // into, so Android requires FLAG_ACTIVITY_NEW_TASK there or startActivity throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * With displayMode true but no share extras, the share fragment gets the defaults from
     * initViews: null share strings, is_share and banner_id of -1, and is_advertising false.
     */
    public static void startWebViewWithMode(Context ctx, String url, String title, boolean displayMode) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("display_mode", displayMode);
        intent.putExtra("title", title);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * 跳转的网页不用分享
     */
    public static void startWebViewWithAd(Context ctx, String url, String title, boolean displayMode, boolean advertising) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("display_mode", displayMode);
        // is_advertising is read only on the share path, so with displayMode false the plain
        // fragment never sees it.
        intent.putExtra("is_advertising", advertising);
        intent.putExtra("title", title);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * 跳转的网页需要分享
     */
    public static void startWebViewWithShare(Context ctx, String url, String title, String shareTitle,
                                             String shareContent, String shareImgUrl, int showShare, String point, String pointWechat, String pointTimeline, int bannerId) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", url);
        // Forced to true so the share extras below always reach CommWebViewFragment.
        intent.putExtra("display_mode", true);
        intent.putExtra("title", title);
        intent.putExtra("share_icon", shareImgUrl);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_content", shareContent);
        intent.putExtra("is_share", showShare);
        intent.putExtra("point", point);
        intent.putExtra("point_wechat", pointWechat);
        intent.putExtra("point_timeline", pointTimeline);
        intent.putExtra("banner_id", bannerId);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_web_view;
    }

    @Override
    protected void initViews() {
        this.displayMode = this.getIntent().getBooleanExtra("display_mode", false);
        // replace removes whatever fragment is already in the container before adding the new one
        // under the WebViewFragment tag, so a second one is not stacked on top.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.act_web_view_container,
                this.displayMode
                        ? CommWebViewFragment.newShareInstance(this.getIntent().getStringExtra("url"),
                        this.getIntent().getStringExtra("title"), this.getIntent().getStringExtra("share_title"), this.getIntent().getStringExtra("share_content"),
                        this.getIntent().getStringExtra("share_icon"), this.getIntent().getIntExtra("is_share", -1),
                        this.getIntent().getStringExtra("point"), this.getIntent().getStringExtra("point_wechat"),
                        this.getIntent().getStringExtra("point_timeline"), this.getIntent().getBooleanExtra("is_advertising", false), this.getIntent().getIntExtra("banner_id", -1))
                        : WebViewFragment.newInstance(this.getIntent().getStringExtra("url")),
                "WebViewFragment").commit();
    }

    @Override
    protected boolean hasFloatingPlugin() {
        return false;
    }

    @Override
    protected boolean deferInit() {
        return false;
    }
}
