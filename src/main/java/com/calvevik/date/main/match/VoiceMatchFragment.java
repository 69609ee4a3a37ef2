/*
 * Plugs into BaseMatchFragment with media type 1 and a factory that attaches an empty argument
 * Bundle.
 */
package com.calvevik.date.main.match;

import android.os.Bundle;

/**
 * 语音匹配fragment
 */
public class VoiceMatchFragment extends BaseMatchFragment {

    public static VoiceMatchFragment newInstance() {
        Bundle args = new Bundle();
        VoiceMatchFragment fragment = new VoiceMatchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getMediaType() {
        return 1;
    }
}
