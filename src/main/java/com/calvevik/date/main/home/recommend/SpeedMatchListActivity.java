/*
 * Hosts the invite record list in a single container and forwards the selected_pos tab index to
 * it. This happens either when the activity is first created or when a new launch reaches the
 * running activity.
 */
package com.calvevik.date.main.home.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;

public class SpeedMatchListActivity extends BaseLazyActivity {

    private InviteRecordListFragment inviteListFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speed_match_list;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    public static void start(Context context, int position) {
        Intent intent = new Intent(context, SpeedMatchListActivity.class);
        intent.putExtra("selected_pos", position);
        // SINGLE_TOP sends a repeat launch to onNewIntent of a top-most instance instead of
        // stacking a new one. NEW_TASK is added whenever the context is not a FragmentActivity,
        // which covers non-activity contexts that need it to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof FragmentActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("onNewIntent===>");
        // An existing list just switches page; otherwise a fresh fragment built from the new
        // extras replaces the container.
        if (inviteListFragment != null) {
            Bundle options = intent.getExtras();
            inviteListFragment.setCurrentPage(options.getInt("selected_pos"));
        } else {
            showFragment(InviteRecordListFragment.tryLoad(intent.getExtras()), "InviteRecordListFragment");
        }
    }

    @Override
    protected boolean requiresUserInfo() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Logger.info("initView===>");
        inviteListFragment = InviteRecordListFragment.tryLoad(getIntent().getExtras());
        showFragment(inviteListFragment, "InviteRecordListFragment");
    }

    /**
     * replace drops whatever fragment the container held.
     */
    private void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_speed_match_list_container, fragment, tag)
                .commit();
    }


}
