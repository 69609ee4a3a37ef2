/*
 * Opens a screen that shows InviteWebViewFragment for a given URL. The static start method passes
 * the URL as the "url" extra, and initViews sets a light status-bar font before placing the
 * fragment in the container.
 */
package com.calvevik.date.main.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.gyf.immersionbar.ImmersionBar;

public class InviteWebViewActivity extends BaseLazyActivity {
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, InviteWebViewActivity.class);
        intent.putExtra("url", url);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, while
        // Activity contexts keep the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean deferInit() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_web_view;
    }

    @Override
    protected void initViews() {
        ImmersionBar.with(this).statusBarDarkFont(false).init();
        getSupportFragmentManager().beginTransaction().replace(R.id.act_web_view_container, InviteWebViewFragment.newInstance(getIntent().getStringExtra("url")),
                "WebViewFragment").commit();
    }
}
