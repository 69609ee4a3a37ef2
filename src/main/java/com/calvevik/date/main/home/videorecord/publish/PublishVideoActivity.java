/*
 * Activity that hosts PublishVideoFragment, built from the launching intent's extras, inside its
 * container layout.
 */
package com.calvevik.date.main.home.videorecord.publish;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

public class PublishVideoActivity extends BaseLazyActivity {

    @Override
    protected boolean isStatusBarDark() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_video;
    }

    @Override
    protected void initViews() {
        // replace keeps one fragment in the container instead of stacking copies, and the tag lets
        // it be looked up by name later.
        getSupportFragmentManager().beginTransaction().replace(R.id.act_publish_video_container_fl, PublishVideoFragment.tryLoad(getIntent().getExtras()), "PublishVideoFragment").commit();
    }
}
