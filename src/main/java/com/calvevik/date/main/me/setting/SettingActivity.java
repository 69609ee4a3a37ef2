/*
 * Hosts SettingFragment in the activity's container and keeps the activity registered with
 * ActivityHelper from initViews until onDestroy.
 */
package com.calvevik.date.main.me.setting;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.utils.ActivityHelper;
import com.gyf.immersionbar.ImmersionBar;

public class SettingActivity extends BaseLazyActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        // Paired with unregister in onDestroy; both calls are needed so ActivityHelper drops this
        // instance once it is destroyed.
        ActivityHelper.register(this);
        // The status bar is set here to white with dark icons, while useImmersionBar below returns
        // false.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).init();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = SettingFragment.newInstance();
        // replace removes any fragment already in the container before adding this one under the
        // "SettingFragment" tag.
        transaction.replace(R.id.activity_setting_container, fragment, "SettingFragment").commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.unregister(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected boolean useImmersionBar() {
        return false;
    }
}
