/*
 * Video variant of the speed-match list: it requests media type 2 and marks calls as video, so
 * camera permission and call_type 2 apply.
 */
package com.calvevik.date.main.match;

import android.os.Bundle;

public class VideoMatchFragment extends BaseMatchFragment {

    public static VideoMatchFragment newInstance() {
        Bundle args = new Bundle();
        VideoMatchFragment fragment = new VideoMatchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getMediaType() {
        return 2;
    }

    @Override
    protected boolean isVideoCall() {
        return true;
    }
}
