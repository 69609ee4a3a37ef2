/*
 * Manages one seat's video inside a FrameLayout. It gets render views from a VideoViewCallback,
 * inserts them at index 0 of the container and hands them back through the callback when video is
 * muted. setVideoMuted is the central switch: unmuting renders through showVideo/renderVideo, and
 * muting removes and releases the held view from whichever container holds it. audioOnlyMode
 * selects which of the two held views (primary or secondary) is created, added and released, so it
 * must have the same value at render and at removal. The controller also drives frozen-state
 * overlays, a progress bar and a looping SVGA animation decoded from assets, all drawn over the
 * same container.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

/**
 * 视频ui管理
 */
public class LiveVideoController {
    /**
     * Used to build the SVGA view and parser.
     */
    private Context context;
    /**
     * Creates, attaches and releases render views, keyed by roomId and a primary-view flag.
     */
    private VideoViewCallback callback;

    /**
     * Alternate container that replaces userLayout for SVGA placement and muting while
     * inVideoLayout is true.
     */
    private FrameLayout videoLayout;
    /**
     * 视频item;
     */
    private FrameLayout userLayout;
    @Deprecated
    public String streamKey;
    /**
     * Passed to every callback create/release call; switchLayout treats -1 as "no room" and leaves
     * video muted.
     */
    public long roomId;
    /**
     * App user id of whoever holds this seat, or null.
     */
    public String userId;
    /**
     * True selects secondaryVideoView and false selects primaryVideoView, both for rendering and
     * for removal.
     */
    public boolean audioOnlyMode;

    private boolean inVideoLayout;

    /**
     * Only records the flag. If it changes while a view is shown, removeVideoUi checks the other
     * view slot and leaves the shown view in place.
     */
    public void setAudioOnlyMode(boolean open) {
        this.audioOnlyMode = open;
    }

    public boolean flagVisible = true;

    /**
     * Video starts muted (videoMuted defaults to true), so nothing renders until
     * setVideoMuted(false) or showVideo is called.
     */
    public LiveVideoController(Context context, FrameLayout userLayout, String streamKey, long roomId, VideoViewCallback callback) {
        this.context = context;
        this.callback = callback;
        this.userLayout = userLayout;
        this.streamKey = streamKey;
        this.roomId = roomId;
    }

    public LiveVideoController(Context context, FrameLayout userLayout, String streamKey, boolean audioOnly, long roomId, VideoViewCallback callback) {
        this.context = context;
        this.callback = callback;
        this.userLayout = userLayout;
        this.streamKey = streamKey;
        this.roomId = roomId;
        this.audioOnlyMode = !audioOnly;
        this.videoMuted = !audioOnly;
        flagVisible = !audioOnly;
    }

    /**
     * Stays -1 until setStatusCode is called; nothing in this class reads it besides the getter.
     */
    private int statusCode = -1;

    public void setFlagVisible(boolean flagVisible) {
        this.flagVisible = flagVisible;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Defaults to 1; isMainVideoVisible depends on it.
     */
    private int videoType = 1;

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getVideoType() {
        return videoType;
    }


    public FrameLayout getUserLayout() {
        return userLayout;
    }

    /**
     * Moves the seat to a container and room. Muting happens before audioOnlyMode and roomId
     * change, so the old view is released under its old mode and room. Example:
     * switchLayout(layout, -1, false) leaves the seat muted with nothing rendered.
     */
    public void switchLayout(FrameLayout video, long roomId, boolean audioOnly) {
        if (video == null) {
            return;
        }
        setVideoMuted(true);
        this.audioOnlyMode = audioOnly;
        if (this.roomId != roomId) {
            this.roomId = roomId;
        }
        if (video != this.userLayout) {
            this.userLayout = video;
            // Clears leftovers from a newly adopted container before rendering into it; the same
            // container is left untouched.
            video.removeAllViews();
        }
        // videoMuted was just forced true, so this call passes the same-value guard and reaches
        // showVideo.
        if (this.roomId != -1) setVideoMuted(false);
    }

    private TextView frozenTextView;


    public void setFrozenTextView(TextView frozenTextView) {
        this.frozenTextView = frozenTextView;
    }

    /**
     * 保存了视频渲染的实例对象，根据videoMuted的状态，统一处理 添加之后清除 的场景逻辑
     */
    private View primaryVideoView;
    private View secondaryVideoView;

    /**
     * Returns early when there is no text view or its visibility already matches the request.
     * Showing also requires isFrozenAllowed and unmuted video; hiding is unconditional.
     */
    public void updateFrozenState(boolean toFrozen) {
        if (frozenTextView == null || (frozenTextView.getVisibility() == View.VISIBLE) == toFrozen)
            return;
        if (toFrozen) {
            Logger.debug("showFrozenState ===" + isVideoMuted());
            if (isFrozenAllowed() && !isVideoMuted()) {
                frozenTextView.setVisibility(View.VISIBLE);
            }
        } else {
            frozenTextView.setVisibility(View.GONE);
        }
    }

    public boolean isFrozenShowing() {
        return frozenTextView != null && frozenTextView.getVisibility() == View.VISIBLE;
    }

    /**
     * While this view is visible, isFrozenAllowed returns false and the frozen text cannot be
     * shown.
     */
    private View frozenView;

    public void setFrozenView(View frozenImage) {
        this.frozenView = frozenImage;
    }

    public void setFrozenVisible(boolean visible) {
        if (frozenView != null) {
            frozenView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private ProgressBar progressBar;

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setVideoLayout(FrameLayout videoLayout) {
        this.videoLayout = videoLayout;
    }

    public boolean isInVideoLayout() {
        return inVideoLayout;
    }

    public void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Public, but assigning it directly skips the view creation and release that setVideoMuted
     * performs.
     */
    public boolean videoMuted = true;
    public boolean audioMuted;


    /**
     * svgaAttached records whether the SVGA view is in a container; svgaLoading blocks a second
     * decode while one is pending.
     */
    private SVGAImageView svgaImageView;
    private boolean svgaAttached;
    private SVGAParser svgaParser;
    private boolean svgaLoading;


    /**
     * Starts the animation only if the view is still attached when decoding finishes. If stopSvga
     * ran in between, the view is null and the decoded item is dropped.
     */
    private SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            svgaLoading = false;
            if (svgaImageView != null && svgaAttached) {
                svgaImageView.setVideoItem(videoItem);
                Logger.info("showRemoteAnchorNetworkStatus startAnimation==");
                svgaImageView.startAnimation();
            }
        }

        @Override
        public void onError() {
            svgaLoading = false;
        }
    };

    private void resetSvga() {
        stopSvga();
    }

    /**
     * Repeated values are filtered: muting again does nothing, and unmuting again only re-renders
     * when no render view is held. Example: videoMuted false with both views null runs showVideo
     * again.
     */
    public void setVideoMuted(boolean _mutted) {
        Logger.debug("setVideoMuted videoMuted=" + videoMuted + "; muted=" + _mutted);
        if (_mutted == videoMuted) {
            if (_mutted) return;
            else if (primaryVideoView != null || secondaryVideoView != null) return;
        }
        this.videoMuted = _mutted;
        // Any real change hides the frozen text and shows frozenView, which keeps the frozen text
        // blocked until frozenView is hidden again.
        updateFrozenState(false);
        setFrozenVisible(true);
        if (videoMuted) {
            // When video sits in videoLayout, that layout is hidden and cleared; otherwise
            // userLayout is cleared.
            if (inVideoLayout && videoLayout != null) {
                inVideoLayout = false;
                videoLayout.setVisibility(View.GONE);
                removeVideoUi(false, videoLayout);
            } else {
                removeVideoUi(false, userLayout);
            }
        } else showVideo();

    }

    public boolean isVideoMuted() {
        return videoMuted;
    }

    /**
     * Returns true only while video is muted and videoType is 1.
     */
    public boolean isMainVideoVisible() {
        return videoMuted && videoType == 1;
    }

    public boolean isFrozenAllowed() {
        return frozenView == null || frozenView.getVisibility() == View.GONE;
    }

    /**
     * 渲染视频
     */
    public void showVideo() {
        renderVideo(false);
    }


    /**
     * With fromPool false, a new view is requested from the callback. With fromPool true, the held
     * view for the current mode is reused and must already be non-null. Index 0 keeps later-added
     * overlays such as the SVGA view above the video. Only the pooled primary path calls
     * attachVideoView.
     */
    public void renderVideo(boolean fromPool) {
        userLayout.removeAllViews();
        // removeAllViews has already detached the SVGA view; resetSvga then clears its flags and
        // reference so playSvga can attach a fresh one.
        resetSvga();
        Logger.debug("showVideoUI ===" + audioOnlyMode + "; userLayout =" + userLayout);
        if (!audioOnlyMode) {
            if (!fromPool) {
                primaryVideoView = callback.createVideoView(roomId, true);
            }
            primaryVideoView.setClipToOutline(true);
            userLayout.addView(primaryVideoView, 0);
            if (fromPool) {
                callback.attachVideoView(primaryVideoView, userLayout, this);
            }
        } else {
            if (!fromPool) {
                secondaryVideoView = callback.createVideoView(roomId, false);
            }
            secondaryVideoView.setClipToOutline(true);
            userLayout.addView(secondaryVideoView, 0);
        }
    }

    /**
     * Height rule: a measured height of 0 or a missing layout gives -1 (MATCH_PARENT). A height
     * below the screen height is kept. Otherwise it is divided by 2.3, e.g. 2300 px on a 2000 px
     * screen gives 1000 px.
     */
    private void ensureSvgaView() {
        if (!svgaAttached) {
            svgaAttached = true;
            if (svgaImageView == null) {
                svgaImageView = new SVGAImageView(context);
                final int height;
                if (isInVideoLayout())
                    height = videoLayout != null ? videoLayout.getMeasuredHeight() : -1;
                else height = userLayout != null ? userLayout.getMeasuredHeight() : -1;
                final int screenHeight = height == 0 ? -1 : height < AppUtils.getScreenHeight(context) ? height : (int) (1F * height / 2.3F);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, screenHeight);
                svgaImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                svgaImageView.setLayoutParams(layoutParams);
                svgaImageView.setLoops(-1);
            }
            // The view is added to the container chosen by inVideoLayout at this moment; stopSvga
            // later removes it using the same choice.
            if (isInVideoLayout()) {
                if (videoLayout != null) videoLayout.addView(svgaImageView);
            } else {
                if (userLayout != null) userLayout.addView(svgaImageView);
            }
        }
    }

    /**
     * Returns at once if a view is attached, exists or is still decoding, so repeated play calls
     * start one animation. The asset is decoded by SVGAParser, and svgaCallback receives the
     * result.
     */
    public void playSvga(boolean play) {
        if (play) {
            if (svgaAttached || svgaImageView != null || svgaLoading) return;
            ensureSvgaView();
            if (svgaParser == null) svgaParser = new SVGAParser(context.getApplicationContext());
            try {
                svgaLoading = true;
                svgaParser.decodeFromAssets("publisher_off_live_status.svga", svgaCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else stopSvga();
    }

    /**
     * Nulling the view makes the next playSvga build one sized to the container current at that
     * time.
     */
    private void stopSvga() {
        if (svgaImageView != null && svgaAttached) {
            if (svgaImageView.isAnimating()) svgaImageView.stopAnimation();
            if (isInVideoLayout()) {
                if (videoLayout != null)
                    videoLayout.removeView(svgaImageView);
            } else {
                if (userLayout != null)
                    userLayout.removeView(svgaImageView);
            }
            svgaImageView = null;
            svgaAttached = false;
        }
    }

    /**
     * Acts only when the held view for the current mode is a direct child of the container, and
     * then clears every child, overlays included. fromThread true keeps the reference and skips
     * release; every shown call passes false.
     */
    private void removeVideoUi(boolean fromThread, FrameLayout container) {
        Logger.debug("removeVideoUI ===" + audioOnlyMode + "; container =" + container);
        if (!audioOnlyMode && primaryVideoView != null && primaryVideoView.getParent() == container) {
            container.removeAllViews();
            if (!fromThread) {
                primaryVideoView = null;
                callback.releaseVideoView(roomId, true);
            }
        } else if (audioOnlyMode && secondaryVideoView != null && secondaryVideoView.getParent() == container) {
            container.removeAllViews();
            if (!fromThread) {
                secondaryVideoView = null;
                callback.releaseVideoView(roomId, false);
            }
        }
    }


    /**
     * primaryView is true when audioOnlyMode is false. attachVideoView is called only for a pooled
     * primary view, after it has been added to the layout.
     */
    public interface VideoViewCallback {
        View createVideoView(long roomId, boolean primaryView);

        void releaseVideoView(long roomId, boolean primaryView);

        void attachVideoView(View video, FrameLayout videoLayout, LiveVideoController controller);
    }
}
