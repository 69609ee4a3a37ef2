/*
 * Opens the recharge activity H5 page. start packs the url into the "url" extra, and initData
 * reads it back and puts a CommWebViewFragment from newRechargeInstance into
 * act_web_view_container, replacing whatever was there.
 */
package com.calvevik.date.main.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

/**
 * 充值活动的H5页面
 */
public class RechargeActivityWebView extends BaseLazyActivity {


    public static void start(Context context, String recharge_activity_url) {
        Intent starter = new Intent(context, RechargeActivityWebView.class);
        starter.putExtra("url", recharge_activity_url);
        // A non-Activity context has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is added
        // only in that case.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_activity_web_view;
    }

    @Override
    protected void initData() {
        super.initData();
        FragmentManager fragmentManager = getSupportFragmentManager();

        String url = getIntent().getStringExtra("url");
        CommWebViewFragment fragment = CommWebViewFragment.newRechargeInstance(url, true);

        fragmentManager
                .beginTransaction()
                .replace(R.id.act_web_view_container, fragment, "CommWebViewFragment")
                .commit();
    }

}
