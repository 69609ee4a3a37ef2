/*
 * Opens a screen that hosts UserLevelWebViewFragment for a given URL and level type. initViews
 * passes both intent extras to the fragment.
 */
package com.calvevik.date.main.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 等级页面
 */
public class UserLevelWebViewActivity extends BaseLazyActivity {

    public static void start(Context activity, String url,int levelType) {
        Intent intent = new Intent(activity, UserLevelWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("levelType", levelType);
        // Starting an activity from a non-Activity context requires a new task.
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_web_view;
    }


    @Override
    protected void initViews() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        // If the intent has no levelType, it defaults to 1, which shows the rules link.
        getSupportFragmentManager().beginTransaction().replace(R.id.act_web_view_container, UserLevelWebViewFragment.newInstance(getIntent().getStringExtra("url"),getIntent().getIntExtra("levelType",1)), "WebViewFragment").commit();
    }

    @Override
    protected boolean deferInit() {
        return false;
    }


}
