/*
 * Full-screen host for DetaLiveListFragment, opened through start(context). It also forces the
 * font scale to 1.0 whenever resources are read, so system font size settings do not change the
 * layout.
 */
package com.calvevik.date.main.live;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.live.fragment.DetaLiveListFragment;

public class DetaLiveListActivity extends BaseLazyActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DetaLiveListActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_deta_live_list;
    }

    @Override
    protected void initViews() {
        DetaLiveListFragment mFragment = (DetaLiveListFragment) DetaLiveListFragment.newInstance();
        // commitAllowingStateLoss lets the replace go through even if state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.act_live_list_container, mFragment,
                "DetaLiveListFragment").commitAllowingStateLoss();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();

        // Only a non-default scale is rewritten; for example, a system scale of 1.3 is reset to
        // 1.0 before the resources are returned.
        if (null != res && Float.compare(res.getConfiguration().fontScale, 1.0f) != 0) {
            //非默认值
            Configuration config = res.getConfiguration();
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }
}
