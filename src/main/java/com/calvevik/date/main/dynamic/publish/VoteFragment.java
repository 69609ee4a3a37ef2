/*
 * Offers two vote types, text and picture, and reports the choice by posting a TaggedValue on the
 * default EventBus: value 1 for a text vote and 4 for a picture vote. Clicks are wrapped in
 * SafeClickListener. The lifecycle hooks forward state to FragmentTrackHelper.
 */
package com.calvevik.date.main.dynamic.publish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.state.TaggedValue;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class VoteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vote, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each button only posts an event; this fragment keeps no state about the chosen vote
        // type.
        view.findViewById(R.id.iv_text_vote).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                publishTextVote();
            }
        });

        view.findViewById(R.id.iv_picture_vote).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                publishPictureVote();
            }
        });
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void publishTextVote() {
        // The value is set on an empty TaggedValue rather than passed to the constructor;
        // subscribers tell text and picture votes apart by value 1 versus 4.
        TaggedValue taggedValue = new TaggedValue();
        taggedValue.setValue(1);
        EventBus.getDefault().post(taggedValue);
    }

    private void publishPictureVote() {
        TaggedValue taggedValue = new TaggedValue();
        taggedValue.setValue(4);
        EventBus.getDefault().post(taggedValue);
    }


    /**
     * The overrides from here to the end only report hidden, pause, resume and visibility changes
     * to FragmentTrackHelper.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
