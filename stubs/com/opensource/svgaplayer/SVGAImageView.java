// Stand-in for SVGAPlayer SVGAImageView: an ImageView that plays an SVGADrawable's frames on a timer
// (frames / fps per loop) and reports pause/repeat/step/finish to its callback.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.opensource.svgaplayer.utils.SVGARange;

public class SVGAImageView extends ImageView {

    public enum FillMode {
        Backward, Forward, Clear
    }

    private int loops;
    private boolean clearsAfterStop = true;
    private FillMode fillMode = FillMode.Forward;
    private SVGACallback callback;
    private boolean animating;
    private int startFrame;
    private int endFrame;
    private int playedLoops;
    private final Runnable stepRunnable = this::step;

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean getClearsAfterStop() {
        return clearsAfterStop;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public FillMode getFillMode() {
        return fillMode;
    }

    public void setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setVideoItem(videoItem, new SVGADynamicEntity());
    }

    public void setVideoItem(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        if (videoItem == null) {
            setImageDrawable(null);
            return;
        }
        SVGADrawable drawable = new SVGADrawable(videoItem, dynamicItem == null ? new SVGADynamicEntity() : dynamicItem);
        drawable.setCleared(clearsAfterStop);
        setImageDrawable(drawable);
    }

    private SVGADrawable svgaDrawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
    }

    public void startAnimation() {
        startAnimation(null, false);
    }

    public void startAnimation(SVGARange range, boolean reverse) {
        stopAnimation(false);
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        drawable.setCleared(false);
        drawable.setScaleType(getScaleType());
        int frames = drawable.getVideoItem().getFrames();
        startFrame = range == null ? 0 : Math.max(0, range.getLocation());
        endFrame = Math.min(frames - 1, range == null ? Integer.MAX_VALUE : range.getLocation() + range.getLength() - 1);
        drawable.setCurrentFrame(startFrame);
        playedLoops = 0;
        animating = true;
        // Frames are stepped with postDelayed at 1000 / fps whole milliseconds (20 fps gives 50
        // ms, 30 fps gives 33 ms, so a loop runs a little fast), unlike SVGAPlayer, which drives
        // frames from a ValueAnimator.
        postDelayed(stepRunnable, frameDelay(drawable));
    }

    private long frameDelay(SVGADrawable drawable) {
        return 1000L / Math.max(1, drawable.getVideoItem().getFPS());
    }

    // Advances one frame; at the end of a loop repeats or finishes
    private void step() {
        SVGADrawable drawable = svgaDrawable();
        if (!animating || drawable == null) {
            return;
        }
        int frame = drawable.getCurrentFrame() + 1;
        if (frame > endFrame) {
            playedLoops++;
            if (loops > 0 && playedLoops >= loops) {
                finish(drawable);
                return;
            }
            frame = startFrame;
            if (callback != null) {
                callback.onRepeat();
            }
        }
        drawable.setCurrentFrame(frame);
        if (callback != null) {
            int total = Math.max(1, drawable.getVideoItem().getFrames());
            callback.onStep(frame, (frame + 1) / (double) total);
        }
        postDelayed(stepRunnable, frameDelay(drawable));
    }

    private void finish(SVGADrawable drawable) {
        animating = false;
        if (fillMode == FillMode.Backward) {
            drawable.setCurrentFrame(startFrame);
        } else if (fillMode == FillMode.Forward) {
            drawable.setCurrentFrame(endFrame);
        } else {
            drawable.setCleared(true);
        }
        if (callback != null) {
            callback.onFinished();
        }
    }

    public void pauseAnimation() {
        stopAnimation(false);
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    public void stopAnimation(boolean clear) {
        removeCallbacks(stepRunnable);
        animating = false;
        SVGADrawable drawable = svgaDrawable();
        if (drawable != null) {
            drawable.stop();
            drawable.setCleared(clear);
        }
    }

    // Drops the drawable's content and the drawable itself
    public void clear() {
        SVGADrawable drawable = svgaDrawable();
        if (drawable != null) {
            drawable.clear();
        }
        setImageDrawable(null);
    }

    /**
     * With andPlay this stub restarts from the first frame of the whole animation, because
     * startAnimation resets to frame 0, unlike SVGAPlayer, which resumes playing from the given
     * frame.
     */
    public void stepToFrame(int frame, boolean andPlay) {
        pauseAnimation();
        SVGADrawable drawable = svgaDrawable();
        if (drawable != null) {
            drawable.setCurrentFrame(frame);
            if (andPlay) {
                startAnimation();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(clearsAfterStop);
    }
}
