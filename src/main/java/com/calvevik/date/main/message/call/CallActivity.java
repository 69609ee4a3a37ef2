/*
 * Hosts the call screen: start launches it with the caller's bundle as extras, and initViews picks
 * a voice or video fragment from the "call_type" extra. On state saving, the saved fragment state
 * is dropped and the manager's call arguments are stored under "call_data". On recreation, those
 * arguments are merged back into the intent so the fragment can be rebuilt from extras.
 */
package com.calvevik.date.main.message.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.message.bean.CallData;
import com.calvevik.date.main.message.helper.PollTimer;

public class CallActivity extends BaseLazyActivity {

    public static void start(Context context, @Nullable Bundle bundle) {
        // A null bundle launches nothing, because the fragment depends on these extras.
        if (bundle == null) return;
        Intent intent = new Intent(context, CallActivity.class);
        // A context that is not a FragmentActivity, such as an application or service context,
        // needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof FragmentActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Bundle nestedBundle = savedInstanceState.getBundle("call_data");
            if (nestedBundle != null) {
                Intent intent = this.getIntent();
                if (intent != null) {
                    // Merges the saved call arguments into the intent extras, so later reads of
                    // getIntent see the call data again.
                    intent.putExtras(nestedBundle);
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing both fragment-state keys stops the framework from restoring the old fragment.
        // initViews creates a fresh one from the intent instead.
        outState.putParcelable("android:support:fragments", null);
        outState.putParcelable("android:fragments", null);
        CallData callData = VideoCallManager.getInstance().getCallData();
        if (callData != null) {
            if (callData.args != null) {
                outState.putBundle("call_data", callData.args);
            }
        }
    }

    @Override
    protected boolean hasSpeedMatchPlugin() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_call;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // A missing "call_type" defaults to 1, which selects the voice fragment. Every other
            // value selects the video fragment.
            int callType = getIntent().getIntExtra("call_type", 1);
            BaseCallFragment fragment;
            if (callType == 1) {
                fragment = VoiceFragment.newInstance(bundle);
            } else {
                fragment = VideoFragment.tryLoad(bundle);
            }
            // replace with the "CallFragment" tag leaves one call fragment in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.act_video_call_container, fragment, "CallFragment").commit();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared poll timer when the call screen is destroyed.
        PollTimer.getInstance().stop();
    }

    @Override
    protected boolean hasAudioVideoPlugin() {
        return false;
    }

    @Override
    protected boolean requiresUserInfo() {
        return true;
    }
}
