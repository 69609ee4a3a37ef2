/*
 * Hosts LookBackFragment as the only content of its layout, under a white status bar with dark
 * icons.
 */
package com.calvevik.date.main.activity;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.fragment.LookBackFragment;
import com.gyf.immersionbar.ImmersionBar;

public class LookBackActivity extends BaseLazyActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_look_back;
    }

    @Override
    protected void initViews() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).init();

        // Replaces the container's contents with the fragment under the tag "LookBackFragment".
        // The fragment's newInstance takes no arguments here.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_look_back, LookBackFragment.newInstance(), "LookBackFragment").commit();
    }

    @Override
    protected boolean useImmersionBar() {
        return false;
    }
}
