/*
 * Shows LookBackDetailsFragment for one entry. start packs id, name and sex into intent extras,
 * and initViews reads them back and passes them to the fragment.
 */
package com.calvevik.date.main.activity;

import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.fragment.LookBackDetailsFragment;
import com.gyf.immersionbar.ImmersionBar;

public class LookBackDetailActivity extends BaseLazyActivity {
    /**
     * initViews reads exactly these three extra keys, so an intent built some other way has to use
     * the same names.
     */
    public static void start(Context context, String id, String name, int sex) {
        Intent intent = new Intent(context, LookBackDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("sex", sex);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_look_back_detail;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).init();
        // sex falls back to 0 when its extra is missing, while id and name become null. The
        // fragment is added under the tag "LookBackFragment", the same tag that LookBackActivity
        // uses.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_look_back_detail,
                        LookBackDetailsFragment.newInstance(
                                intent.getStringExtra("id"),
                                intent.getStringExtra("name"),
                                intent.getIntExtra("sex", 0)),
                        "LookBackFragment"
                ).commit();
    }

    @Override
    protected boolean useImmersionBar() {
        return false;
    }
}
