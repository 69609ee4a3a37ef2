/*
 * Opens the real-identity screen and hosts one RealIdentityFragment in its container; start
 * refuses to open it while a video call is active.
 */
package com.calvevik.date.main.me.realIdentity;

import android.content.Context;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.message.call.VideoCallManager;

public class RealIdentityActivity extends BaseLazyActivity {

    public static void start(Context context) {
        // While a call is in progress, start only shows a toast and no activity is started.
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.show((Object) context.getString(R.string.calling_state));
            return;
        }
        Intent intent = new Intent(context, RealIdentityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // replace swaps in a fresh fragment, so running initViews again does not stack a second
        // one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.act_real_identity_container, RealIdentityFragment.newInstance(), "RealIdentityFragment")
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_identity;
    }

}
