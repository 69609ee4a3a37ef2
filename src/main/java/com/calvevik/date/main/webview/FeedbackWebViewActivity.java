/*
 * Hosts a feedback page in the shared web-view container. The boolean "display_mode" extra decides
 * whether a read-only CommWebViewFragment with a "title" extra or a MakerFeedbackFragment is
 * shown. Both receive the "url" extra.
 */
package com.calvevik.date.main.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.me.MakerFeedbackFragment;

public class FeedbackWebViewActivity extends BaseLazyActivity {
    private boolean displayMode;

    @Override
    protected boolean deferInit() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_web_view;
    }

    /**
     * Sets only "url", so activities opened through this method always get MakerFeedbackFragment.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FeedbackWebViewActivity.class);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        displayMode = getIntent().getBooleanExtra("display_mode", false);
        // Both choices are added under the tag "MakerFeedbackFragment", so a lookup by that tag
        // finds whichever fragment was chosen.
        getSupportFragmentManager().beginTransaction().replace(R.id.act_web_view_container,
                displayMode ? CommWebViewFragment.newInstance(getIntent().getStringExtra("url"), getIntent().getStringExtra("title")) : MakerFeedbackFragment.newInstance(getIntent().getStringExtra("url")),
                "MakerFeedbackFragment").commit();
    }
}
