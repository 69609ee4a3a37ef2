/*
 * Plays the PK-battle overlay animations: SVGA clips decoded from assets go into seven overlay
 * views found under one root view, and some clips are followed by view animations or end by hiding
 * their view. Flags let the lightning, each side's result and the tie play only once until reset()
 * clears them. Result clips end with a shrink-and-shift motion that stays in place, and the tie
 * clip ends with a fade-out. Avatar and border images can be turned grayscale and restored, and
 * reset() hides the overlays and notifies an optional cloud listener.
 */
package com.calvevik.date.main.live.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.calvevik.date.R;
import com.calvevik.date.callback.AnimationCallback;
import com.calvevik.date.callback.AnimationEndListener;
import com.calvevik.date.view.CircleImageView;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.List;

/**
 * PK 动画控制器
 */
public class PkAnimationController {

    /**
     * Root of the layout that holds every overlay view; it also supplies the Context for the
     * parser and the dimension resources.
     */
    private View rootView;
    private SVGAParser svgaParser;

    private SVGAImageView startPkAnimView;
    private SVGAImageView lightningAnimView;
    private SVGAImageView anchorResultAnimView;
    private SVGAImageView otherAnchorResultAnimView;
    private SVGAImageView anchorFailCloudAnimView;
    private SVGAImageView otherAnchorFailCloudAnimView;
    private SVGAImageView tieAnimView;

    /**
     * One-shot guards, each set before its asset is decoded; on a decode error the flag stays set,
     * so a later call won't retry before reset().
     */
    private boolean lightningStarted;
    private boolean anchorResultStarted;
    private boolean otherResultStarted;
    private boolean tieStarted;
    /**
     * Cleared only by reset(), not by restoreColors(), so graying again after a restore needs a
     * reset first.
     */
    private boolean colorsGrayed;

    /**
     * Optional; reset() calls it each time if one was set.
     */
    private CloudAnimationListener cloudListener;

    public interface CloudAnimationListener {
        void onCloudAnimationEnd();
    }

    /**
     * The layout must contain all seven overlay ids, because initParser() sets a callback on the
     * start view right after initViews() looks it up.
     */
    public PkAnimationController(View rootView) {
        this.rootView = rootView;
        initViews();
        initParser();
    }

    private void initViews() {
        startPkAnimView = findView(R.id.iv_live_pk_anchor_start_pk_anim);
        lightningAnimView = findView(R.id.iv_live_pk_lightning_anim);
        anchorResultAnimView = findView(R.id.iv_live_pk_anchor_result_anim);
        otherAnchorResultAnimView = findView(R.id.iv_live_pk_other_anchor_result_anim);
        anchorFailCloudAnimView = findView(R.id.iv_live_pk_anchor_fail_cloud_anim);
        otherAnchorFailCloudAnimView = findView(R.id.iv_live_pk_other_anchor_fail_cloud_anim);
        tieAnimView = findView(R.id.iv_live_pk_tie_anim);
    }

    private void initParser() {
        svgaParser = new SVGAParser(rootView.getContext());
        // The start clip hides its own view when it finishes, so reset() does not hide this view.
        startPkAnimView.setCallback(new AnimationCallback() {
            @Override
            public void onFinished() {
                hideAnimView(startPkAnimView);
            }
        });
    }

    // ==================== Public API ====================

    /**
     * 播放 PK 开始动画
     */
    public void playPkStart() {
        // Has no started guard, so each call decodes the asset again and restarts the start view.
        svgaParser.decodeFromAssets("pk_start.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                showAnimView(startPkAnimView, videoItem);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 播放闪电动画
     */
    public void playLightning() {
        // Later calls do nothing until reset() or hideLightning() plus reset; hideLightning()
        // alone leaves the flag set.
        if (lightningStarted) return;
        lightningStarted = true;
        svgaParser.decodeFromAssets("pk_lightning.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                showAnimView(lightningAnimView, videoItem);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 隐藏闪电动画
     */
    public void hideLightning() {
        hideAnimView(lightningAnimView);
    }

    /**
     * 播放云朵动画
     *
     * @param isAnchor true=本方主播, false=对方主播
     */
    public void playCloudAnimation(boolean isAnchor) {
        // Has no guard, and the side is chosen only once decoding completes, from the captured
        // isAnchor.
        svgaParser.decodeFromAssets("pk_cloud.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGAImageView cloudView = isAnchor ? anchorFailCloudAnimView : otherAnchorFailCloudAnimView;
                showAnimView(cloudView, videoItem);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 播放结果动画
     *
     * @param isWin  true=胜利, false=失败
     * @param isRight true=对方主播, false=本方主播
     */
    public void playResultAnimation(boolean isWin, boolean isRight) {
        // Each side has its own guard, so the left and right results can both play once, but a
        // second call for the same side is ignored even with a different isWin.
        if (isRight) {
            if (otherResultStarted) return;
            otherResultStarted = true;
        } else {
            if (anchorResultStarted) return;
            anchorResultStarted = true;
        }

        // Win and fail share the same views and the same follow-up motion; only the asset differs.
        String svgaAsset = isWin ? "pk_win.svga" : "pk_fail.svga";
        svgaParser.decodeFromAssets(svgaAsset, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // Clearing the view animation first removes any kept shrink transform, so the clip
                // starts at full size; the callback must be set before playback so the motion
                // starts when the clip finishes.
                SVGAImageView resultView = isRight ? otherAnchorResultAnimView : anchorResultAnimView;
                // 播放完成后开始缩小位移动画
                resultView.clearAnimation();
                resultView.setCallback(new AnimationCallback() {
                    @Override
                    public void onFinished() {
                        startResultMotion(resultView, isRight);
                    }
                });
                showAnimView(resultView, videoItem);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 结果 SVGA 播放完成后的缩小位移动画
     */
    private void startResultMotion(SVGAImageView view, boolean isRight) {
        // 缩放至 0.5 倍
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                Animation.RELATIVE_TO_SELF, isRight ? 1.0f : 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        // Pixel sizes from dimension resources, converted to float for the translate offsets.
        float dp10 = rootView.getResources().getDimensionPixelSize(R.dimen.sw_dp_10);
        float dp23 = rootView.getResources().getDimensionPixelSize(R.dimen.sw_dp_23);
        // translate：左侧 -10dp，右侧 +10dp（垂直 +23dp）
        TranslateAnimation translateAnimation = new TranslateAnimation(0f,
                isRight ? dp10 : -dp10, 0f, dp23);

        // Passing true makes both children share the set's interpolator, and the set's 600 ms
        // duration applies to both. The scale pivots on the bottom outer corner: right edge for
        // the right side, left edge for the left.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(600);
        // Keeps the view half-size and shifted after the motion ends; only clearAnimation(),
        // through hideAnimView() or a later result play, undoes it.
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);
    }

    /**
     * 播放平局动画
     */
    public void playTieAnimation() {
        if (tieStarted) return;
        tieStarted = true;

        svgaParser.decodeFromAssets("pk_tie.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                tieAnimView.setCallback(new AnimationCallback() {
                    @Override
                    public void onFinished() {
                        startTieFadeAnimation();
                    }
                });
                showAnimView(tieAnimView, videoItem);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 平局动画完成后的淡出放大动画
     */
    private void startTieFadeAnimation() {
        // Grows to 1.5 times about the centre while alpha goes from 1 to 0, both over 300 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(300);
        animationSet.setFillAfter(true);

        // Hiding on end clears the kept faded transform and frees the clip, so the view is GONE
        // rather than just invisible.
        animationSet.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                hideAnimView(tieAnimView);
            }
        });

        tieAnimView.startAnimation(animationSet);
    }

    /**
     * 灰化所有头像和背景边框
     */
    public void grayscaleViews(List<CircleImageView> avatarViews, List<android.widget.ImageView> bgViews) {
        // Guarded so repeated calls do no extra filter work; the lists are used only on the first
        // call after a reset.
        if (colorsGrayed) return;
        colorsGrayed = true;
        for (CircleImageView avatarView : avatarViews) {
            // Saturation 0 turns each pixel to its gray luminance, and a new matrix and filter are
            // built for each view.
            android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
            cm.setSaturation(0);
            avatarView.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
        }
        for (android.widget.ImageView bgView : bgViews) {
            android.graphics.drawable.Drawable bg = bgView.getBackground();
            if (bg != null) {
                // mutate() gives this view its own drawable state, so the filter does not reach
                // other views that share the same background resource.
                bg = bg.mutate();
                android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
                cm.setSaturation(0);
                bg.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
                bgView.setBackground(bg);
            }
        }
    }

    /**
     * 恢复所有头像和背景的原始颜色
     */
    public void restoreColors(List<CircleImageView> avatarViews, List<android.widget.ImageView> bgViews) {
        // Removes any avatar filter whether or not grayscaleViews() set it; backgrounds are
        // mutated in the same way as when graying.
        for (CircleImageView avatarView : avatarViews) {
            avatarView.clearColorFilter();
        }
        for (android.widget.ImageView bgView : bgViews) {
            android.graphics.drawable.Drawable bg = bgView.getBackground();
            if (bg != null) {
                bg = bg.mutate();
                bg.clearColorFilter();
                bgView.setBackground(bg);
            }
        }
    }

    /**
     * 重置所有动画状态
     */
    public void reset() {
        // Hides every overlay except the start view, then clears all guards so each one-shot
        // animation can play again.
        hideAnimView(anchorResultAnimView);
        hideAnimView(otherAnchorResultAnimView);
        hideAnimView(anchorFailCloudAnimView);
        hideAnimView(otherAnchorFailCloudAnimView);
        hideAnimView(tieAnimView);
        hideAnimView(lightningAnimView);
        lightningStarted = false;
        anchorResultStarted = false;
        otherResultStarted = false;
        tieStarted = false;
        colorsGrayed = false;
        if (cloudListener != null) {
            cloudListener.onCloudAnimationEnd();
        }
    }

    // ==================== Helpers ====================

    private void hideAnimView(SVGAImageView image) {
        // Stops SVGA playback, drops the clip, clears any kept view animation such as the
        // fill-after transforms, then removes the view from layout.
        image.stopAnimation();
        image.setVideoItem(null);
        image.clearAnimation();
        image.setVisibility(View.GONE);
    }

    /**
     * Makes the view visible before it gets the clip and starts playback.
     */
    private void showAnimView(SVGAImageView image, SVGAVideoEntity video) {
        image.setVisibility(View.VISIBLE);
        image.setVideoItem(video);
        image.startAnimation();
    }

    /**
     * The return type is inferred from the assignment target, so a wrong type fails with a cast
     * error at the call site.
     */
    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null removes it.
     */
    public void setCloudListener(CloudAnimationListener listener) {
        this.cloudListener = listener;
    }
}
