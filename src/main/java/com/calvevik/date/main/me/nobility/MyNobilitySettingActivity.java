/*
 * Hosts the nobility setting screen. start() puts the shadow flag and noble class into the intent
 * under the same keys the fragment's arguments use. initViews() reads them back, with defaults 0
 * and -1, and fills the container with a MyNobilitySettingFragment built from them.
 */
package com.calvevik.date.main.me.nobility;

import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

public class MyNobilitySettingActivity extends BaseLazyActivity {

    public static void start(Context context, int isShadow, int nobleClass) {
        Intent intent = new Intent(context, MyNobilitySettingActivity.class);
        intent.putExtra("key_is_shadow", isShadow);
        intent.putExtra("key_noble_class", nobleClass);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nobility;
    }

    @Override
    protected void initViews() {
        int isShadow = getIntent().getIntExtra("key_is_shadow", 0);
        // A missing class defaults to -1, which is below 10, so the fragment will not let
        // invisibility be turned on.
        int nobleClass = getIntent().getIntExtra("key_noble_class", -1);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_nobility_container, MyNobilitySettingFragment.newInstance(isShadow, nobleClass), "MyNobilitySettingFragment")
                .commit();
    }

    @Override
    protected boolean deferInit() {
        return false;
    }
}
