/*
 * An abstract view that inflates the custom video edit layout into itself and exposes its
 * VideoPlayLayout, leaving the EditorLayout methods to subclasses.
 */
package com.tencent.qcloud.ugckit.custom.editer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.module.cut.VideoPlayLayout;
import com.tencent.qcloud.ugckit.module.editer.EditorLayout;

public abstract class AbsVideoEditLayout extends RelativeLayout implements EditorLayout {

    private VideoPlayLayout videoPlayLayout;

    public AbsVideoEditLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, so initView runs exactly once
        // whichever constructor is used.
        this(context, null);
    }

    public AbsVideoEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsVideoEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.custom_video_edit_layout, this);
        videoPlayLayout = findViewById(R.id.item_custom_video_play_layout);
    }

    public VideoPlayLayout getVideoPlayLayout() {
        return videoPlayLayout;
    }
}
