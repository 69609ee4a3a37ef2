/*
 * An abstract base view for the effect screen. It inflates its layout, keeps the video player,
 * play control and timeline views found there, and creates one motion fragment and one bubble
 * subtitle fragment per instance. The getters return these same objects. currentFragment is a
 * plain slot that callers fill through setCurrentFragment and stays null until then. The
 * EffectView methods are left to subclasses.
 */
package com.tencent.qcloud.ugckit.custom.editer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.component.floatlayer.FloatLayerViewGroup;
import com.tencent.qcloud.ugckit.custom.PlayControlView;
import com.tencent.qcloud.ugckit.custom.editer.fragment.BubbleSubtitleFragment;
import com.tencent.qcloud.ugckit.custom.editer.fragment.MotionFragment;
import com.tencent.qcloud.ugckit.module.cut.VideoPlayLayout;
import com.tencent.qcloud.ugckit.module.effect.EffectView;
import com.tencent.qcloud.ugckit.module.effect.TimeLineView;
import com.tencent.qcloud.ugckit.module.effect.bubble.BubbleSubtitlePannel;
import com.tencent.qcloud.ugckit.module.effect.motion.AbsMotionFragment;

public abstract class AbsVideoEffectLayout extends RelativeLayout implements EffectView {

    private VideoPlayLayout videoPlayLayout;
    private PlayControlView playControlLayout;
    private TimeLineView timelineView;
    private MotionFragment motionFragment;
    private BubbleSubtitleFragment bubbleFragment;
    private Fragment currentFragment;

    public AbsVideoEffectLayout(Context context) {
        this(context, null);
    }

    public AbsVideoEffectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsVideoEffectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.custom_video_effect_layout, this);

        videoPlayLayout = findViewById(R.id.custom_video_play_layout);
        playControlLayout = findViewById(R.id.custom_play_control_layout);
        timelineView = findViewById(R.id.custom_timeline_view);
        FloatLayerViewGroup bubbleContanier = findViewById(R.id.custom_bubble_container);
        BubbleSubtitlePannel bubbleSettingView = findViewById(R.id.custom_bubble_setting_view);
        // The fragments are only created here, never attached, and these fields are assigned
        // nowhere else, so the getters always return the same instances.
        motionFragment = MotionFragment.newInstance();
        bubbleFragment = BubbleSubtitleFragment.newInstance();
    }

    public TimeLineView getTimelineView() {
        return timelineView;
    }

    public PlayControlView getPlayControlLayout() {
        return playControlLayout;
    }

    public VideoPlayLayout getVideoPlayLayout() {
        return videoPlayLayout;
    }

    /**
     * The MotionFragment is returned under its AbsMotionFragment type.
     */
    public AbsMotionFragment getMotionFragment() {
        return motionFragment;
    }

    public BubbleSubtitleFragment getBubbleFragment() {
        return bubbleFragment;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * This only stores the reference; no fragment transaction happens here.
     */
    public void setCurrentFragment(Fragment mCurrentFragment) {
        this.currentFragment = mCurrentFragment;
    }

    /**
     * Each callback forwards to timelineView and does nothing when it is null.
     */
    private TimeLineView.OnTimeLineListener timelineListener = new TimeLineView.OnTimeLineListener() {
        @Override
        public void onStartEffect(int effectIndex, long currentTimeMs) {
            if (timelineView != null) {
                timelineView.startEffect(effectIndex, currentTimeMs);
            }
        }

        @Override
        public void onStopEffect(int effectIndex) {
            if (timelineView != null) {
                timelineView.stopEffect(effectIndex);
            }
        }

        @Override
        public long getCurrentTime() {
            if (timelineView != null) {
                return timelineView.getCurrentTime();
            }
            // With no timeline, the current time reads as 0 ms.
            return 0;
        }

        @Override
        public void setCurrentTime(long currentTimeMs) {
            if (timelineView != null) {
                timelineView.setCurrentTime(currentTimeMs);
            }
        }
    };
}
