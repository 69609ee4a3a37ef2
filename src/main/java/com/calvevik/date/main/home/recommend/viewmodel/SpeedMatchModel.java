/*
 * Runs a speed-match section: an SVGA animation whose avatar slots show online users' photos, a
 * bundled audio clip, and a danmaku strip of recent match records. bindViews wires the danmaku
 * view and starts decoding the SVGA asset. When decoding completes, fetchOnlineUser loads avatars,
 * starts the animation once and plays the audio. A main-thread Handler drives two polls: message 1
 * refetches online users 20 s after each round, and message 2 fetches match records. startPlayback
 * and stopPlayback toggle the shared active flag that the async callbacks consult, and the
 * lifecycle overrides pause, resume and tear down the same handler and views.
 */
package com.calvevik.date.main.home.recommend.viewmodel;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.callback.AnimationCallback;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.MatchBean;
import com.calvevik.date.main.bean.MatchOnlineUser;
import com.calvevik.date.main.bean.MatchRecordList;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.model.LiveDataRespData;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.xujiaji.dmlib2.callback.OnDMAddListener;
import com.xujiaji.dmlib2.widget.DMSurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

public class SpeedMatchModel extends BaseLifecycleImpl {

    private DMSurfaceView danmuView;
    private com.opensource.svgaplayer.SVGAImageView svgaView;
    /**
     * Decoded animation, kept so handler message 1 can refetch avatars for it; null until decoding
     * succeeds.
     */
    private SVGAVideoEntity svgaEntity;
    /**
     * Created on the first non-empty avatar list and reused, so later fetches overwrite the
     * Avatar1, Avatar2… slots in place.
     */
    private SVGADynamicEntity dynamicEntity;
    // 默认开启弹幕
    private boolean timerEnabled = true;

    private final Fragment fragment;
    private final Context appContext;
    /**
     * Sent with both requests as the mediaType parameter.
     */
    private final int mediaType;

    /**
     * Main-looper handler: what 1 refreshes avatars and what 2 fetches match records; both are
     * removed when paused or destroyed.
     */
    private final Handler handler;
    /**
     * Set by startPlayback and cleared by stopPlayback; decides whether the animation loops, the
     * copied audio loads and records are shown.
     */
    private boolean active;
    /**
     * Becomes true once the first drawable is installed and started; later avatar fetches then
     * only reschedule instead of rebuilding the drawable.
     */
    private boolean svgaInited;

    public SpeedMatchModel(Fragment fragment, int mediaType) {
        this.fragment = fragment;
        // The application context outlives the fragment, so the background copy and audio load can
        // still use it after the view is gone.
        this.appContext = fragment.requireContext().getApplicationContext();
        this.mediaType = mediaType;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 does nothing until the SVGA has been decoded.
                if (msg.what == 1) {
                    if (svgaEntity != null) {
                        fetchOnlineUser(svgaEntity);
                    }
                } else if (msg.what == 2) {
                    // timerEnabled is checked again here because it may have changed after the
                    // message was queued.
                    if (timerEnabled) {
                        fetchMatchRecords();
                    }
                }
            }
        };
    }

    /**
     * Plays a cached copy of the bundled clip from the app's external movies directory. If the
     * copy is missing, a worker thread copies the asset there, and the main thread loads it only
     * if playback is still active and the animation is initialised.
     */
    private void playAudio() {
        String audioPath = getAudioPath(appContext);
        File file = new File(audioPath);
        if (file.exists()) {
            Logger.debug("playAudio 文件存在");
            LiveFloatingManager.getInstance().getAudioPlayer().load(FileUriUtils.getUri(appContext, file), true);
        } else {
            Logger.debug("playAudio 文件不存在");
            TaskExecutor.getInstance().getWorkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    BufferedSource source = null;
                    try {
                        // openFd needs the asset stored uncompressed in the APK, otherwise it
                        // throws and the catch deletes the target file.
                        AssetFileDescriptor afd = MainApplication.getInstance().getAssets().openFd("speed_match_audio.mp3");
                        InputStream inputStream = afd.createInputStream();
                        source = Okio.buffer(Okio.source(inputStream));
                        boolean complete = PictureFileUtils.bufferCopy(source, file);
                        if (complete) {
                            Logger.debug("playAudio 文件复制完成======>");
                            TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (active && svgaInited) {
                                        LiveFloatingManager.getInstance().getAudioPlayer().load(FileUriUtils.getUri(appContext, file), true);
                                    }
                                }
                            });
                        } else {
                            // A failed or partial copy is deleted so the next call does not take
                            // it for a complete file.
                            file.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                    } finally {
                        // source wraps the asset stream, so closing it also closes that stream.
                        if (source != null) {
                            try {
                                source.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });
        }
    }

    private String getAudioPath(Context context) {
        return getAudioDir(context) + File.separator + "dt_m_audio.mp3";
    }

    private String getAudioDir(Context context) {
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Without external storage the directory is empty, so the audio path becomes just the
        // separator plus the file name.
        return externalFilesDir == null ? "" : externalFilesDir.getPath();
    }

    /**
     * The audio player is shared through LiveFloatingManager, so this stops whatever that player
     * is playing.
     */
    private void stopAudio() {
        if (LiveFloatingManager.getInstance().getAudioPlayer().isPlaying()) {
            LiveFloatingManager.getInstance().getAudioPlayer().stop();
        }
    }

    public void bindViews(View view) {
        danmuView = (DMSurfaceView) findView(view, R.id.danmu_layout);
        danmuView.setOnDMAddListener(new OnDMAddListener() {
            @Override
            public void added(com.xujiaji.dmlib2.entity.DM dm) {
            }

            // Once the whole danmaku batch has been added, the next record fetch is queued one
            // second later.
            @Override
            public void addedAll() {
                Logger.debug("addedAll==========>" + timerEnabled);
                scheduleRecordFetch(false);
            }
        });
        setupSvga((FrameLayout) findView(view, R.id.speed_match_fl));
    }

    /**
     * Replaces any pending message 2 so at most one fetch is queued: delay true waits 10 s and
     * false waits 1 s; nothing is queued while timerEnabled is false.
     */
    private void scheduleRecordFetch(boolean delay) {
        if (timerEnabled) {
            handler.removeMessages(2);
            long timer;
            if (delay) {
                timer = 10000;
            } else {
                timer = 1000;
            }
            handler.sendEmptyMessageDelayed(2, timer);
        }
    }

    private void setupSvga(ViewGroup viewGroup) {
        svgaView = new com.opensource.svgaplayer.SVGAImageView(requireHostActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        svgaView.setLayoutParams(layoutParams);
        // Plays one loop per start; onFinished restarts it while active, and keeping the last
        // frame avoids a blank view between loops.
        svgaView.setLoops(1);
        svgaView.setClearsAfterStop(false);
        svgaView.setCallback(new AnimationCallback() {
            @Override
            public void onFinished() {
                if (active) {
                    svgaView.startAnimation();
                } else {
                    // When inactive the loop ends and the pending avatar refresh is cancelled.
                    handler.removeMessages(1);
                }
            }
        });
        svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewGroup.addView(svgaView);

        // 先加载svga，完成后再拉取在线用户头像
        SVGAParser parser = SVGAParser.Companion.shareParser();
        // Decoding is asynchronous and fetchOnlineUser runs only on success, so a decoding error
        // leaves svgaEntity null and message 1 does nothing.
        parser.decodeFromAssets("speed_match_no_audio.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                svgaEntity = svgaVideoEntity;
                Logger.debug("setupSvga onComplete===>");
                fetchOnlineUser(svgaVideoEntity);
            }

            @Override
            public void onError() {
                Logger.debug("setupSvga onError===>");
            }
        });
    }

    /**
     * Each successful response with a non-empty list rebinds the avatars, then branches on state.
     * Inactive and initialised stops there. Active and initialised queues the next refresh in 20
     * s. Not yet initialised builds the drawable, starts the animation and audio, then queues the
     * refresh.
     */
    private void fetchOnlineUser(final SVGAVideoEntity svgaVideoEntity) {
        Logger.debug("fetchOnlineUser===>");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.anchorUrl(ApiUrls.userMatchOnlineUsersPath))
                .addParam("mediaType", String.valueOf(mediaType))
                .addParam("access_token", UserSession.getInstance().getAccessToken());
        LiveData<LiveDataRespData<MatchOnlineUser>> liveData = request.asLiveData(MatchOnlineUser.class, true);
        if (liveData != null) {
            liveData.observe(fragment, new Observer<LiveDataRespData<MatchOnlineUser>>() {
                @Override
                public void onChanged(LiveDataRespData<MatchOnlineUser> respData) {
                    if (respData.success) {
                        MatchOnlineUser matchOnlineUser = respData.mData;
                        if (matchOnlineUser != null && matchOnlineUser.list != null && matchOnlineUser.list.size() > 0) {

                            List<String> onlineUsers = matchOnlineUser.list;
                            if (dynamicEntity == null) {
                                dynamicEntity = new SVGADynamicEntity();
                            }
                            for (int i = 0; i < onlineUsers.size(); i++) {
                                String avatar = onlineUsers.get(i);
                                // Each URL gets an image-processing query asking for a circular
                                // PNG crop with radius 400.
                                String string = avatar + "?x-oss-process=image/circle,r_400/format,png";// 转成圆形图
                                // Keys are 1-based, so the third avatar fills slot Avatar3.
                                bindAvatar(dynamicEntity, string, "Avatar" + (i + 1));
                            }

                            Logger.debug("fetchOnlineUser===>" + active + ": isSvgaInit=" + svgaInited);
                            if (!active && svgaInited) {
                                return;
                            }
                            if (active && svgaInited) {
                                handler.sendEmptyMessageDelayed(1, 20000);
                                return;
                            }
                            // The first-time path runs whatever active is; it sets svgaInited so
                            // later responses take the reschedule branches above.
                            Drawable drawable = new SVGADrawable(svgaVideoEntity, dynamicEntity);
                            svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            svgaView.setImageDrawable(drawable);
                            svgaView.startAnimation();
                            svgaInited = true;
                            playAudio();
                            handler.sendEmptyMessageDelayed(1, 20000);
                        }
                    }
                }
            });
        }

    }

    private void bindAvatar(SVGADynamicEntity svgaDynamicEntity, String url, String key) {
        svgaDynamicEntity.setDynamicImage(url, key);
    }

    /**
     * Also reached through handler message 2. Responses after stopPlayback are dropped. A
     * successful non-null body queues the next fetch 10 s later even when its list is empty. A
     * failed response or null body queues nothing here.
     */
    public void fetchMatchRecords() {
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.anchorUrl(ApiUrls.userMatchInviteRecordPath))
                .addParam("mediaType", String.valueOf(mediaType))
                .addParam("access_token", UserSession.getInstance().getAccessToken());
        LiveData<LiveDataRespData<MatchRecordList>> liveData = request.asLiveData(MatchRecordList.class, true);
        if (liveData != null) {
            liveData.observe(fragment, new Observer<LiveDataRespData<MatchRecordList>>() {
                @Override
                public void onChanged(LiveDataRespData<MatchRecordList> listLiveDataRespData) {
                    if (!active) {
                        return;
                    }
                    if (listLiveDataRespData.success) {
                        MatchRecordList matchRecordList = listLiveDataRespData.mData;
                        if (matchRecordList != null) {
                            List<MatchBean> matchRecords = matchRecordList.list;
                            if (matchRecords != null && matchRecords.size() > 0) {
                                showMatchRecords(matchRecords);
                            }
                            // 延迟10s在切换
                            scheduleRecordFetch(true);
                        }
                    }
                }
            });
        }
    }

    public void showMatchRecords(List<MatchBean> matchRecords) {
        // The loop stops adding as soon as active turns false; each record becomes an inflated
        // TextView formatted with both names and queued on the danmaku controller.
        for (int i = 0, len = matchRecords.size(); i < len && active; i++) {
            MatchBean matchBean = matchRecords.get(i);
            TextView textView = (TextView) LayoutInflater.from(requireHostActivity()).inflate(R.layout.item_danmu_speed_match_layout, null);
            textView.setText(requireHostActivity().getString(R.string.match_record_info, matchBean.name, matchBean.toName));
            danmuView.getController().add(textView);
        }
    }

    /**
     * Sets active first so callbacks started here see it; when the animation already exists, it
     * replays audio, restarts an idle animation and resets the 20 s avatar refresh.
     */
    public void startPlayback() {
        active = true;
        resumeDanmu();
        if (svgaInited && svgaView != null) {
            // 播放语音
            playAudio();
            if (!svgaView.isAnimating()) {
                svgaView.startAnimation();
            }
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 20000);
        }
    }

    /**
     * timerEnabled turns back on only when a controller exists.
     */
    private void resumeDanmu() {
        if (danmuView != null) {
            com.xujiaji.dmlib2.controller.Controller ctrl = danmuView.getController();
            if (ctrl != null) {
                timerEnabled = true;
                ctrl.resume();
            }
        }
    }

    /**
     * Does not stop the SVGA or cancel message 1 itself; clearing active makes onFinished cancel
     * the refresh when the current loop ends.
     */
    public void stopPlayback() {
        active = false;
        stopAudio();
        pauseDanmu();
    }

    private void pauseDanmu() {
        // Pending record fetches are removed before the flag flips, so no queued fetch survives a
        // pause.
        handler.removeMessages(2);
        if (danmuView != null) {
            com.xujiaji.dmlib2.controller.Controller ctrl = danmuView.getController();
            if (ctrl != null) {
                timerEnabled = false;
                ctrl.pause();
            }
        }
    }


    /**
     * requireActivity throws IllegalStateException when the fragment is detached, so view work
     * here must run while attached.
     */
    private FragmentActivity requireHostActivity() {
        return fragment.requireActivity();
    }

    /**
     * Resumes danmaku only if playback was started, and restarts an idle animation with a fresh 20
     * s avatar refresh.
     */
    @Override
    public void onResume() {
        if (active) {
            resumeDanmu();
        }
        if (svgaInited && svgaView != null && !svgaView.isAnimating() && active) {
            svgaView.startAnimation();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 20000);
        }
    }

    @Override
    public void onStop() {
    }

    /**
     * Pauses danmaku and, if animating, freezes the SVGA and cancels the avatar refresh; active is
     * left as is so onResume can restore both.
     */
    @Override
    public void onPause() {
        pauseDanmu();
        if (svgaView != null && svgaView.isAnimating()) {
            handler.removeMessages(1);
            svgaView.pauseAnimation();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(2);
        danmuView.setOnDMAddListener(null);
        handler.removeMessages(1);
        // removeCallbacksAndMessages(null) clears every queued message and runnable on this
        // handler before the danmaku controller is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (danmuView != null) {
            com.xujiaji.dmlib2.controller.Controller ctrl = danmuView.getController();
            if (ctrl != null) {
                ctrl.destroy();
            }
        }
    }
}
