/*
 * Lets the user compose a template from up to 50 characters of text, one picture and one voice
 * recording, and submits it through DynamicPublishPresenter, which reports back through the
 * PublishView callbacks. The recorder callbacks, the voice view callbacks and the player callbacks
 * all share the fields recordFilePath, recordLength, playTime, audioInfo and playingFilePath. A
 * recording becomes part of the template only when markRecordingSucceeded turns the current path
 * and length into audioInfo. updateSubmitState is rerun after every change to text, picture or
 * audio, and it enables submit when any of the three is present. initData reads submitView and
 * onDataLoaded reads the views, so both need onContentReady to have run first.
 */
package com.calvevik.date.main.me;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.calvevik.base.click.FileProviderUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.dynamic.presenter.DynamicPublishPresenter;
import com.calvevik.date.main.dynamic.presenter.PublishView;
import com.calvevik.date.main.dynamic.state.PostState;
import com.calvevik.date.main.dynamic.view.CallSettingVoiceView;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.me.data.PublishNewTemplateData;
import com.calvevik.date.main.me.preview.PicPreviewActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ScreenUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calvevik.date.utils.FileUtils;
import com.vellarex.audio.config.FpsConfig;
import com.vellarex.audio.player.PlayerCallback;
import com.vellarex.audio.player.controller.AudioPlayer;
import com.vellarex.audio.recorder.RecordController;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新建模板
 */
public class NewTemplateFragment extends BaseDataFragment implements PublishView {

    private TextView limitText;
    private EditText contentEdit;
    private ImageView addPictureView;
    private ImageView deletePictureView;
    private ImageView pictureView;
    private TextView submitView;

    private CallSettingVoiceView voiceSettingView;
    private TextView recordStatusText;
    private TextView callTimeText;
    private ImageView deleteVoiceView;
    private ImageView confirmVoiceView;

    /**
     * Non-null only after markRecordingSucceeded; clearRecordState sets it back to null, which
     * takes the audio out of both updateSubmitState and submitTemplate.
     */
    private AudioInfo audioInfo;
    private AudioPlayer audioPlayer;
    /**
     * Recording length in milliseconds, set by the recorder callbacks; clearRecordState sets it to
     * -1, which the confirm button treats as too short.
     */
    private long recordLength;
    /**
     * Last countdown value reported by voiceSettingView, checked when recording stops and reset to
     * 0 by resetVoiceUi.
     */
    private long playTime;
    /**
     * Set true by the player's onPlaying and false before each play request, so that onProgress
     * ignores ticks that arrive before playback has really started.
     */
    private boolean isPlaying = false;

    private DynamicPublishPresenter presenter;
    /**
     * Intrinsic size of the drawable Glide delivers after its transforms; it stays at its previous
     * value, 0 at first, if the load fails or has not finished before submit.
     */
    private int imageWidth;
    private int imageHeight;

    //文件
    private String recordFilePath;
    /**
     * Null means the next play request must load recordFilePath into the player; non-null means
     * playback resumes the file already loaded.
     */
    private String playingFilePath;
    /**
     * Only the first entry is shown or submitted; it is empty until a picture is chosen and is
     * cleared by the delete button.
     */
    private ArrayList<String> pictureList;

    private RxPermissions permissionHelper;

    public static NewTemplateFragment newInstance() {
        return new NewTemplateFragment();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(requireContext())
                .inflate(R.layout.fragment_new_template, container, false);
    }

    /**
     * initRecorder runs last because its listeners use voiceSettingView, recordStatusText and the
     * delete and confirm buttons found above.
     */
    @Override
    protected void onContentReady() {
        initTopBarViews();
        setTopBarRightTextEnabled(false);
        ImmersionBar.setTitleBar(this, findView(R.id.fl_frag_new_template_toolbar));

        setTopBarBottomLineVisible(true);
        setTopBarTitle(getString(R.string.new_template));
        setTopBarLeftIconResource(R.drawable.back_black);

        limitText = (TextView) findView(R.id.tv_frag_new_template_limit);
        contentEdit = (EditText) findView(R.id.et_frag_new_template_content);
        addPictureView = (ImageView) findView(R.id.iv_frag_new_template_add_picture);
        deletePictureView = (ImageView) findView(R.id.iv_frag_new_template_delete_picture);
        pictureView = (ImageView) findView(R.id.iv_frag_new_template_picture);

        voiceSettingView = (CallSettingVoiceView) findView(R.id.call_setting_view);
        callTimeText = (TextView) findView(R.id.tv_frag_new_template_call_time);
        deleteVoiceView = (ImageView) findView(R.id.iv_frag_new_template_delete_voice);
        confirmVoiceView = (ImageView) findView(R.id.iv_frag_new_template_confirm_voice);
        recordStatusText = (TextView) findView(R.id.tv_frag_new_template_call_status);

        submitView = (TextView) findView(R.id.tv_frag_new_template_submit);
        initRecorder();
    }

    @Override
    protected void initData() {
        // Attaching this fragment as the view is what routes onConnected, showPostResult and
        // onDisconnected back here.
        presenter = new DynamicPublishPresenter(requireContext());
        presenter.attachView(this);
        // Must be non-null before updateSubmitState runs, because that method calls size on it.
        pictureList = new ArrayList<>();

        setLimitCount(0);
        submitView.setEnabled(false);
    }

    @Override
    protected void onDataLoaded() {
        // Text over 50 characters is cut back, and setText fires this watcher again with the
        // shortened text; for example, pasting 60 characters leads to a second pass with 50 that
        // updates the counter and submit state.
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (content.length() > 50) {
                    limitContent(content);
                } else {
                    // The counter shows the trimmed length, so "  ab " counts as 2.
                    setLimitCount(content.trim().length());
                    updateSubmitState();
                }
            }
        });

        deletePictureView.setOnClickListener(v -> {
            deletePictureView.setVisibility(View.GONE);
            addPictureView.setVisibility(View.VISIBLE);
            pictureView.setVisibility(View.GONE);
            // Clearing the list lets updateSubmitState and submitTemplate both see that there is
            // no picture.
            pictureList.clear();
            updateSubmitState();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        addPictureView.setOnClickListener(v -> {
            showPictureDialog();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        pictureView.setOnClickListener(v -> {
            PicPreviewActivity.launchPreview(requireActivity(), pictureList, 0);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        submitView.setOnClickListener(v -> {
            submitTemplate();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The status text works as a button only while it shows the re-record label; taps on any
        // other label do nothing.
        recordStatusText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                String string = recordStatusText.getText().toString();
                if (TextUtils.equals(string, getString(R.string.re_record))) {
                    cancelRecording();
                }
            }
        });
    }

    private void initRecorder() {
        // RecordController is a shared singleton, so setting this callback replaces whichever
        // callback was registered before.
        RecordController.getInstance().setCallback(new RecordController.RecordCallback() {
            @Override
            public void onCancel() {
                clearRecordState();
                Logger.debug("onRecordCancel===");
            }

            @Override
            public void onReady() {
                Logger.debug("onRecordReady===");
                clearRecordState();
            }

            // maxDuration is in milliseconds, for example 15000 shows 15 and stores 15000 in
            // recordLength; reaching the limit counts as a successful recording without a length
            // check.
            @Override
            public void onMaxDuration(int maxDuration) {
                int second = maxDuration / 1000;
                Logger.debug("onRecordReachedMaxTime===" + maxDuration);
                showRecordTime(second);
                recordLength = maxDuration;

                voiceSettingView.releasePress(true);
                onRecordIdle();
                recordStatusText.setText(getString(R.string.re_record));
                recordStatusText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_FF008A));
                markRecordingSucceeded();

                ToastUtils.showRes(R.string.new_template_recording_succeed);
            }

            @Override
            public void onFail() {
                clearRecordState();
                Logger.debug("onRecordFail===");
                voiceSettingView.releasePress(true);
            }

            // If the user already let go of the voice button before the recorder was ready, the
            // recording is stopped at once instead of started; otherwise the file path is kept for
            // playback, deletion and audioInfo.
            @Override
            public void onStart(File file, int maxDuration) {
                Logger.debug("onRecordStart===" + file.getAbsolutePath()
                        + "; ==" + maxDuration
                        + ": cancel=" + voiceSettingView.isReleased());
                if (voiceSettingView.isReleased()) {
                    RecordController.getInstance().stopRecording(true);
                } else {
                    voiceSettingView.beginRecording();
                    recordStatusText.setText(getString(R.string.dynamic_recording_voice));
                    recordFilePath = file.getAbsolutePath();
                    Logger.debug("onRecordStart===" + file.getAbsolutePath()
                            + "; ==" + maxDuration);
                }
            }

            // Only recordings of at least 2000 ms are marked as succeeded; for example, 1500 ms
            // still shows 1 second but does not create audioInfo.
            @Override
            public void onSuccess(File file, long audioLength, int maxDuration) {
                Logger.debug("onRecordSuccess===" + file.getAbsolutePath()
                        + "; audioLength=" + "=" + audioLength);
                recordLength = audioLength;
                voiceSettingView.onRecordFinished();
                showRecordTime(audioLength / 1000);
                onRecordIdle();
                if (audioLength >= 2000) {
                    recordStatusText.setText(getString(R.string.re_record));
                    recordStatusText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_FF008A));
                    markRecordingSucceeded();

                    ToastUtils.showRes(R.string.new_template_recording_succeed);
                }
            }
        });
        voiceSettingView.setCallback(new CallSettingVoiceView.VoiceRecordListener() {
            @Override
            public void onRecordStart() {
                requestRecordPermission();
            }

            // When isDuration is true the recorder is left to end on its own; otherwise it is
            // stopped with false. After the view is reset, a last countdown value under 2 discards
            // the recording with a toast.
            @Override
            public void onRecordStop(boolean isDuration) {
                Logger.info("stopRecord=========" + isDuration);
                if (isDuration) {
                    if (recordLength >= 8 * 1000) {
                        voiceSettingView.onRecordFinished();
                    }
                } else {
                    RecordController.getInstance().stopRecording(false);
                }
                voiceSettingView.resetToIdle();
                if (playTime < 2) {
                    ToastUtils.showObject(getString(R.string.record_time_cannot_be_less_than_two_seconds));

                    cancelRecording();
                }
            }

            @Override
            public void onCountdownTick(long leftTimeSec) {
                Logger.debug("updateRecordTime==>" + leftTimeSec);
                playTime = leftTimeSec;
                showRecordTime(leftTimeSec);
            }

            @Override
            public void onPlayToggled(boolean play) {
                Logger.debug("playAudio==>" + play + ": file=" + recordFilePath + "; =" + recordLength);
                togglePlayback(play);
            }

            @Override
            public void onPermissionDenied() {
                onRecordStart();
            }
        });
        deleteVoiceView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                cancelRecording();
            }
        });
        // recordLength is in milliseconds; for example, 1800 is rejected and the recording
        // discarded, while 2400 is marked as succeeded.
        confirmVoiceView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (recordLength < 2000) {
                    ToastUtils.showObject(getString(R.string.new_template_recording_time_text, 2));
                    cancelRecording();
                } else {
                    markRecordingSucceeded();

                    ToastUtils.showRes(R.string.new_template_recording_succeed);
                }
            }
        });
    }

    private void setLimitCount(int length) {
        limitText.setText(getString(R.string.new_template_edt_limit, length));
    }

    /**
     * Keeps the first 50 characters and moves the cursor to the end. The toast appears only when
     * the trimmed original is still longer than 50, so 48 characters followed by spaces up to 55
     * are cut without a toast.
     */
    private void limitContent(String content) {
        contentEdit.setText(content.substring(0, 50));
        contentEdit.setSelection(contentEdit.length());

        String trim = content.trim();
        if (trim.length() > 50) {
            ToastUtils.showObject(getString(R.string.new_template_text_hint));
        }
    }

    private void showPictureDialog() {
        ChoosePictureDialogFragment newFragment = ChoosePictureDialogFragment.newInstance(1, true, false);
        // The chosen paths come back through onPicturesChosen and then showPictures.
        newFragment.setOnPicturesChosenListener(this::onPicturesChosen);
        newFragment.show(getChildFragmentManager(), "ChoosePictureDialogFragment");
    }

    private void onPicturesChosen(List list) {
        showPictures(list);

    }

    /**
     * Takes over the chosen list by cast and expects it to be non-empty, since only get(0) is
     * loaded. The listener returns false, so Glide still puts the drawable into pictureView after
     * the size is recorded.
     */
    private void showPictures(List<String> list) {
        pictureList = (ArrayList<String>) list;
        int cornerRadius = ScreenUtils.convertSize(context, context.getResources().getDimensionPixelSize(R.dimen.sw_dp_4));
        Glide.with(context)
                .load(list.get(0))
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCornersTransform(context, cornerRadius))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageWidth = resource.getIntrinsicWidth();
                        imageHeight = resource.getIntrinsicHeight();
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(pictureView);
        deletePictureView.setVisibility(View.VISIBLE);
        addPictureView.setVisibility(View.GONE);
        pictureView.setVisibility(View.VISIBLE);

        updateSubmitState();
    }

    private void onRecordIdle() {
    }

    /**
     * 标记录音成功
     */
    private void markRecordingSucceeded() {
        stopPlaying();
        audioInfo = new AudioInfo(recordFilePath, recordLength);
        updateSubmitState();
    }

    /**
     * 请求录音权限
     */
    private void requestRecordPermission() {
        // The helper is created on first use and reused afterwards. The subscription is added to
        // the fragment's disposables.
        if (permissionHelper == null) {
            permissionHelper = new RxPermissions(requireActivity());
        }
        ArrayList<String> deniedPermissionNames = new ArrayList<>();
        // requestEach emits one Permission per requested name, so the handler below runs
        // separately for each permission in the array.
        getDisposables().add(permissionHelper.requestEach(new String[]{
                        "android.permission.RECORD_AUDIO",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                }).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handlePermissionResult((Permission) o);
                    }

                    public void handlePermissionResult(Permission permission) throws Exception {
                        //已获得录音权限
                        if (permission.granted) {
                            // Once granted, the recorder is prepared on the application context
                            // with an 8 fps config and started; its progress then comes back
                            // through the callback set in initRecorder.
                            FpsConfig.Builder builder = new FpsConfig.Builder();
                            FpsConfig fpsConfig = builder.setFps(8).build();
                            RecordController.getInstance().prepare(MainApplication.getInstance(), fpsConfig);
                            RecordController.getInstance().startRecording();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            ToastUtils.showObject(getActivity().getText(R.string.lack_necessary_permission).toString());
                        } else {
                            // The list is shared by every result of this one request, so the tips
                            // can name each permission found denied so far.
                            deniedPermissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                            PermissionSettingsUtils.showPermissionTips(requireActivity(), deniedPermissionNames);
                        }
                    }
                }
        ));
    }

    /**
     * 清除录音状态
     */
    private void cancelRecording() {
        // The order matters: deleteRecordFile reads recordFilePath before resetVoiceUi clears it
        // through clearRecordState, so swapping them would leave the file on disk.
        stopPlaying();
        deleteRecordFile();
        resetVoiceUi();
    }

    private void resetVoiceUi() {
        isPlaying = false;
        voiceSettingView.clearRecording();
        recordStatusText.setText(getString(R.string.dynamic_click_to_record_voice));
        recordStatusText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_33));
        showRecordTime(0);
        hideVoiceButtons();
        clearRecordState();
        playTime = 0;
        updateSubmitState();
    }

    private void stopPlaying() {
        // Clearing the path makes the next play request reload the file instead of resuming it.
        playingFilePath = null;
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    /**
     * 显示录制时间
     */
    private void showRecordTime(long time) {
        Logger.debug("setTime" + time);
        String string = getString(R.string.dynamic_voice_second, time);
        callTimeText.setText(string);
    }

    /**
     * 在次级线程里删除录音文件
     */
    private void deleteRecordFile() {
        if (!TextUtils.isEmpty(recordFilePath)) {
            // The path is copied into a local first, because the field may be set to null before
            // the background task runs.
            String audioFilePath = recordFilePath;
            // The file is deleted on the worker executor rather than on the calling thread.
            TaskExecutor.getInstance().getWorkExecutor().execute(() -> deleteFile(audioFilePath));
        }
    }

    /**
     * 执行删除录音文件
     */
    private static void deleteFile(String filePath) {
        new File(filePath).delete();
    }

    /**
     * The player is created on first use with the application context, and its callbacks update
     * the status and time shown in the voice views.
     */
    private void togglePlayback(boolean play) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(requireContext().getApplicationContext());
            audioPlayer.setCallback(new PlayerCallback() {
                @Override
                public void onReady() {

                }

                @Override
                public void onPlaying() {
                    Logger.debug("onPlayStart===>");
                    isPlaying = true;
                }

                @Override
                public void onEnded() {
                    Logger.debug("onPlayComplete===>");
                    // When playback ends, the play state is reset and the full recording length is
                    // shown again in seconds.
                    voiceSettingView.setPlayStatus(false);
                    showRecordTime(recordLength / 1000);
                }

                @Override
                public void onProgress(long duration, String durationText, long position, String positionText) {
                    Logger.debug("onPlayPositionChange===>"
                            + " duration=" + duration
                            + "; =" + durationText
                            + ": position=" + position + "; " + positionText);
                    //没有开始播放
                    if (!isPlaying) {
                        return;
                    }
                    //初始化状态
                    if (duration == 0 && position == 0) {
                        return;
                    }
                    // Shows the seconds left, with 100 ms added before the integer division; for
                    // example, duration 5000 and position 1950 give 3150 / 1000 = 3.
                    int second = (int) ((duration + 100 - position) / 1000);
                    showRecordTime(second);
                }
            });
        }

        if (play) {
            // Cleared here so that progress ticks are ignored until onPlaying reports real
            // playback.
            isPlaying = false;

            // The first play after recording or after stopPlaying loads the file through a
            // FileProvider URI; later requests resume the loaded file.
            if (TextUtils.isEmpty(playingFilePath)) {
                playingFilePath = recordFilePath;
                audioPlayer.load(FileProviderUtils.getFileUri(requireContext().getApplicationContext(), new File(recordFilePath)), true);
            } else {
                audioPlayer.play();
            }
        } else {
            audioPlayer.pause();
        }
    }

    /**
     * 清除发布状态
     */
    private void clearRecordState() {
        // -1 is below the 2000 ms minimum, so a cleared state can never pass the confirm check.
        recordLength = -1;
        recordFilePath = null;
        audioInfo = null;
    }

    /**
     * 隐藏语音发布按钮
     */
    private void hideVoiceButtons() {
        deleteVoiceView.setVisibility(View.GONE);
        confirmVoiceView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // The voice view's press is released with false before the base class tears the view down.
        voiceSettingView.releasePress(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Releases the presenter, the player and the shared recorder; releaseAudioPlayer also
        // deletes the current recording file, whether or not it was submitted.
        super.onDestroy();
        presenter.onDestroy();
        releaseAudioPlayer();
        RecordController.getInstance().release();
    }

    /**
     * 释放音频播放器
     */
    private void releaseAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        deleteRecordFile();
    }

    /**
     * Submit is enabled when trimmed text, a picture or a confirmed recording is present, and
     * disabled only when all three are missing.
     */
    private void updateSubmitState() {
        String trim = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(trim) && pictureList.size() == 0 && audioInfo == null) {
            submitView.setEnabled(false);
        } else {
            submitView.setEnabled(true);
        }
    }

    /**
     * Each of text, audio and picture is added only when present, so a template can carry any
     * combination of them.
     */
    private void submitTemplate() {
        PublishNewTemplateData data = new PublishNewTemplateData();
        String trim = contentEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(trim)) {
            data.setContent(trim);
        }

        if (audioInfo != null && !TextUtils.isEmpty(audioInfo.getAudioFilePath())) {
            // The audio fields come from audioInfo, with an MD5 of the file and a fixed "aac"
            // extension.
            data.setAudioMd5(FileUtils.getFileMd5(audioInfo.getAudioFilePath()));
            data.setAudioContent(audioInfo.getAudioFilePath());
            data.setAudioDur(String.valueOf(audioInfo.getDuration()));
            data.setAudioSize(String.valueOf(audioInfo.getAudioLength()));
            data.setAudioExt("aac");
        }

        if (pictureList.size() != 0) {
            String s = pictureList.get(0);
            // An empty first picture path ends the method early, so nothing at all is published.
            if (TextUtils.isEmpty(s)) {
                return;
            }
            String md5 = FileUtils.getFileMd5(s);
            data.setImgCotent(s);
            data.setImgMd5(md5);
            data.setImgName("newTemplateImage");
            data.setImgExt("jpeg");
            // Width and height come from the drawable Glide loaded, while the size comes from the
            // file's length on disk.
            data.setImgWidth(String.valueOf(imageWidth));
            data.setImgHeight(String.valueOf(imageHeight));
            data.setImgSize(String.valueOf(new File(s).length()));
        }

        data.setName("模板");

        presenter.publishTemplate(data);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (voiceSettingView != null) {
            // Leaving the screen while recording taps the voice view once, so the recording does
            // not stay active in the background.
            boolean recording = voiceSettingView.isRecording();
            if (recording) {
                voiceSettingView.handleTap();
            }
        }
    }

    @Override
    public void onConnected() {
        // Shown while the request is under way; showPostResult and onDisconnected both dismiss it.
        showLoading(false);
    }

    @Override
    public void showPostResult(boolean success, Post post, String msg) {
        dismissLoading();
        if (success) {
            //发送成功
            ToastUtils.showMessage(getString(R.string.dynamic_publish_success));
            PostState state = new PostState();
            state.accessLevel = 14;
            state.post = post;
            EventBus.getDefault().post(state);
            finishHostActivity();
        } else {
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.showMessage(getString(R.string.request_fail));
            } else {
                ToastUtils.showMessage(msg);
            }
        }
    }

    @Override
    public void showLocation(AMapLocation aMapLocation) {

    }

    @Override
    public void onDisconnected() {
        dismissLoading();
        ToastUtils.showMessage(getString(R.string.network_error));
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }
}
