/*
 * Provides a pull-down refresh header for SmartRefreshLayout that draws a single image, sized by
 * the pull distance and swapped as the refresh state changes. The layout drives it: onMoving
 * scales the icon, onStateChanged swaps in a still image or a frame animation, and onFinish stops
 * those animations and may play a closing one. The animation fields are shared state between
 * onStateChanged, which starts them, and onFinish, which stops them.
 */
package com.calvevik.date.view.refreshlayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvevik.date.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class CustomRefreshHeader extends LinearLayout implements RefreshHeader {

    /**
     * The one image view that every state draws into; each state replaces its drawable rather than
     * adding views.
     */
    private ImageView headerImageView;
    /**
     * Milliseconds returned from onFinish on success, which the layout waits before closing the
     * header so the finishing animation can be seen.
     */
    private int finishDelay = 500;
    /**
     * Kept after onStateChanged starts them so onFinish can still stop them, even once the view
     * shows a different drawable.
     */
    private AnimationDrawable releaseAnimation, refreshingAnimation, finishingAnimation;

    public CustomRefreshHeader(Context context) {
        this(context, null);
    }

    public CustomRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // returned view is this and the lookup finds the icon inside it.
        View view = View.inflate(context, R.layout.custom_refresh_header, this);
        headerImageView = view.findViewById(R.id.iv_refresh_header);
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header move down together with the content instead of staying fixed
        // behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    // Scales the header icon up while it is pulled, until it reaches full size
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // Scale follows the pull, e.g. percent 0.4 draws the icon at 40%. At 1 or more the last
        // value is 1, so the icon is drawn at full size.
        if (percent < 1) {
            headerImageView.setScaleX(percent);
            headerImageView.setScaleY(percent);
        } else {
            headerImageView.setScaleX(1f);
            headerImageView.setScaleY(1f);
        }
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    // Stops the running animations and, on success, plays the finishing animation; returns the delay in ms
    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Both are checked because a refresh can end while either the release or the refreshing
        // animation is still running; each may also be null if its state was never reached.
        if (refreshingAnimation != null && refreshingAnimation.isRunning()) {
            refreshingAnimation.stop();
        }
        if (releaseAnimation != null && releaseAnimation.isRunning()) {
            releaseAnimation.stop();
        }
        if (success) {
            headerImageView.setImageResource(R.drawable.anim_pull_finishing);
            // The cast depends on anim_pull_finishing being an animation-list drawable.
            finishingAnimation = (AnimationDrawable) headerImageView.getDrawable();
            // One-shot plays the frames once and holds the last frame instead of looping while the
            // header closes.
            finishingAnimation.setOneShot(true);
            finishingAnimation.start();
            return finishDelay;
        }
        // On failure no closing animation plays, so the layout closes the header without waiting.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // No horizontal drag support is reported, so onHorizontalDrag is left empty.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public View getView() {
        return this;
    }

    // Switches the header image and animation to match the new refresh state
    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            // Any state not listed here keeps whatever image is already showing.
            case PullDownToRefresh:
                headerImageView.setImageResource(R.drawable.pull_start_2);
                break;
            case ReleaseToRefresh:
                headerImageView.setImageResource(R.drawable.anim_pull_bottom);
                // Read back from the view because setImageResource creates the drawable, and only
                // then can it be started.
                releaseAnimation = (AnimationDrawable) headerImageView.getDrawable();
                releaseAnimation.start();
                break;
            case Refreshing:
                headerImageView.setImageResource(R.drawable.anim_pull_refreshing);
                refreshingAnimation = (AnimationDrawable) headerImageView.getDrawable();
                refreshingAnimation.start();
                break;
        }
    }
}
