/*
 * An invite list for media type 1, which the speed match screen titles as voice; all list
 * behaviour comes from the base class.
 */
package com.calvevik.date.main.home.recommend;

import android.os.Bundle;

public class VoiceListFragment extends BaseInviteListFragment {

    public static VoiceListFragment newInstance() {
        Bundle args = new Bundle();
        VoiceListFragment fragment = new VoiceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getMediaType() {
        return 1;
    }


}
