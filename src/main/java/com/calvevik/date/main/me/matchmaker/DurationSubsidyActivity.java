/*
 * Hosts DurationSubsidyFragment by placing it in the layout's container when the views are set up.
 */
package com.calvevik.date.main.me.matchmaker;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

public class DurationSubsidyActivity extends BaseLazyActivity {
    @Override
    protected void initViews() {
        // replace rather than add, so a repeat call swaps in a new fragment instead of stacking
        // one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.act_duration_subsidy_container, DurationSubsidyFragment.newInstance(), "DurationSubsidyFragment")
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duration_subsidy;
    }
}
