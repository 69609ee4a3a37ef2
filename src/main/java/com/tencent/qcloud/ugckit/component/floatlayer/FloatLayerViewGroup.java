package com.tencent.qcloud.ugckit.component.floatlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layer over the video preview that holds floating items (bubble subtitles), one child each.
 */
public class FloatLayerViewGroup extends FrameLayout {

    public FloatLayerViewGroup(Context context) {
        this(context, null);
    }

    public FloatLayerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLayer(View layer) {
        addView(layer);
    }

    public void removeLayer(int index) {
        if (index >= 0 && index < getChildCount()) {
            removeViewAt(index);
        }
    }

    public int getLayerCount() {
        return getChildCount();
    }
}
