/*
 * An invite list for media type 2, which the speed match screen titles as video; all list
 * behaviour comes from the base class.
 */
package com.calvevik.date.main.home.recommend;

import android.os.Bundle;

public class VideoListFragment extends BaseInviteListFragment {

    public static VideoListFragment newInstance() {
        Bundle args = new Bundle();
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getMediaType() {
        return 2;
    }
}
