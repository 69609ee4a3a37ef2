/*
 * Drives the voice and video match buttons of a fragment and their SVGA animations. A click, or an
 * Integer posted on the "start_speed_match_msg" bus, goes to startMatch. That runs the busy-call
 * check, a permission request, checkMatchNotice (profile checks for female users and a one-time
 * notice) and then requestMatch. The server reply either opens the speed-match screen or a
 * recharge dialog, or shows a toast, and most outcomes are reported to analytics. Both animations
 * are decoded in sequence, video then voice. The shared resumed flag, set by onResume and onPause,
 * decides whether a finished decode starts playing at once.
 */
package com.calvevik.date.main.viewmodel;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.FirstRechargeDialogFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.home.recommend.RecommendLikeHelper;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.SpeedMatchMsg;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.PermissionRequester;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.view.dialog.MatchNoticeDialogFragment;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.List;

public class RecommendMatchModel extends BaseLifecycleImpl {

    /**
     * The bus value 2 selects a video match and any other value a voice match.
     */
    private final Observer<Integer> speedMatchObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer i) {
            handleSpeedMatch(i);
        }

        private void handleSpeedMatch(Integer callType) {
            startMatch(callType == 2);
        }
    };

    private final Fragment fragment;

    private SVGAImageView videoSvgaView;
    private SVGAImageView voiceSvgaView;
    private boolean videoSvgaLoaded;
    private boolean voiceSvgaLoaded;
    private boolean resumed;

    public RecommendMatchModel(Fragment fragment) {
        this.fragment = fragment;
        // observeForever is not bound to a lifecycle, so the removeObserver call in onDestroy is
        // the only place this observer is detached.
        BusLiveDataManager.getInstance().<Integer>getLiveData("start_speed_match_msg").observeForever(speedMatchObserver);
    }

    /**
     * Must run before onResume and onPause can touch the animations, because both SVGA views are
     * assigned here.
     */
    public void bindViews(View parent) {
        ConstraintLayout voiceCL = (ConstraintLayout) findView(parent, R.id.voice_match_cl);
        ConstraintLayout videoCL = (ConstraintLayout) findView(parent, R.id.video_match_cl);
        voiceCL.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                startMatch(false);
            }
        });
        videoCL.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                startMatch(true);
            }
        });

        videoSvgaView = (SVGAImageView) findView(parent, R.id.re_video_svg_iv);
        voiceSvgaView = (SVGAImageView) findView(parent, R.id.re_voice_svg_iv);

        videoSvgaView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the decode starts only once even though
                // global layout fires repeatedly.
                videoSvgaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Posting with a zero delay pushes the decode past the current layout pass.
                videoSvgaView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadVideoSvga();
                    }
                }, 0);
            }
        });
    }

    private void loadVideoSvga() {
        SVGAParser parser = SVGAParser.Companion.shareParser();
        parser.decodeFromAssets("re_video_match.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoEntity) {
                videoSvgaView.setVideoItem(videoEntity);
                videoSvgaLoaded = true;
                // Whether playback starts now depends on resumed. If paused, onResume starts the
                // loaded animation later.
                Logger.debug("video loadSvgaSource ===>" + resumed);
                if (resumed) {
                    videoSvgaView.startAnimation();
                    if (voiceSvgaLoaded && !voiceSvgaView.isAnimating()) {
                        voiceSvgaView.startAnimation();
                    }
                }
                // Voice decoding is started only from here, so it always follows a successful
                // video decode and reuses the same shared parser.
                loadVoiceSvga(parser);
            }

            @Override
            public void onError() {

            }
        });
    }

    private void loadVoiceSvga(SVGAParser parser) {
        parser.decodeFromAssets("re_voice_match.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoEntity) {
                voiceSvgaView.setVideoItem(videoEntity);
                voiceSvgaLoaded = true;
                Logger.debug("voice loadSvgaSource ===>" + resumed);
                // Mirrors the video callback: it plays only while resumed and also starts the
                // video animation if that one is loaded but idle.
                if (resumed) {
                    voiceSvgaView.startAnimation();
                    if (videoSvgaLoaded && !videoSvgaView.isAnimating()) {
                        videoSvgaView.startAnimation();
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    private void startMatch(final boolean video) {
        // An ongoing call blocks matching: the user gets a toast and no permission prompt is
        // shown.
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.show(fragment.getString(R.string.calling_state));
            return;
        }
        // Voice needs two permissions and video needs three, because CAMERA is added only for
        // video.
        List<String> permissions = new ArrayList<>(2);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (video) {
            permissions.add(Manifest.permission.CAMERA);
        }
        // The subscription is added to disposables so that onDestroy can cancel a pending
        // permission request.
        disposables.add(PermissionRequester.requestPermissions(permissions, fragment, new PermissionRequester.PermissionCallback() {
            @Override
            public void onAllGranted() {
                Logger.debug("onPermissionGranted===>" + video);
                checkMatchNotice(video);
            }

            @Override
            public void onDenied(List<String> permissions) {
                // Converts each denied permission into a display name for the settings tip before
                // clearing the list it was given.
                ArrayList<String> permissionNames = new ArrayList<>(permissions.size());
                for (String permission : permissions) {
                    permissionNames.add(PermissionSettingsUtils.getPermissionName(permission));
                }
                permissions.clear();
                FragmentActivity activity = getHostActivity();
                PermissionSettingsUtils.showPermissionTips(activity, permissionNames);
            }
        }));
    }

    private void checkMatchNotice(final boolean video) {
        boolean canDo = true;
        UserInfo user = UserSession.getInstance().getUser();
        // With no logged-in user, the flow stops here without any message.
        if (user == null) {
            return;
        }
        if (user.isFemale()) {
            // For female users, both checks must pass. The && short-circuits, so the complete-info
            // check runs only when the real-person check succeeds.
            canDo = RecommendLikeHelper.checkRealPerson(fragment.getChildFragmentManager(), (Context) getHostActivity(), false)
                    && RecommendLikeHelper.checkCompleteInfo(fragment.getChildFragmentManager(), getHostActivity(), false);
        }
        if (canDo) {
            boolean matchInitiativeDue = AppSettings.getInstance().isMatchNoticeDue();
            // When the notice is due, the request waits for the dialog's action. The flag is
            // toggled there before requestMatch, so the dialog is not shown again until it becomes
            // due once more.
            if (matchInitiativeDue) {
                MatchNoticeDialogFragment noticeDialogFragment = MatchNoticeDialogFragment.newInstance();
                noticeDialogFragment.setListener(new BaseDialogFragment.ActionCallback() {
                    @Override
                    public void onAction() {
                        AppSettings.getInstance().toggleMatchNoticeDue();
                        requestMatch(video);
                    }
                });
                noticeDialogFragment.show(fragment.getChildFragmentManager(), "MatchNoticeDialogFragment");
            } else {
                requestMatch(video);
            }
        }
    }

    private void requestMatch(final boolean video) {
        // The mediaType parameter carries 2 for video and 1 for voice, the same coding used in
        // SpeedMatchMsg and reportMatch.
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.anchorUrl(ApiUrls.userMatchUserPath))
                .addParam("mediaType", String.valueOf(video ? 2 : 1)) // 1:语音 2:视频
                .addParam("access_token", UserSession.getInstance().getAccessToken());
        LiveData<LiveDataRespData<CommonBean>> liveData = request.requestLiveData(CommonBean.class, true);
        // When no LiveData is returned, nothing is observed and the match attempt ends silently.
        if (liveData != null) {
            // The fragment is the lifecycle owner, so the response is delivered only while the
            // fragment's lifecycle is active.
            liveData.observe(fragment, new Observer<LiveDataRespData<CommonBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CommonBean> respData) {
                    handleResponse(respData);
                }

                private void handleResponse(LiveDataRespData<CommonBean> respData) {
                    // A successful reply with a null body does nothing. Otherwise its expiredTime
                    // and matchId are copied into the SpeedMatchMsg that starts the match screen.
                    if (respData.success) {
                        CommonBean bean = respData.mData;
                        if (bean != null) {
                            SpeedMatchMsg matchMsg = new SpeedMatchMsg();
                            matchMsg.expiredTime = bean.expiredTime;
                            matchMsg.matchId = bean.matchId;
                            matchMsg.mediaType = video ? 2 : 1;
                            CommActivity.startSpeedMatch(getHostActivity(), matchMsg);
                            reportMatch(video ? 2 : 1, true, "");
                        }
                    } else if (respData.mException.getCode() == 600200) {
                        FirstRechargeDialogFragment rechargeDialogFragment =
                                FirstRechargeDialogFragment.newInstance(RecommendLikeHelper.getPageName(1000));
                        rechargeDialogFragment.show(fragment.getChildFragmentManager(), "FirstRechargeDialogFragment");
                    } else if (respData.mException.getCode() == 10007) {
                        NewRechargeDialogFragment rechargeDialogFragment =
                                NewRechargeDialogFragment.newInstance(12);
                        rechargeDialogFragment.show(fragment.getChildFragmentManager(), "NewRechargeDialogFragment");
                        reportMatch(video ? 2 : 1, false, "");
                    } else {
                        // Any other failure shows the server message as a toast and passes that
                        // message to reportMatch.
                        ToastUtils.show(respData.mException.getMessage());
                        reportMatch(video ? 2 : 1, true, respData.mException.getMessage());
                    }
                }
            });
        }
    }

    private void reportMatch(int mediaType, boolean success, String errorMessage) {
        UserInfo userInfo = UserSession.getInstance().getUser();
        // No analytics event is sent without a logged-in user.
        if (userInfo == null) {
            return;
        }
        AnalyticsTracker.trackClickMatch(userInfo.getId(), userInfo.getName(), userInfo.getSex(), mediaType, success, errorMessage);
    }

    private FragmentActivity getHostActivity() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so every
        // caller needs the fragment to be attached.
        return fragment.requireActivity();
    }

    @Override
    public void onResume() {
        resumed = true;
        // A null videoSvgaView means bindViews has not run. Both views are set in that call, so
        // voiceSvgaView is then non-null as well.
        if (videoSvgaView != null) {
            if (!videoSvgaView.isAnimating() && videoSvgaLoaded) {
                // Only loaded, idle animations are started, so a decode that is still pending is
                // left to its own completion callback.
                videoSvgaView.startAnimation();
            }
            if (!voiceSvgaView.isAnimating() && voiceSvgaLoaded) {
                voiceSvgaView.startAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        // Only animations that are running get paused, and resumed is cleared first so that a
        // decode finishing later does not start playback.
        if (videoSvgaView != null) {
            if (voiceSvgaView.isAnimating()) {
                voiceSvgaView.pauseAnimation();
            }
            if (videoSvgaView.isAnimating()) {
                videoSvgaView.pauseAnimation();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the bus observer and cancels pending permission subscriptions.
        BusLiveDataManager.getInstance().<Integer>getLiveData("start_speed_match_msg").removeObserver(speedMatchObserver);
        disposables.dispose();
    }

    @Override
    public void onStop() {

    }
}
