/*
 * Activity shell around MyConnectionFragment. start launches it from a given context. initViews
 * puts a fresh fragment, tagged MyConnectionFragment, into the container of the layout named by
 * getLayoutId.
 */
package com.calvevik.date.main.me.connection;

import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

/**
 * desc:我的挈引
 */

public class MyConnectionActivity extends BaseLazyActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyConnectionActivity.class));
    }

    @Override
    protected void initViews() {
        // replace rather than add, so the container holds only this one fragment after the commit.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.act_my_connection_container, MyConnectionFragment.newInstance(), "MyConnectionFragment")
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_connection;
    }

}
