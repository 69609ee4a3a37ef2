/*
 * Records a spoken signature of up to 60 seconds, lets the user replay, discard or confirm it, and
 * uploads a confirmed clip of at least 5 seconds. A press on the record view asks for microphone
 * and storage permissions, then starts the shared RecordController, whose callbacks fill filePath
 * and recordDuration; those two fields, reset together by resetRecordState, drive playback,
 * deletion, upload and canExit. Confirming first sends the file through MediaUploader, then posts
 * the returned media URL with duration, MD5 and size to the server and updates the cached user on
 * success. Slogans from the activity-scoped BasicInfoViewModel cycle as reading prompts.
 */
package com.calvevik.date.main.me;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.base.click.FileProviderUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.SloganBean;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.dynamic.c.MediaUploader;
import com.calvevik.date.main.dynamic.c.ModelCallback;
import com.calvevik.date.main.dynamic.view.CallSettingVoiceView;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.viewmodel.BasicInfoViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.utils.PermissionRequester;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef;
import com.calvevik.date.utils.FileUtils;
import com.vellarex.audio.config.FpsConfig;
import com.vellarex.audio.player.PlayerCallback;
import com.vellarex.audio.player.controller.AudioPlayer;
import com.vellarex.audio.recorder.RecordController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordVoiceSignFragment extends BaseDataFragment {

    private TextView statusTv;
    private TextView switchContentTv;
    private TextView contentTv;
    private TextView callTimeTv;
    private ImageView confirmVoiceIv, deleteVoiceIv;
    private CallSettingVoiceView callSettingView;
    /**
     * Absolute path of the file the recorder is writing, set when recording starts; playback,
     * upload and deletion all read it, and resetRecordState clears it.
     */
    private volatile String filePath;
    /**
     * Length of the kept clip in milliseconds, or -1 while there is none; the confirm button
     * requires at least 5000 and onRecordStop compares it with the 60000 limit.
     */
    private long recordDuration;
    private BasicInfoViewModel basicInfoViewModel;
    private List<SloganBean> slogans;
    /**
     * Index of the slogan to show next; it wraps to 0 once it passes the end of the list.
     */
    private int sloganIndex;
    private AudioPlayer audioPlayer;
    /**
     * Stays false from each play request until the player reports it is playing, so progress
     * events from before that are ignored.
     */
    private boolean playbackStarted = false;
    /**
     * Path already loaded into the player; while set, a play request resumes instead of reloading,
     * and stopPlayback clears it so the next play loads afresh.
     */
    private String playedFilePath;
    /**
     * Set only when an upload begins. canExit treats null as nothing having been uploaded.
     */
    private AudioInfo audioInfo;
    /**
     * Created on the first confirm and reused for later uploads; destroyed in onDestroyView.
     */
    private MediaUploader voiceUploader;

    public static RecordVoiceSignFragment newInstance() {
        Bundle args = new Bundle();
        RecordVoiceSignFragment fragment = new RecordVoiceSignFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(parent, com.calvevik.date.R.layout.fragment_record_voice_sign);
    }

    @Override
    protected void onContentReady() {
        // A clickable root consumes touches so they do not fall through to views beneath this
        // fragment.
        rootView.setClickable(true);
        switchContentTv = (TextView) findView(com.calvevik.date.R.id.switch_content_tv);
        contentTv = (TextView) findView(com.calvevik.date.R.id.content_tv);
        statusTv = (TextView) findView(com.calvevik.date.R.id.tv_frag_call_status);
        confirmVoiceIv = (ImageView) findView(com.calvevik.date.R.id.iv_frag_confirm_voice);
        deleteVoiceIv = (ImageView) findView(com.calvevik.date.R.id.iv_frag_delete_voice);
        callSettingView = (CallSettingVoiceView) findView(com.calvevik.date.R.id.call_setting_view);
        callTimeTv = (TextView) findView(com.calvevik.date.R.id.tv_frag_call_time);
        // This 60000 ms limit matches the check in onRecordStop.
        callSettingView.setMaxRecordTime(60000L);
    }

    @Override
    protected void initData() {
        //获取个性签名话术
        basicInfoViewModel = ViewModelProviders.of(requireActivity()).get(BasicInfoViewModel.class);
        observeSlogans();

        deleteVoiceIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Deleting is ignored while the recorder is still writing the file.
                if (RecordController.getInstance().isRecording()) return;
                discardRecording();
            }
        });

        switchContentTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The prompt stays fixed while recording so the text being read does not change.
                if (callSettingView.isRecording()) return;
                showNextSlogan();
            }
        });

        confirmVoiceIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // recordDuration is -1 when nothing was recorded, so that case also discards; a
                // 4200 ms clip is rejected and deleted, a 5000 ms one is uploaded.
                if (recordDuration < 5000L) {
                    ToastUtils.show(getString(com.calvevik.date.R.string.voice_sign_recording_time_text, 5));
                    discardRecording();
                } else {
                    uploadRecording();
                }
            }
        });

        registerRecordCallback();

        callSettingView.setCallback(new CallSettingVoiceView.VoiceRecordListener() {
            @Override
            public void onRecordStart() {
                // Recording only starts after permissions are granted, in
                // requestRecordPermissions.
                requestRecordPermissions();
            }

            @Override
            public void onRecordStop(boolean cancel) {
                // On cancel the recorder is left alone unless the clip already reached the 60 s
                // limit, in which case the view is moved to its finished state; a normal stop
                // calls stopRecording(false), unlike the stopRecording(true) used when the press
                // ends before recording begins.
                if (cancel) {
                    if (recordDuration >= 60000L)
                        callSettingView.onRecordFinished();
                } else
                    RecordController.getInstance().stopRecording(false);
                // In every branch the view returns to idle afterwards.
                callSettingView.resetToIdle();
            }

            @Override
            public void onCountdownTick(long timeMs) {

                Logger.debug("updateRecordTime==>" + timeMs);
                updateRecordTime(timeMs);
            }

            @Override
            public void onPlayToggled(boolean play) {
                Logger.debug("playAudio==>" + play + ": file=" + filePath + "; =" + recordDuration);
                // Starts or pauses playback, then sets the hint to what the next tap will do.
                togglePlayback(play);
                if (play)
                    statusTv.setText(getString(com.calvevik.date.R.string.dynamic_click_to_pause));
                else
                    statusTv.setText(getString(com.calvevik.date.R.string.dynamic_click_to_play));

            }

            @Override
            public void onPermissionDenied() {
                // A denial re-runs the start path, so the permission request is made again and a
                // further denial shows the settings tips.
                onRecordStart();
            }
        });
    }

    private void uploadRecording() {
        // Playback is paused and its loaded path dropped before the clip is sent.
        stopPlayback();
        // Snapshotting path and duration here means the later server post uses the values from the
        // moment of confirming; it also keeps canExit false from now on.
        audioInfo = new AudioInfo(filePath, recordDuration);
        showLoading(false);
        if (voiceUploader == null) {

            voiceUploader = new MediaUploader(requireContext(), new ModelCallback() {
                @Override
                public void onCallback(int type, Object result) {
                    // Results arriving after the activity is gone are dropped.
                    if (isActivityUnavailable()) return;
                    // type 2 carries the finished upload result
                    if (type == 2) {
                        uploadVoiceSign(((TXUGCPublishTypeDef.TXMediaPublishResult) result).mediaURL);
                    } else dismissLoading();
                }
            });
        }
        voiceUploader.uploadVoice(filePath);


    }

    private void uploadVoiceSign(final String voice) {
        // Without a local file there is nothing to hash or measure, so no request is sent.
        if (TextUtils.isEmpty(audioInfo.getAudioFilePath())) {

            return;
        }

        HttpParams params = new HttpParams();
        params.put("access_token", UserSession.getInstance().getAccessToken());
        params.put("content", voice);
        params.put("dur", String.valueOf(audioInfo.getDuration()));
        // MD5 and size describe the local file, while content carries the URL returned by the
        // uploader.
        params.put("md5", FileUtils.getFileMd5(audioInfo.getAudioFilePath()));
        params.put("ext", "aac");
        params.put("size", String.valueOf(audioInfo.getAudioLength()));
        LiveData<LiveDataRespData<CommonBean>> data = ((LiveDataRequest) HttpClient.post(ApiUrls.apiUrl(ApiUrls.greetRecordingPath)).params(params)).requestLiveData(CommonBean.class, true);
        if (data != null) {
            // Observed with this fragment as lifecycle owner, so the result is not delivered once
            // the fragment is destroyed.
            data.observe(this, new Observer<LiveDataRespData<CommonBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CommonBean> commRespData) {
                    dismissLoading();
                    if (commRespData.success) {
                        // On success the cached user's voice signature is rewritten in place,
                        // creating the VoiceSign and AudioExt objects when absent, so later reads
                        // of UserSession return the new clip with status 0, isChange true and the
                        // current time.
                        UserInfo userInfo = UserSession.getInstance().getUser();
                        if (userInfo != null) {
                            UserInfo.VoiceSign me = userInfo.recording;
                            if (me == null) {
                                me = new UserInfo.VoiceSign();
                                userInfo.recording = me;
                            }
                            me.content = voice;
                            me.status = 0;
                            me.isChange = true;
                            me.ctime = System.currentTimeMillis();
                            me.user_id = userInfo.getId();
                            UserInfo.AudioExt audioExt = me.getAudioInfo();
                            if (audioExt == null) {
                                audioExt = new UserInfo.AudioExt();
                            }
                            audioExt.dur = audioInfo.getDuration();
                            audioExt.size = audioInfo.getAudioLength();
                            audioExt.ext = "aac";
                            me.ext = audioExt;
                        }
                        ToastUtils.show(getString(R.string.upload_voice_sign_success));
                        basicInfoViewModel.setSys(0);

                    } else {
                        // On failure the exception message from the response is shown as is.
                        ToastUtils.show(commRespData.mException.getMessage());

                    }
                }
            });
        }


    }

    private void togglePlayback(boolean play) {
        // The player is created once and reused; onDestroyView releases it.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(requireContext().getApplicationContext());
            audioPlayer.setCallback(new PlayerCallback() {
                @Override
                public void onReady() {
                }

                @Override
                public void onPlaying() {
                    Logger.debug("onPlayStart===>");
                    playbackStarted = true;
                }

                @Override
                public void onEnded() {
                    Logger.debug("onPlayComplete===>");
                    callSettingView.setPlayStatus(false);
                    statusTv.setText(getString(R.string.dynamic_click_to_play));
                    // When playback ends the timer shows the full clip length again, e.g. 12000 ms
                    // becomes 12.
                    updateRecordTime(recordDuration / 1000);

                }

                @Override
                public void onProgress(long total, String totalFormat, long fraction, String fractionFormat) {
                    Logger.debug("onPlayPositionChange===> duration=" + total +
                            "; =" + totalFormat + ": position=" + fraction + "; " + fractionFormat);

                    if (!playbackStarted)
                        return;
                    // Both zero means the player has no position yet.
                    if (total == 0 && fraction == 0)
                        return;
                    // Shows remaining whole seconds, with the extra 100 rounding up values just
                    // under a second boundary: total 12000 and position 3050 give 9050, shown as
                    // 9, where 8950 alone would give 8.
                    updateRecordTime((total + 100 - fraction) / 1000);
                }
            });
        }
        if (play) {
            // Read once so the empty check and the load use the same value even if a recorder
            // callback replaces filePath meanwhile.
            final String prepare = filePath;
            if (TextUtils.isEmpty(prepare))
                return;
            playbackStarted = false;

            // The first play since stopPlayback cleared playedFilePath loads the file as a
            // FileProviderUtils URI; later plays resume the already loaded clip.
            if (TextUtils.isEmpty(playedFilePath)) {
                playedFilePath = prepare;
                audioPlayer.load(FileProviderUtils.getFileUri(requireContext().getApplicationContext(),
                        new File(prepare)), true);
            } else {
                audioPlayer.play();
            }
        } else {
            audioPlayer.pause();
        }

    }

    private void observeSlogans() {
        // Only a successful, non-empty list replaces the slogans and shows one; an empty or failed
        // response leaves the prompt as it was.
        basicInfoViewModel.loadSlogans(1, false, 1, 50).observe(this, new Observer<CommRespData<List<SloganBean>>>() {
            @Override
            public void onChanged(CommRespData<List<SloganBean>> data) {
                if (data.success) {
                    List<SloganBean> temp = data.mData;
                    if (temp != null && temp.size() > 0) {
                        slogans = temp;
                        showNextSlogan();
                    }
                }
            }
        });
    }

    private void showNextSlogan() {
        if (slogans != null) {
            // Wraps around: with 3 slogans, successive calls show 0, 1, 2, then 0 again.
            if (sloganIndex >= slogans.size())
                sloganIndex = 0;
            SloganBean sloganBean = slogans.get(sloganIndex);
            contentTv.setText(sloganBean.slogan);
            sloganIndex++;
        }
    }

    /**
     * Formats the value into dynamic_voice_second; the playback and recorder callers divide
     * milliseconds by 1000 first.
     */
    private void updateRecordTime(long timeMs) {
        Logger.debug("setTime" + (timeMs));
        callTimeTv.setText(getString(com.calvevik.date.R.string.dynamic_voice_second, timeMs));
    }

    private void resetRecordState() {
        // -1 and null mark "no recording". canExit and deleteRecordFile depend on these
        // values.
        recordDuration = -1;
        filePath = null;
    }

    private void registerRecordCallback() {
        RecordController.getInstance().setCallback(new RecordController.RecordCallback() {
            @Override
            public void onReady() {
                Logger.debug("onRecordReady===");
                // Each new recording starts from the empty state.
                resetRecordState();
            }

            @Override
            public void onStart(File file, int maxDuration) {
                Logger.debug("onRecordStart===" + file.getAbsolutePath() + "; ==" + maxDuration +
                        ": cancel=" + callSettingView.isReleased());
                // If the press was already released by the time the recorder starts, recording is
                // stopped with true and the view is left untouched.
                if (callSettingView.isReleased()) {
                    RecordController.getInstance().stopRecording(true);
                    return;
                }
                callSettingView.beginRecording();
                statusTv.setText(getString(com.calvevik.date.R.string.dynamic_recording_voice));
                // The path stored here is what play, upload and delete act on.
                RecordVoiceSignFragment.this.filePath = file.getAbsolutePath();
                Logger.debug("onRecordStart===" + file.getAbsolutePath() + "; ==" + maxDuration);
            }

            @Override
            public void onFail() {
                // On failure the state is emptied and the press released.
                resetRecordState();
                Logger.debug("onRecordFail===");
                callSettingView.releasePress(true);

            }

            @Override
            public void onCancel() {
                resetRecordState();
                Logger.debug("onRecordCancel===");

            }

            @Override
            public void onSuccess(File file, long audioLength, int maxDuration) {
                Logger.debug("onRecordSuccess===" + file.getAbsolutePath() + "; audioLength==" + audioLength);
                // Duration comes from the recorder rather than from the on-screen countdown.
                recordDuration = audioLength;
                callSettingView.onRecordFinished();
                updateRecordTime(audioLength / 1000);
                showRecordActions();
                statusTv.setText(getString(com.calvevik.date.R.string.dynamic_click_to_play));
            }

            @Override
            public void onMaxDuration(int maxDuration) {
                Logger.debug("onRecordReachedMaxTime==" + "=" + maxDuration);
                updateRecordTime(maxDuration / 1000);
                // At the limit the duration is the limit itself, e.g. 60000, which passes the 5000
                // check on confirm.
                recordDuration = maxDuration;
                callSettingView.releasePress(true);
                showRecordActions();
            }


        });
    }

    private void showRecordActions() {
        deleteVoiceIv.setVisibility(View.VISIBLE);
        confirmVoiceIv.setVisibility(View.VISIBLE);
    }

    private void hideRecordActions() {
        deleteVoiceIv.setVisibility(View.GONE);
        confirmVoiceIv.setVisibility(View.GONE);
    }

    private void discardRecording() {
        // Order matters: the file is queued for deletion while filePath still holds it, and
        // resetView then clears the path.
        stopPlayback();
        deleteRecordFile();
        resetView();
    }

    private void deleteRecordFile() {
        if (!TextUtils.isEmpty(filePath)) {
            // Copied so the worker thread deletes this file even though filePath is reset right
            // afterwards.
            final String delete = filePath;
            TaskExecutor.getInstance().getWorkExecutor().execute(() -> deleteFile(delete));
        }
    }

    private static void deleteFile(String path) {
        // The result of delete is not checked, so a missing file is not reported.
        new File(path).delete();
    }

    private void stopPlayback() {
        // Clearing the loaded path makes the next play reload from filePath.
        playedFilePath = null;
        if (audioPlayer != null && audioPlayer.isPlaying())
            audioPlayer.pause();
    }

    private void resetView() {
        playbackStarted = false;
        callSettingView.clearRecording();
        statusTv.setText(getString(com.calvevik.date.R.string.dynamic_click_to_record_voice));
        updateRecordTime(0);
        hideRecordActions();
        resetRecordState();
    }

    private void requestRecordPermissions() {

        List<String> permissions = new ArrayList<>(3);
        // Both permissions must be granted before the recorder is prepared.
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        getDisposables().add(PermissionRequester.requestPermissions(permissions, this, new PermissionRequester.PermissionCallback() {
            @Override
            public void onAllGranted() {
                FpsConfig.Builder builder = new FpsConfig.Builder().setFps(60);
                // The shared recorder is prepared with the application context and a 60 fps config
                // each time permissions pass, then started.
                RecordController.getInstance().prepare(MainApplication.getInstance(), builder.build());
                RecordController.getInstance().startRecording();
            }

            @Override
            public void onDenied(List<String> deniedList) {
                final ArrayList<String> permissions = new ArrayList<>(deniedList.size());
                for (String name : deniedList) {
                    // Denied permissions are turned into display names for the tips dialog.
                    final String transfer = PermissionSettingsUtils.getPermissionName(name);
                    permissions.add(transfer);
                }
                deniedList.clear();
                PermissionSettingsUtils.showPermissionTips(requireActivity(), permissions);
            }
        }));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callSettingView != null) {
            if (callSettingView.isRecording()) {
                // Pausing while recording forwards a tap to the record view, so leaving the screen
                // is handled like the user tapping it.
                callSettingView.handleTap();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The press is released and uploads stopped before the player and the shared recorder are
        // released.
        if (callSettingView != null) {
            callSettingView.releasePress(false);
        }
        if (voiceUploader != null) {
            voiceUploader.onDestroy();
        }
        super.onDestroyView();
        releasePlayer();
        // RecordController is a singleton whose callback this fragment set, so it is released
        // together with this view.
        RecordController.getInstance().release();

    }

    private void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        // The local clip is deleted whenever the player is released, including after a successful
        // upload.
        deleteRecordFile();
    }

    public boolean canExit() {
        // For example a kept 9000 ms clip makes this false, while a discarded one (duration -1)
        // allows exit unless an upload was started.
        return !RecordController.getInstance().isRecording()
                && audioInfo == null && recordDuration <= 0;
    }

}
