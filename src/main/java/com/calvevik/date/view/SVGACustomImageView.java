/*
 * Shows an SVGA animation in an ImageView: it decodes an http(s) URL or an asset name with the
 * shared SVGAParser, wraps the result in an SVGADrawable and steps its frames with a
 * ValueAnimator. The constructor reads XML attributes and starts loading at once. parseCallback
 * then posts onVideoReady, which caches the entity, installs the drawable and plays it when
 * autoPlay is on. Animator events reach the view through weakly held listeners: onFrameUpdate
 * posts each frame change, and the end, cancel and repeat events update the animating flag and
 * forward to the SVGACallback. Detaching cancels playback and releases or drops the drawable.
 * Attaching again replays the cached entity or decodes the data source again.
 */
package com.calvevik.date.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.utils.SVGARange;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class SVGACustomImageView extends AppCompatImageView {
    /**
     * Chooses which frame stays visible after playback ends when clearsAfterStop is false:
     * Backward keeps startFrame and Forward keeps endFrame.
     */
    private SVGAImageView.FillMode fillMode = SVGAImageView.FillMode.Forward;
    private final boolean clearsAfterStop;
    private final boolean antiAlias;
    private final boolean autoPlay;
    /**
     * A value of 0 or less makes startAnimation repeat 99999 times; a positive n plays n times in
     * total.
     */
    private final int loopCount;
    @Nullable
    private com.opensource.svgaplayer.SVGACallback callback;
    private String dataSource;
    @Nullable
    private com.opensource.svgaplayer.SVGAVideoEntity videoItem;
    @Nullable
    private ValueAnimator animator = null;
    private final SVGACustomImageView.WeakAnimatorListener animatorListener;
    private final WeakUpdateListener updateListener;
    /**
     * Frame bounds of the current run, set by startAnimation; onAnimationFinished reads them to
     * choose the fill frame.
     */
    private int startFrame;
    private int endFrame;
    /**
     * Set when a decode starts and cleared in onDetachedFromWindow, so further loadFromDataSource
     * calls before a detach do not start a second decode.
     */
    private boolean loading;
    /**
     * Set and cleared by WeakAnimatorListener and pauseAnimation; onVideoReady skips autoplay
     * while it is true.
     */
    private boolean animating;

    private final com.opensource.svgaplayer.SVGAParser parser;

    private boolean cacheEnabled;

    private final boolean reloadOnAttach;

    public SVGACustomImageView(@NonNull Context context) {
        this(context, null);
    }

    public SVGACustomImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVGACustomImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.animatorListener = new SVGACustomImageView.WeakAnimatorListener(this);
        this.updateListener = new SVGACustomImageView.WeakUpdateListener(this);
        this.startFrame = 0;
        this.endFrame = 0;
        this.cacheEnabled = true;
        this.parser = com.opensource.svgaplayer.SVGAParser.Companion.shareParser();
        TypedArray typedArray = null;

        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.SVGACustomImageView, defStyleAttr, 0);
            this.loopCount = typedArray.getInt(R.styleable.SVGACustomImageView_loop_count, 0);
            this.clearsAfterStop = typedArray.getBoolean(R.styleable.SVGACustomImageView_clear_after_detached, true);
            this.antiAlias = typedArray.getBoolean(R.styleable.SVGACustomImageView_antia_lias, true);
            this.autoPlay = typedArray.getBoolean(R.styleable.SVGACustomImageView_auto_play, true);
            this.reloadOnAttach = typedArray.getBoolean(R.styleable.SVGACustomImageView_reload_on_attach, true);
            String fillModeStr = typedArray.getString(R.styleable.SVGACustomImageView_fill_mode);
            // A fill_mode of "0" selects Backward and "1" selects Forward; any other value, or
            // none, keeps the Forward default.
            if ("0".equals(fillModeStr)) {
                this.fillMode = SVGAImageView.FillMode.Backward;
            } else if ("1".equals(fillModeStr)) {
                this.fillMode = SVGAImageView.FillMode.Forward;
            }

            this.dataSource = typedArray.getString(6);
            // Loading starts during construction, so a source given in XML is already decoding
            // before the view is attached.
            this.loadFromDataSource();

        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }

    }

    private void loadFromDataSource() {
        if (loading) {
            return;
        }

        if (!TextUtils.isEmpty(dataSource)) {
            loading = true;
            if (dataSource.startsWith("http://") || dataSource.startsWith("https://")) {

                try {
                    URL url = new URL(dataSource);
                    this.parser.decodeFromURL(url, parseCallback);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {

                parser.decodeFromAssets(dataSource, parseCallback);
            }
        }
    }


    /**
     * Only stores the value; loading happens on the next loadFromDataSource call, which comes from
     * onAttachedToWindow when reloadOnAttach is set and no entity is cached.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setCallback(@NonNull com.opensource.svgaplayer.SVGACallback callback) {
        this.callback = callback;
    }

    public void play() {
        this.startAnimation((SVGARange) null, false);
    }

    /**
     * Does nothing until an SVGADrawable is installed. The previous run is cancelled without
     * clearing, so the current frame stays visible until the new run starts.
     */
    public void startAnimation(@Nullable SVGARange range, boolean reverse) {
        this.cancelAnimator(false);
        com.opensource.svgaplayer.SVGADrawable drawable = this.getSVGADrawable();
        if (drawable != null) {
            drawable.setCleared(false);
            drawable.setScaleType(this.getScaleType());
            com.opensource.svgaplayer.SVGAVideoEntity entity = drawable.getVideoItem();
            // With no range, the run covers the whole clip: endFrame = min(frames-1, 0 +
            // Integer.MAX_VALUE - 1) = frames-1. With location 10 and length 20 on a 100-frame
            // clip, frames 10 to 29 play.
            this.startFrame = Math.max(0, range == null ? 0 : range.getLocation());
            this.endFrame = Math.min(entity.getFrames() - 1, (range == null ? 0 : range.getLocation()) + (range == null ? Integer.MAX_VALUE : range.getLength()) - 1);
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{this.startFrame, this.endFrame});

            double duration = 1.0D;
            try {
                Class<ValueAnimator> clazz = (Class<ValueAnimator>) Class.forName("android.animation.ValueAnimator");

                // Reads ValueAnimator's private static duration scale by reflection. Any
                // reflection failure here leaves the divisor at 1.0.
                Field durationsScale = clazz.getDeclaredField("sDurationScale");
                durationsScale.setAccessible(true);
                float scale = durationsScale.getFloat(clazz);
                if (scale == 0.0) {
                    // animations are disabled system-wide; force the normal speed back on
                    try {
                        Method setDurationScale = clazz.getDeclaredMethod("setDurationScale", float.class);
                        setDurationScale.setAccessible(true);
                        setDurationScale.invoke(clazz, 1.0F);
                    } catch (Exception e) {
                        duration = scale;
                    }
                } else {
                    // ValueAnimator multiplies its duration by this scale, so dividing by the same
                    // scale keeps playback at the clip's own frame rate.
                    duration = scale;
                }
            } catch (Exception ignored) {
            }

            animator.setInterpolator(new LinearInterpolator());
            // Frames in range times the integer milliseconds per frame: 30 frames at 20 fps give
            // 30 × 50 = 1500 ms, and at 30 fps 1000/30 truncates to 33, giving 990 ms.
            animator.setDuration((long) ((double) ((1 + this.endFrame - this.startFrame) * (1000 / entity.getFPS())) / duration));
            // The repeat count is one less than the total number of plays: loopCount 3 gives 2
            // repeats.
            animator.setRepeatCount(this.loopCount <= 0 ? 99999 : this.loopCount - 1);
            animator.addUpdateListener(this.updateListener);
            animator.addListener(this.animatorListener);
            if (reverse) {
                // reverse() runs the animator from endFrame back to startFrame.
                animator.reverse();
            } else {
                animator.start();
            }

            // Stored only after the animator has started, so a cancelAnimator call made inside
            // startAnimation acts on the previous animator.
            this.animator = animator;
        }
    }

    public void pauseAnimation() {
        ValueAnimator running = this.animator;
        if (running != null) {
            // Listeners are removed before the cancel, so the end callback does not run: the fill
            // frame is not applied, nothing is released, and the callback gets onPause instead of
            // onFinished.
            running.removeAllListeners();
            this.animating = false;
        }
        this.cancelAnimator(false);
        if (this.callback != null) {
            com.opensource.svgaplayer.SVGACallback listener = this.callback;
            listener.onPause();
        }

    }

    public void stopAnimation() {
        this.cancelAnimator(this.clearsAfterStop);
    }

    /**
     * The clear flag decides whether the drawable stops showing its content after it stops.
     */
    public void cancelAnimator(boolean clear) {
        ValueAnimator animator = this.animator;
        if (animator != null) {
            // cancel() runs before the listeners are removed, so a running animator still reports
            // cancel and end to WeakAnimatorListener, which leads to onAnimationFinished.
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            com.opensource.svgaplayer.SVGADrawable drawable = this.getSVGADrawable();
            if (drawable != null) {
                drawable.stop();
                drawable.setCleared(clear);
            }
        }

    }


    public void setVideoItem(@Nullable com.opensource.svgaplayer.SVGAVideoEntity videoItem) {
        this.showVideoItem(videoItem, new com.opensource.svgaplayer.SVGADynamicEntity());
    }

    /**
     * A null entity removes the image. Otherwise the old SVGADrawable is cleared before it is
     * replaced, a null dynamicItem is replaced by an empty SVGADynamicEntity, and the new drawable
     * starts out cleared whenever clearsAfterStop is true.
     */
    public void showVideoItem(@Nullable com.opensource.svgaplayer.SVGAVideoEntity videoItem, @Nullable com.opensource.svgaplayer.SVGADynamicEntity dynamicItem) {
        if (videoItem == null) {
            this.setImageDrawable((Drawable) null);
        } else {
            Drawable drawable = this.getDrawable();
            if (drawable instanceof com.opensource.svgaplayer.SVGADrawable) {
                ((com.opensource.svgaplayer.SVGADrawable) drawable).clear();
                this.setImageDrawable((Drawable) null);
            }

            com.opensource.svgaplayer.SVGADrawable newDrawable = new com.opensource.svgaplayer.SVGADrawable(videoItem, dynamicItem == null ? new com.opensource.svgaplayer.SVGADynamicEntity() : dynamicItem);

            newDrawable.setCleared(clearsAfterStop);
            this.setImageDrawable(newDrawable);
        }

    }

    public boolean isAnimating() {
        return this.animating;
    }

    private void onAnimationFinished(final Animator animation) {
        this.animating = false;
        this.stopAnimation();
        com.opensource.svgaplayer.SVGADrawable drawable = this.getSVGADrawable();
        // The fill frame is applied only when content is kept after stopping.
        if (!this.clearsAfterStop && drawable != null) {

            if (fillMode == SVGAImageView.FillMode.Backward) {
                drawable.setCurrentFrame(this.startFrame);
            } else if (fillMode == SVGAImageView.FillMode.Forward) {
                drawable.setCurrentFrame(this.endFrame);
            }

        }
        // The entity is released only for runs with no repeats: loopCount 1 gives repeatCount 0
        // and releases it, while loopCount 0 gives 99999 and keeps it.
        if (this.clearsAfterStop && animation instanceof ValueAnimator && ((ValueAnimator) animation).getRepeatCount() <= 0) {
            this.releaseVideoItem();
        }

        if (this.callback != null) {
            this.callback.onFinished();
        }

    }

    private void onFrameUpdate(@Nullable final ValueAnimator animation) {
        // Posted to the view's message queue, so the frame change and the onStep call run later on
        // the UI thread rather than inside the animator callback.
        this.post(new Runnable() {
            @Override
            public void run() {
                com.opensource.svgaplayer.SVGADrawable drawable = SVGACustomImageView.this.getSVGADrawable();
                if (drawable != null) {
                    if (animation != null) {
                        drawable.setCurrentFrame((Integer) animation.getAnimatedValue());
                        // Progress counts the current frame as done: frame 49 of a 100-frame clip
                        // reports 0.5.
                        double progress = (double) ((float) (drawable.getCurrentFrame() + 1) * 1.0F) / (double) drawable.getVideoItem().getFrames();
                        if (SVGACustomImageView.this.callback != null) {
                            SVGACustomImageView.this.callback.onStep(drawable.getCurrentFrame(), progress);
                        }
                    }

                }
            }
        });
    }

    private com.opensource.svgaplayer.SVGADrawable getSVGADrawable() {
        Drawable drawable = this.getDrawable();
        return drawable instanceof com.opensource.svgaplayer.SVGADrawable ? (com.opensource.svgaplayer.SVGADrawable) drawable : null;
    }

    private void releaseVideoItem() {
        // Clearing the cache makes the next attach decode from the data source again instead of
        // reusing this entity.
        this.videoItem = null;
        com.opensource.svgaplayer.SVGADrawable drawable = this.getSVGADrawable();
        if (drawable != null) {
            drawable.clear();
        }

        this.setImageDrawable((Drawable) null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (reloadOnAttach) {
            // A cached entity is passed through onComplete again, which reinstalls the drawable
            // and may autoplay without decoding.
            if (videoItem != null) {
                Logger.debug("onAttachedToWindow cache====>");
                parseCallback.onComplete(videoItem);
            } else {
                loadFromDataSource();
            }

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared here so that the next attach can start a new decode.
        loading = false;
        this.cancelAnimator(true);
        // Only when both flags are false does the cached entity survive the detach; in every other
        // case it is released along with the drawable.
        if (!this.clearsAfterStop && !this.reloadOnAttach) {
            this.setImageDrawable((Drawable) null);
        } else {
            this.releaseVideoItem();
        }
    }

    private final com.opensource.svgaplayer.SVGAParser.ParseCompletion parseCallback = new com.opensource.svgaplayer.SVGAParser.ParseCompletion() {

        @Override
        public void onComplete(@NonNull com.opensource.svgaplayer.SVGAVideoEntity videoItem) {
            // Posting moves installation onto the view's UI-thread queue, whichever thread the
            // parser completes on.
            SVGACustomImageView.this.post(() -> {
                onVideoReady(videoItem);
            });
        }

        private void onVideoReady(@NonNull com.opensource.svgaplayer.SVGAVideoEntity videoItem) {
            SVGACustomImageView.this.videoItem = videoItem;
            videoItem.setAntiAlias(antiAlias);
            setVideoItem(videoItem);
            com.opensource.svgaplayer.SVGADrawable drawable = SVGACustomImageView.this.getSVGADrawable();
            if (drawable != null) {
                drawable.setScaleType(SVGACustomImageView.this.getScaleType());
            }
            // Autoplay needs the autoPlay attribute, no run in progress, and visibility equal to
            // View.VISIBLE (0).
            if (autoPlay && !SVGACustomImageView.this.animating && SVGACustomImageView.this.getVisibility() == 0) {
                SVGACustomImageView.this.play();
            }
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Holds the view weakly, so an animator that is still running does not keep a discarded view
     * alive; once the view is collected, events are dropped.
     */
    private static final class WeakUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final WeakReference<SVGACustomImageView> viewRef;

        WeakUpdateListener(SVGACustomImageView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationUpdate(@Nullable ValueAnimator animation) {
            SVGACustomImageView view = this.viewRef.get();
            if (view != null) {
                view.onFrameUpdate(animation);
            }
        }
    }

    /**
     * Relays animator lifecycle events to the view through the same weak reference: start and
     * cancel set the animating flag, end runs onAnimationFinished, and repeat forwards onRepeat to
     * the callback.
     */
    private static final class WeakAnimatorListener implements Animator.AnimatorListener {
        private final WeakReference<SVGACustomImageView> viewRef;

        WeakAnimatorListener(SVGACustomImageView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(@Nullable Animator animation) {
            SVGACustomImageView view = this.viewRef.get();
            if (view != null) {
                view.animating = true;
            }
        }

        @Override
        public void onAnimationEnd(@Nullable Animator animation) {
            SVGACustomImageView view = this.viewRef.get();
            if (view != null) {
                view.onAnimationFinished(animation);
            }
        }

        @Override
        public void onAnimationCancel(@Nullable Animator animation) {
            SVGACustomImageView view = this.viewRef.get();
            if (view != null) {
                view.animating = false;
            }
        }

        @Override
        public void onAnimationRepeat(@Nullable Animator animation) {
            SVGACustomImageView view = this.viewRef.get();
            if (view != null) {
                com.opensource.svgaplayer.SVGACallback callback = view.callback;
                if (callback != null) {
                    callback.onRepeat();
                }
            }
        }
    }

}
