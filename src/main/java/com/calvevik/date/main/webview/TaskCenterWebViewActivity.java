/*
 * Opens the task center page. start puts the url in the "url" extra, and initViews reads it back
 * and replaces the contents of act_web_view_container with a TaskCenterWebViewFragment built from
 * it. As in the recharge page, FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts.
 */
package com.calvevik.date.main.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

public class TaskCenterWebViewActivity extends BaseLazyActivity {

    public static void start(Context context, String url) {
        Intent starter = new Intent(context, TaskCenterWebViewActivity.class);
        starter.putExtra("url", url);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void initViews() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        String url = getIntent().getStringExtra("url");
        TaskCenterWebViewFragment fragment = TaskCenterWebViewFragment.newInstance(url);

        fragmentManager
                .beginTransaction()
                .replace(R.id.act_web_view_container, fragment, "WebViewFragment")
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_web_view;
    }

    /**
     * Answers false to the base class, and the fragment is attached in initViews rather than
     * initData.
     */
    @Override
    protected boolean deferInit() {
        return false;
    }
}
