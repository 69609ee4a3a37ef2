/*
 * Shows a loading backdrop for a live room: a blurred background and a round avatar loaded from
 * one image address, plus a ring behind the avatar that grows from zero to full size in one
 * second, fades out over the next second and repeats. startLoading loads the images on the first
 * play and builds the animators once. The loop is then started either by startLoading on later
 * plays or when fadeInAvatar finishes its 300 ms fade. All of these share the stopped flag:
 * stopLoading sets it so the loop's end listener stops restarting, and only the end of
 * fadeInAvatar can clear it.
 */
package com.calvevik.date.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.dialog.LiveRoomBanNewDialogFragment;

/**
 * 直播页面背景视图
 */
public class PersonalLiveLoadBgView extends FrameLayout {

    private ImageView backgroundImage;
    private View avatarBackground;
    private ImageView avatarImage;
    private FragmentActivity hostActivity;
    private FrameLayout endLiveView;
    private boolean stopped;
    private AnimatorSet scaleInAnimator;
    private AnimatorSet fadeOutAnimator;
    private AnimatorSet loopAnimator;

    public PersonalLiveLoadBgView(Context context) {
        this(context, null);
    }

    public PersonalLiveLoadBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonalLiveLoadBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast means the view must be created with a FragmentActivity as its context, or
        // construction throws ClassCastException; the activity is later used for image loading and
        // for the fragment manager of the ban dialog.
        hostActivity = (FragmentActivity) context;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_personal_live_load, this);
        backgroundImage = rootView.findViewById(R.id.iv_personal_live_load_bg);
        avatarBackground = rootView.findViewById(R.id.view_personal_live_load_avatar_bg);
        avatarImage = rootView.findViewById(R.id.iv_personal_live_load_avatar);
        endLiveView = rootView.findViewById(R.id.fl_live_super_end_live);
        // Avatar, ring and end-live overlay start hidden; fadeInAvatar treats the ring being GONE
        // as the sign that the avatar has not been shown yet.
        avatarBackground.setVisibility(GONE);
        avatarImage.setVisibility(GONE);
        endLiveView.setVisibility(GONE);
    }

    /**
     * 显示背景并隐藏头像
     */
    public void showContent() {
        setVisibility(VISIBLE);
        avatarBackground.setVisibility(GONE);
        avatarImage.setVisibility(GONE);
    }

    public void showBanDialog(final int roomId) {
        // Each call shows the overlay and replaces its click listener, so the dialog opens for the
        // roomId of the latest call.
        endLiveView.setVisibility(VISIBLE);
        endLiveView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                LiveRoomBanNewDialogFragment dialog = new LiveRoomBanNewDialogFragment(roomId);
                dialog.show(hostActivity.getSupportFragmentManager(), "LiveRoomBanNewDialogFragment");
            }
        });
    }

    /**
     * 淡入显示头像
     */
    public void fadeInAvatar() {
        setVisibility(VISIBLE);
        // Because the ring's GONE state marks the not-yet-shown case, repeated calls while the
        // avatar is up only make this view visible.
        if (avatarBackground.getVisibility() == GONE) {
            resetAvatarScale();
            avatarImage.setAlpha(0f);
            avatarImage.setVisibility(VISIBLE);
            avatarImage.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The ring appears only after the avatar has fully faded in. The loop
                            // starts here only if startLoading has already built it, it is not
                            // running and this view is still visible. stopped is cleared so the
                            // loop's end listener keeps restarting it.
                            avatarBackground.setVisibility(VISIBLE);
                            if (loopAnimator != null && !loopAnimator.isRunning() && getVisibility() == VISIBLE) {
                                stopped = false;
                                loopAnimator.start();
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * 重置缩放
     */
    private void resetAvatarScale() {
        // Scale 0 with alpha 1 is the first frame of the loop: the ring is invisible because it
        // has no size, not because it is transparent, so it can be made visible before the growth
        // begins.
        avatarBackground.setScaleX(0f);
        avatarBackground.setScaleY(0f);
        avatarBackground.setAlpha(1f);
    }

    /**
     * 加载
     *
     * @param headUrl 头像地址
     * @param firstPlay 是否第一次加载
     */
    public void startLoading(String headUrl, boolean firstPlay) {
        // After stopLoading, nothing is loaded or started until fadeInAvatar clears the flag.
        if (stopped) return;
        // On the first play only the images are loaded and the loop waits for fadeInAvatar; later
        // plays start it directly below.
        if (firstPlay) {
            ImageLoader.loadImage(hostActivity, headUrl + ServerConfig.blurLightSuffix, backgroundImage, R.drawable.default_icon);
            ImageLoader.loadAvatar(hostActivity, headUrl, avatarImage, R.drawable.icon_user_default_avatar);
        }
        // The three sets are built once and reused, so later calls only restart the same loop.
        if (scaleInAnimator == null || fadeOutAnimator == null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(avatarBackground, "scaleX", 0f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(avatarBackground, "scaleY", 0f, 1f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(avatarBackground, "alpha", 1f, 0f);
            scaleInAnimator = new AnimatorSet();
            scaleInAnimator.play(scaleX).with(scaleY);
            scaleInAnimator.setDuration(1000);
            fadeOutAnimator = new AnimatorSet();
            fadeOutAnimator.play(alpha);
            fadeOutAnimator.setDuration(1000);
            loopAnimator = new AnimatorSet();
            // Scale-in runs to completion before fade-out begins, giving one two-second cycle.
            loopAnimator.play(scaleInAnimator).before(fadeOutAnimator);
            // 设置动画结束监听器，当一次循环完成后，重置视图状态并继续循环
            loopAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The last frame of a cycle leaves alpha at 0, so resetting here makes the
                    // next cycle start from a zero-size, opaque ring.
                    resetAvatarScale();
                    if (stopped) return;
                    loopAnimator.start();
                }
            });
        }
        if (!firstPlay) {
            loopAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        canAnimate();
        // Cancelling here keeps the loop from restarting itself while the view is off screen.
        stopLoading();
    }

    /**
     * 取消动画效果
     */
    public void stopLoading() {
        // 取消循环播放动画
        stopped = true;
        // stopped is set before this cancel because cancelling also ends the set and runs the end
        // listener, which would otherwise start the loop again at once.
        if (loopAnimator != null) {
            loopAnimator.cancel();
        }
        // 移除所有与 avatarBackground 相关的动画
        avatarBackground.clearAnimation();
    }
}
