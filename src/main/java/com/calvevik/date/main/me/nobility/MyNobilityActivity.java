/*
 * Hosts the user's own nobility screen: start() opens it from any context, and initViews()
 * switches the status bar to light text and fills the container with a new MyNobilityFragment,
 * which does all the loading and display.
 */
package com.calvevik.date.main.me.nobility;

import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.gyf.immersionbar.ImmersionBar;

/**
 * @Description: 我的贵族页面
 */
public class MyNobilityActivity extends BaseLazyActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MyNobilityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nobility;
    }

    @Override
    protected void initViews() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();

        // The fragment is added under a fixed tag, and replace leaves only this fragment in the
        // container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_nobility_container, MyNobilityFragment.newInstance(), "MyNobilityFragment")
                .commit();
    }

    @Override
    protected boolean deferInit() {
        return false;
    }
}
