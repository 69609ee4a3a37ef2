/*
 * Shows a waiting cover for an outgoing call: the other user's cover image and a muted, looping
 * preview video, until the remote user joins. The constructor requests that user's video info when
 * no call is in progress. initViews runs once both the root view (from attachView) and the
 * playback URL (from the response) are known, whichever arrives last. setupPlayer takes a pooled
 * or new player, and playVideo loads the URL. A join or a first remote frame releases the player
 * and hides the waiting view. The cover listener receives true when the preview is set up and
 * false when it is released.
 */
package com.calvevik.date.main.message.call;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.download.VideoPlayer;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.home.shortvideo.queue.ExoPlayerPool;
import com.calvevik.date.main.home.ui.playerview.VideoPlayerView;
import com.calvevik.date.main.http.user.model.UserVideoInfo;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.message.bean.CallData;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.utils.DecimalUtils;
import com.calvevik.date.utils.FrescoUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class VideoCoverModule extends BaseLifecycleImpl implements CallEventListener {

    private View rootView;
    private FrameLayout container;
    private SimpleDraweeView coverView;
    private VideoPlayerView playerView;
    private int videoWidth;
    private int videoHeight;
    private VideoPlayer player;
    /**
     * True between setupPlayer and releasePlayer; this guards both against running twice and
     * blocks initViews while set.
     */
    private boolean prepared;
    private View waitingView;
    private String auditUrl;
    private String videoUrl;
    /**
     * Once set by a join or first frame, this stays true, so late responses and late prepare
     * callbacks no longer start the preview.
     */
    private boolean userJoined;
    private final Context context;
    private final Fragment fragment;

    public interface CoverStateListener {
        void onCoverStateChanged(boolean res);
    }

    private CoverStateListener coverListener;

    public void setCoverListener(CoverStateListener coverListener) {
        this.coverListener = coverListener;
    }

    public VideoCoverModule(Fragment fragment) {
        this.fragment = fragment;
        // requireContext throws if the fragment is not attached, so the module has to be built
        // while the fragment is attached.
        this.context = fragment.requireContext();
        if (!VideoCallManager.getInstance().isInCalling()) {
            CallData callData = VideoCallManager.getInstance().getCallData();
            if (callData != null) {
                String otherUserId = callData.otherUserID;
                Logger.debug("otherUserID====>" + otherUserId);
                if (!TextUtils.isEmpty(otherUserId)) {
                    loadUserVideo(otherUserId);
                }
            }
        }
        // Registered after the video request, so join events can stop a preview that has not
        // started yet. The registration is removed in onDestroy.
        VideoCallManager.getInstance().addCallListener(this);
    }

    private void setupPlayer() {
        if (prepared) return;
        // The flag is set before the player is acquired, so a second call returns at once even
        // while this one is still setting up.
        prepared = true;
        this.player = ExoPlayerPool.getInstance().acquirePlayer();
        if (this.player == null) {
            // When the pool has no player to give, a new one is built on the application context.
            this.player = new VideoPlayer(context.getApplicationContext());
        }
        this.playerView = new VideoPlayerView(context);
        this.player.setCallback(new VideoPlayer.PlayerCallbackAdapter() {

            @Override
            public void onPrepared() {
                // Playback starts only if the preview was not released and no user has joined
                // while it was preparing.
                if (prepared && !userJoined) {
                    player.play();
                }
            }

            @Override
            public boolean onInfo(int what, int extra) {
                // For info code 3, while the cover image is still visible, the player view is
                // shown and the cover hidden.
                if (what == 3 && prepared && coverView != null && coverView.getVisibility() == View.VISIBLE) {
                    if (playerView.getVisibility() != View.VISIBLE) {
                        playerView.setVisibility(View.VISIBLE);
                    }
                    coverView.setVisibility(View.GONE);
                }
                return super.onInfo(what, extra);
            }

            @Override
            public void onEnded() {

            }

            @Override
            public void onVideoSizeChanged2(int width, int height, int unappliedRotationDegrees,
                                            float pixelWidthHeightRatio) {
                Logger.debug("onVideoSizeChanged==" + width + "; height=" + height + "; pixelWidthHeightRatio=" + pixelWidthHeightRatio);

            }

        });
        centerView(playerView);
        // container is assigned in initViews before setupPlayer is called, so it is set by this
        // point.
        container.addView(playerView);
    }

    private float getAspectRatio(int width, int height) {
        // Width and height are passed as strings to DecimalUtils.divide2 with 2, and the result is
        // parsed back to a float.
        return Float.parseFloat(DecimalUtils.divide2(String.valueOf(width), String.valueOf(height), 2));
    }

    private void centerView(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
    }


    public void attachView(View rootView) {
        this.rootView = rootView;
        // This covers the case where the response arrived before the view; loadUserVideo covers
        // the opposite order.
        if (!TextUtils.isEmpty(auditUrl) && !prepared) {
            initViews();
        }
    }

    protected void initViews() {
        ViewStub stub = (ViewStub) findView(this.rootView, R.id.call_waiting_video_play_vstb);
        // A ViewStub can be inflated only once, so this method must not run twice on the same root
        // view; callers check that prepared is false.
        this.waitingView = stub.inflate();
        this.container = (FrameLayout) findView(this.rootView, R.id.video_container_fl);
        this.coverView = (SimpleDraweeView) findView(this.rootView, R.id.video_cover_sdv);
        // The cover image is loaded from videoUrl, while playVideo plays auditUrl.
        Uri uri = Uri.parse(videoUrl);
        BaseControllerListener<ImageInfo> coverSizeListener = null;
        if (videoWidth > 0 && videoHeight > 0) {
            float ratio = getAspectRatio(videoWidth, videoHeight);
            // A ratio inside the portrait bands makes the cover fill the parent's height. Any
            // other known ratio sets a wrapped height with the video's aspect ratio, for example
            // 1280x720 gives 1.78.
            if (isPortraitRatio(ratio)) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.coverView.getLayoutParams();
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                this.coverView.setLayoutParams(layoutParams);
            } else {
                this.setCoverAspectRatio(this.videoWidth, this.videoHeight);
            }
        } else {
            // Unknown sizes take the aspect ratio of the loaded cover image.
            coverSizeListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    if (imageInfo != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0 && coverView != null) {
                        setCoverAspectRatio(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }
            };
        }
        // Passing the old controller lets Fresco reuse it when the cover view is refreshed.
        AbstractDraweeController destController = Fresco.newDraweeControllerBuilder().setImageRequest(FrescoUtils.buildImageRequestFromUri(uri)).setControllerListener(coverSizeListener).setOldController(this.coverView.getController()).build();
        this.coverView.setController(destController);

        if (coverListener != null) {
            coverListener.onCoverStateChanged(true);
        }
        this.setupPlayer();
        this.playVideo(auditUrl);
    }

    private void loadUserVideo(String otherUserId) {
        LiveData<LiveDataRespData<UserVideoInfo>> liveData = ((LiveDataRequest) HttpClient.createRequest(ApiUrls.apiUrl("/user/auth/getUserVideo"))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .param("user_id", otherUserId))
                .requestLiveData(UserVideoInfo.class, true);
        if (liveData != null) {
            liveData.observe(fragment, new Observer<LiveDataRespData<UserVideoInfo>>() {

                @Override
                public void onChanged(@Nullable LiveDataRespData<UserVideoInfo> liveDataRespData) {
                    if (liveDataRespData.success) {
                        UserVideoInfo info = liveDataRespData.mData;
                        // The response is accepted only when it succeeded, carries data with
                        // status 1 and no user has joined yet. The height is taken from info.high.
                        if (info != null && !userJoined && info.status == 1) {
                            videoWidth = info.width;
                            videoHeight = info.high;
                            auditUrl = info.audit_url;
                            videoUrl = info.video_url;
                            // If the view is not attached yet, the values stay stored and
                            // attachView starts the preview later.
                            if (rootView != null && !prepared) {
                                initViews();
                            } else {
                                Logger.debug("没有初始化========>");
                            }
                        }
                    }
                }
            });
        }
    }

    private void setCoverAspectRatio(int videoWidth, int videoHeight) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        this.coverView.setLayoutParams(layoutParams);
        // Float division, so 720x1280 gives 0.5625. Callers pass this only positive sizes.
        float ratio = (videoWidth * 1.0f) / videoHeight;
        coverView.setAspectRatio(ratio);
    }


    public void playVideo(String url) {
        // Does nothing until setupPlayer has run and while the preview is released.
        if (this.playerView == null || !prepared) {
            return;
        }
        int width = videoWidth;
        int height = videoHeight;
        if (height > 0 && width > 0) {
            float ratio = getAspectRatio(width, height);
            // Resize mode 4 is used for portrait-band ratios. Mode 1 is used for every other ratio
            // and for unknown sizes.
            if (isPortraitRatio(ratio)) {
                this.playerView.setResizeMode(4);
            } else {
                this.playerView.setResizeMode(1);
            }
        } else {
            this.playerView.setResizeMode(1);
        }
        this.playerView.setPlayer(player.getPlayer(), 0);
        this.playerView.setVideoSize(width, height, 0, 1f);
        this.player.prepare(Uri.parse(url));
        // The preview is muted and loops until released.
        this.player.setVolume(0f, 0F);
        this.player.setLooping(true);
        this.player.preparePlayer();
    }

    @Override
    public void onEngineSetup() {
        Logger.debug("onSetupEngine====>");
    }

    @Override
    public void onEngineReleased() {

    }

    @Override
    public void onUserJoined(long uid) {
        // Either a join or a first remote frame ends the preview; releasePlayer ignores whichever
        // of the two comes second.
        userJoined = true;
        releasePlayer();
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFirstFrame(long uid, int width, int height) {
        userJoined = true;
        releasePlayer();
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Unregisters, stops the preview and drops the listener, so no further state changes reach
        // the fragment.
        VideoCallManager.getInstance().removeCallListener(this);
        releasePlayer();
        coverListener = null;
    }

    protected void releasePlayer() {
        // Runs once per preview, because prepared is cleared first. The listener is told false
        // before the player is torn down.
        if (prepared) {
            prepared = false;
            if (coverListener != null) {
                coverListener.onCoverStateChanged(false);
            }
            // The render view is released first, then the player, and the player is then returned
            // to the pool.
            if (playerView != null) {
                playerView.releaseRenderView();
                player.release(false);
                ExoPlayerPool.getInstance().releasePlayer(player);
            }
        }
    }

    public void onFragmentDetached() {

    }

    private boolean isPortraitRatio(float ratio) {
        // Two bands count as portrait: 0.52 to 0.59 and 0.46 to 0.48, both inclusive. A 1080x1920
        // video at 0.56 matches, while 0.5 falls between the bands and 1.0 falls outside both.
        if ((ratio <= 0.59f && ratio >= 0.52f)) {
            return true;
        }
        return ratio <= 0.48f && ratio >= 0.46f;
    }
}
