/*
 * Hosts the noble purchase screen for a chosen noble id. start() passes the id as an extra.
 * initViews() gives it, defaulting to 0, to a new NobilityFragment. If the activity receives a new
 * intent, onNewIntent forwards the new id to the existing fragment through selectTab.
 */
package com.calvevik.date.main.me.nobility;

import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.gyf.immersionbar.ImmersionBar;

/**
 * @Description: 贵族购买页面
 */
public class NobilityActivity extends BaseLazyActivity {

    public static void start(Context context, int nobleId) {
        Intent intent = new Intent(context, NobilityActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows starting the screen from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_noble_id", nobleId);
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

        // 从Intent中获取贵族ID
        int nobleId = getIntent().getIntExtra("key_noble_id", 0);

        // 创建并加载NobilityFragment，传入贵族ID
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_nobility_container, NobilityFragment.newInstance(nobleId), "NobilityFragment")
                .commit();
    }

    @Override
    protected boolean deferInit() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return the new id, not the
        // launch one.
        setIntent(intent);

        // 将新的贵族ID交给已存在的Fragment
        int nobleId = getIntent().getIntExtra("key_noble_id", 0);
        // The fragment is looked up by the tag set in initViews. If it is not found, the new id is
        // dropped.
        NobilityFragment fragment = (NobilityFragment) getSupportFragmentManager()
                .findFragmentByTag("NobilityFragment");
        if (fragment != null) {
            fragment.selectTab(nobleId);
        }
    }
}
