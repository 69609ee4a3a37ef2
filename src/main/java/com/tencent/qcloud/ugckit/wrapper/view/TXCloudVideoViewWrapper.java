/*
 * Adds an active flag to the Tencent video view that follows the host's lifecycle calls: onResume
 * sets it and keeps the screen on, onPause clears both, and onDestroy clears it before the
 * superclass teardown. The host must forward these calls for isActive to mean anything.
 */
package com.tencent.qcloud.ugckit.wrapper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The kit's video view: follows the host's lifecycle (shown while resumed, emptied on destroy).
 */
public class TXCloudVideoViewWrapper extends TXCloudVideoView {

    /**
     * Starts false, so a view that was never resumed reports inactive; it is true only between
     * onResume and the next onPause or onDestroy.
     */
    private boolean active;

    public TXCloudVideoViewWrapper(Context context) {
        this(context, null);
    }

    public TXCloudVideoViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        active = true;
        setKeepScreenOn(true);
    }

    public void onPause() {
        active = false;
        setKeepScreenOn(false);
    }

    @Override
    public void onDestroy() {
        // This covers a destroy that arrives without an earlier onPause, so isActive still reads
        // false afterwards.
        active = false;
        super.onDestroy();
    }

    public boolean isActive() {
        return active;
    }
}
