/*
 * Records a voice clip, plays it back and then either hands it on or throws it away. Pressing the
 * record view asks for microphone and storage permission, posts TaggedValue(5) on the default
 * EventBus, then prepares and starts the shared RecordController. The controller's callback fills
 * audioPath and audioLength and moves the view between its recording, recorded and playback
 * states. Playback uses an AudioPlayer that is built on first use, loads the file on the first
 * play and resumes on later plays; loadedPath tells these two cases apart. Confirm posts
 * TaggedValue(7) with an AudioInfo, cancel deletes the file and posts TaggedValue(6), and both
 * reset the screen.
 */
package com.calvevik.date.main.dynamic.publish;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvevik.base.click.FileProviderUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.dynamic.state.TaggedValue;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.dynamic.view.RecordVoiceView;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vellarex.audio.player.PlayerCallback;
import com.vellarex.audio.player.controller.AudioPlayer;
import com.vellarex.audio.recorder.RecordController;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class VoiceFragment extends Fragment {
    /**
     * Absolute path of the current recording, set in onStart and set to null by clearAudioState;
     * playback, deletion and confirm all read it.
     */
    private String audioPath;
    /**
     * Clip length in milliseconds, which is why display code divides it by 1000; -1 after
     * clearAudioState means there is no clip.
     */
    private long audioLength;
    /**
     * Created lazily on the first permission request, because requireActivity throws if the
     * fragment is not attached.
     */
    private RxPermissions permissionRequester;
    private TextView recordInfoText;
    private TextView recordStatusText;
    private RecordVoiceView recordVoiceView;
    private ImageView cancelBtn;
    private ImageView confirmBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        resetHint();
        // Must run after initViews, since the listeners it sets dereference recordVoiceView,
        // cancelBtn and confirmBtn.
        registerRecorderCallbacks();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }


    private void initViews(View view) {
        recordInfoText = findView(view, R.id.tv_record_time);
        recordStatusText = findView(view, R.id.tv_record_status);
        recordVoiceView = findView(view, R.id.record_view);
        cancelBtn = findView(view, R.id.iv_delete_voice);
        confirmBtn = findView(view, R.id.iv_confirm_voice);
    }

    private void resetHint() {
        recordStatusText.setText(getString(R.string.dynamic_click_to_record_voice));
    }

    private void registerRecorderCallbacks() {
        // Set on the shared singleton, so recorder events from anywhere update this fragment's
        // fields and views.
        RecordController.getInstance().setCallback(new RecordController.RecordCallback() {
            @Override
            public void onCancel() {
                clearAudioState();
                Logger.debug("onRecordCancel===");
            }

            @Override
            public void onReady() {
                Logger.debug("onRecordReady===");
                clearAudioState();
            }

            @Override
            public void onMaxDuration(int maxDuration) {
                //超过最大时长
                Logger.debug("onRecordReachedMaxTime===" + maxDuration);
                // maxDuration is in milliseconds; for example, 60000 shows 60 and is stored whole
                // as the clip length, and the cancel/confirm buttons appear as if recording had
                // finished normally.
                setTime(maxDuration / 1000);
                audioLength = maxDuration;
                recordVoiceView.releasePress(true);
                showOperateLayout();
            }

            @Override
            public void onFail() {
                clearAudioState();
                Logger.debug("onRecordFail===");
                recordVoiceView.releasePress(true);
            }

            @Override
            public void onStart(File file, int duration) {
                Logger.debug("onRecordStart===" + file.getAbsolutePath() + "; ==" + duration + ": cancel=" + recordVoiceView.isReleased());
                // If the user already released the record view before the recorder reported its
                // start, the recording is stopped at once instead of being shown as running.
                if (recordVoiceView.isReleased()) {
                    RecordController.getInstance().stopRecording(true);
                } else {
                    recordVoiceView.startRecording();
                    recordStatusText.setText(getString(R.string.dynamic_recording_voice));
                    audioPath = file.getAbsolutePath();
                    Logger.debug("onRecordStart===" + file.getAbsolutePath() + "; ==" + duration);
                }

            }

            @Override
            public void onSuccess(File file, long audioLength, int sampleRate) {
                Logger.debug("onRecordStart===" + file.getAbsolutePath() + "; audioLength==" + audioLength);
                // Qualified with VoiceFragment.this because the parameter of the same name shadows
                // the field.
                VoiceFragment.this.audioLength = audioLength;
                recordVoiceView.markRecorded();
                setTime(audioLength / 1000);
                showOperateLayout();
                recordStatusText.setText(getString(R.string.dynamic_click_to_play));

            }
        });


        recordVoiceView.setCallback(new RecordVoiceView.RecordVoiceCallback() {
            @Override
            public void onRecordStart() {
                requestPermission();
            }

            @Override
            public void onStopRecord(boolean isComplete) {
                if (isComplete) {
                    // A completed clip of at least 60000 ms (one minute) is marked recorded here;
                    // an incomplete stop cancels the recorder with stopRecording(false). In both
                    // cases the view then goes idle.
                    if (audioLength >= 1000 * 60) {
                        recordVoiceView.markRecorded();
                    }
                } else {
                    RecordController.getInstance().stopRecording(false);
                }

                recordVoiceView.goIdle();

            }

            @Override
            public void onTimeTick(long remain) {
                Logger.debug("updateRecordTime==>" + remain);
                // remain goes straight to setTime, while other callers first divide milliseconds
                // by 1000.
                setTime(remain);
            }

            @Override
            public void onPlayToggle(boolean play) {
                Logger.debug("playAudio==>" + play + ": file=" + audioPath + "; =" + audioLength);
                startPlayer(play);
                if (play) {
                    recordStatusText.setText(getString(R.string.dynamic_click_to_pause));
                } else {
                    recordStatusText.setText(getString(R.string.dynamic_click_to_play));
                }

            }
        });

        cancelBtn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                cancelRecord();
            }
        });

        confirmBtn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                confirm();
            }
        });
    }

    private void confirm() {
        stopPlayer();
        // The AudioInfo is built before resetRecord runs, because resetRecord clears audioPath and
        // audioLength. Playback is paused first so audio does not keep playing after the clip is
        // handed on.
        EventBus.getDefault().post(new TaggedValue(7, new AudioInfo(audioPath, audioLength)));
        resetRecord();
    }

    private void requestPermission() {
        if (permissionRequester == null)
            permissionRequester = new RxPermissions(requireActivity());
        // The subscriber gets false unless every requested permission is granted, and then only a
        // toast is shown.
        permissionRequester.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(aBoolean -> {
                    if (!aBoolean) {
                        ToastUtils.show(getString(R.string.permission_denied));
                        return;
                    }
                    // The start event is posted before the recorder is prepared and started.
                    EventBus.getDefault().post(new TaggedValue(5));
                    RecordController.getInstance().prepare(MainApplication.getInstance(), new com.vellarex.audio.config.FpsConfig.Builder().build());
                    RecordController.getInstance().startRecording();
                });
    }

    private void cancelRecord() {
        // The file is deleted before resetRecord, because resetRecord nulls audioPath, after which
        // deleteRecordFile would do nothing.
        stopPlayer();
        deleteRecordFile();
        resetRecord();
        EventBus.getDefault().post(new TaggedValue(6));
    }

    private void resetRecord() {
        isPlaying = false;
        recordVoiceView.reset();
        recordStatusText.setText(getString(R.string.dynamic_click_to_record_voice));
        setTime(0);
        hideOperateLayout();
        clearAudioState();
    }

    private void stopPlayer() {
        // Clearing loadedPath makes the next play reload the file from audioPath instead of
        // resuming the old one.
        loadedPath = null;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    private void setTime(long remain) {
        Logger.debug("setTime" + remain);
        // The value goes into a formatted string resource, so callers pass whole seconds or
        // whatever unit the resource shows.
        recordInfoText.setText(getString(R.string.dynamic_voice_second, remain));
    }

    private void deleteRecordFile() {
        if (!TextUtils.isEmpty(audioPath)) {
            // The path is copied to a local variable so the worker deletes this file even after
            // the field has been cleared on the main thread.
            String path = audioPath;
            TaskExecutor.getInstance().getWorkExecutor().execute(() -> deleteFile(path));
        }
    }

    private static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Set true only when the player reports onPlaying and cleared on each play request, so
     * progress ticks before real playback starts are ignored.
     */
    private boolean isPlaying = false;

    private void startPlayer(boolean play) {
        // The player and its callback are created once and reused for later toggles until
        // releasePlayer.
        if (player == null) {
            player = new AudioPlayer(requireContext().getApplicationContext());
            player.setCallback(new PlayerCallback() {
                @Override
                public void onReady() {
                }

                @Override
                public void onPlaying() {
                    Logger.debug("onPlayStart===>");
                    isPlaying = true;
                }

                @Override
                public void onProgress(long duration, String s, long position, String s1) {
                    Logger.debug("onPlayPositionChange===> duration=" + duration + "; =" + s + ": position=" + position + "; " + s1);
                    if (!isPlaying) {
                        return;
                    }
                    // A report of zero duration and zero position is skipped, so the shown time is
                    // not overwritten with 0.
                    if (duration==0&&position==0){
                        return;
                    }
                    // Shows the remaining seconds; for example, duration 12000 and position 4500
                    // give 7500 / 1000 = 7.
                    setTime((duration - position )/ 1000);
                }

                @Override
                public void onEnded() {
                    Logger.debug("onPlayComplete===>");
                    recordVoiceView.setPlayStatus(false);
                    recordStatusText.setText(getString(R.string.dynamic_click_to_play));
                    // When playback ends, the shown time goes back to the full clip length.
                    setTime(audioLength / 1000);
                }
            });
        }
        if (play) {
            isPlaying = false;
            // An empty loadedPath means nothing is loaded yet, so the file is loaded through a
            // FileProvider URI; otherwise playback resumes.
            if (TextUtils.isEmpty(loadedPath)) {
                loadedPath = audioPath;
                player.load(FileProviderUtils.getFileUri(requireContext().getApplicationContext(), new File(audioPath)), true);
            } else {
                player.play();
            }
        } else {
            player.pause();
        }
    }

    private void clearAudioState() {
        audioLength = -1;
        audioPath = null;
    }

    private void showOperateLayout() {
        cancelBtn.setVisibility(View.VISIBLE);
        confirmBtn.setVisibility(View.VISIBLE);
    }

    private void hideOperateLayout() {
        cancelBtn.setVisibility(View.GONE);
        confirmBtn.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        recordVoiceView.releasePress(false);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A press still recording when the fragment leaves the foreground is released, so
        // recording does not run in the background.
        if (recordVoiceView != null && recordVoiceView.isRecording()) {
            recordVoiceView.releasePress(false);
        }
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, which also deletes any unconfirmed recording, and then releases the
        // shared recorder.
        releasePlayer();
        RecordController.getInstance().release();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // After confirm, audioPath is already null, so a confirmed file is not deleted here; an
        // unconfirmed one is.
        deleteRecordFile();

    }

    private AudioPlayer player;
    /**
     * Path most recently given to the player's load; null means the next play must load again.
     */
    private String loadedPath;

    protected <T extends View> T findView(View parent, int viewId) {
        return parent.findViewById(viewId);
    }


    /**
     * These remaining lifecycle hooks only forward visibility changes to FragmentTrackHelper.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
