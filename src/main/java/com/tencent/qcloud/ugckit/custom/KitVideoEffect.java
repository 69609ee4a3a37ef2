/*
 * Switches a shared fragment container between a motion-effect page and a bubble-subtitle page,
 * and adds subtitles at the timeline's current time. When the context implements
 * SubtitleTextChecker, a confirmed subtitle text goes to the host and is added here only after the
 * host calls applySubtitleText; otherwise it is added at once. Each added subtitle is stored in
 * BubbleSubtitleManager, drawn as a plain text layer over the video and listed by the bubble
 * fragment. Back on the subtitle page reports apply; on any other page it reports cancel.
 */
package com.tencent.qcloud.ugckit.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.component.floatlayer.FloatLayerViewGroup;
import com.tencent.qcloud.ugckit.custom.editer.AbsVideoEffectLayout;
import com.tencent.qcloud.ugckit.module.PlayerManager;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.qcloud.ugckit.module.effect.bubble.BubbleSubtitleManager;
import com.tencent.qcloud.ugckit.module.effect.bubble.BubbleSubtitlePannel;

/**
 * The effect screen's view: motion and time effects (type 2) or bubble subtitles (type 6) over the
 * video preview. Subtitle text goes through the host's SubtitleTextChecker before it is added.
 */
public class KitVideoEffect extends AbsVideoEffectLayout {

    /**
     * Only 6 selects the subtitle page; 2 and any other value show the motion page.
     */
    public static final int TYPE_MOTION = 2;
    public static final int TYPE_BUBBLE = 6;
    /** How long a new subtitle shows, from the current preview time. */
    public static final long SUBTITLE_SPAN_MS = 2000;

    public interface OnVideoEffectListener {
        void onEffectApply();

        void onEffectCancel();
    }

    /**
     * Stays -1 until setEffectType is called, so back reports cancel before that.
     */
    private int effectType = -1;
    private OnVideoEffectListener listener;

    public KitVideoEffect(Context context) {
        this(context, null);
    }

    public KitVideoEffect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KitVideoEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BubbleSubtitlePannel pannel = findViewById(R.id.custom_bubble_setting_view);
        if (pannel != null) {
            pannel.setOnTextConfirmListener(new BubbleSubtitlePannel.OnTextConfirmListener() {
                @Override
                public void onTextConfirm(String text) {
                    // With a checking host the text is not added here; the host must call
                    // applySubtitleText itself.
                    if (getContext() instanceof SubtitleTextChecker) {
                        ((SubtitleTextChecker) getContext()).checkSubtitleText(text);
                    } else {
                        applySubtitleText(text);
                    }
                }
            });
        }
    }

    /** Shows the page of the effect type (motion for 2, subtitles for 6). */
    public void setEffectType(int type) {
        effectType = type;
        Fragment fragment = type == TYPE_BUBBLE ? getBubbleFragment() : getMotionFragment();
        View pannel = findViewById(R.id.custom_bubble_setting_view);
        if (pannel != null) {
            pannel.setVisibility(type == TYPE_BUBBLE ? VISIBLE : GONE);
        }
        setCurrentFragment(fragment);
        // The fragment is swapped in only when the context is a FragmentActivity;
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, but then the swap is not kept if that state is restored.
        if (getContext() instanceof FragmentActivity) {
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.custom_effect_fragment_container, fragment).commitAllowingStateLoss();
        }
    }

    public int getEffectType() {
        return effectType;
    }

    public void setOnVideoEffectListener(OnVideoEffectListener listener) {
        this.listener = listener;
    }

    /** Adds a checked subtitle at the current preview time and shows it over the video. */
    public boolean applySubtitleText(String text) {
        long start = getTimelineView() == null ? 0 : getTimelineView().getCurrentTime();
        long duration = EffectManager.getInstance().getVideoDuration();
        // With a 10000 ms video, start 9000 gives end 10000 and start 3000 gives end 5000; an
        // unknown duration (0 or less) leaves start + 2000 unclamped.
        long end = duration > 0 ? Math.min(duration, start + SUBTITLE_SPAN_MS) : start + SUBTITLE_SPAN_MS;
        // When the manager refuses the subtitle, no layer is drawn and false goes back to the
        // caller.
        if (!BubbleSubtitleManager.getInstance().add(text, start, end)) {
            return false;
        }
        FloatLayerViewGroup layer = findViewById(R.id.custom_bubble_container);
        if (layer != null) {
            TextView bubble = new TextView(getContext());
            bubble.setText(text);
            bubble.setTextColor(Color.WHITE);
            // White text on half-transparent black, so the subtitle reads over any frame.
            bubble.setBackgroundColor(0x80000000);
            layer.addLayer(bubble);
        }
        // Redraws the list so that it includes the new entry.
        getBubbleFragment().refresh();
        return true;
    }

    public void resumePlay() {
        PlayerManager.getInstance().resumePlay();
    }

    public void pausePlay() {
        PlayerManager.getInstance().pausePlay();
    }

    public void release() {
        PlayerManager.getInstance().stopPlay();
        listener = null;
    }

    /** Back: the subtitle page keeps what was added (apply); elsewhere the page is left as cancel. */
    public void backPressed() {
        // Pausing acts only while playing; the listener then decides what happens to the page.
        PlayerManager.getInstance().pausePlay();
        if (listener == null) {
            return;
        }
        if (effectType == TYPE_BUBBLE) {
            listener.onEffectApply();
        } else {
            listener.onEffectCancel();
        }
    }
}
