/*
 * Builds the recording page as a FrameLayout. It inflates one layout, looks up its controls once,
 * and exposes them through getters and click-listener setters so an owner or subclass wires up the
 * behaviour. It also keeps small UI state flags (speed mode, countdown, front camera, flash,
 * record action enabled), and their setters update the matching icon, text or panel.
 * setRecordingState and showIdleUI switch the controls between recording and idle. setAlbumVisible
 * and setNextVisible keep the album entry and the next button from showing together. Subclasses
 * receive speed-level changes through onRecordSpeedChanged and may override the empty pause and
 * resume hooks.
 */
package com.tencent.qcloud.ugckit.custom.record;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.CountDownView;
import com.tencent.qcloud.ugckit.custom.MarqueeTextView;
import com.tencent.qcloud.ugckit.custom.RecordActionView;
import com.tencent.qcloud.ugckit.module.record.RecordProgressView;
import com.tencent.qcloud.ugckit.module.record.RecordSpeedLayout;
import com.tencent.qcloud.ugckit.module.record.ScrollFilterView;
import com.tencent.qcloud.ugckit.module.record.callbacks.RecordPageCallbacks;
import com.tencent.qcloud.ugckit.module.record.callbacks.VolumeCallbacks;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * <p>
 * 摄制页面UI容器
 */
public abstract class AbsVideoRecordLayout extends FrameLayout implements RecordPageCallbacks {
    private LinearLayout albumContainer, musicContainer;
    private LinearLayout delContainer, nextContainer;
    private TXCloudVideoView videoView;
    private ImageView thumbView, backView;
    private RecordProgressView progressView;
    private RecordActionView recordActionView;
    private RelativeLayout cameraSwitchContainer, speedContainer, countdownContainer, beautifyContainer, filterContainer, flashContainer;
    private ImageView speedIcon, countdownIcon, beautifyIcon, filterIcon, flashIcon;
    private TextView speedText, countdownText;

    private CountDownView countDownView;
    private RecordSpeedLayout speedLayout;
    private CategoryView categoryView;
    private LinearLayout rightFuncContainer;
    private RelativeLayout uiContainer;

    private TextView durationView;
    private ScrollFilterView scrollFilterView;
    /**
     * Only a flag: setRecordActionEnabled stores it and isRecordActionEnabled returns it. It
     * starts true, and setRecordingState clears it.
     */
    private boolean recordActionEnabled = true;
    /**
     * While false, setSpeedVisible, setRecordingState and showIdleUI leave the speed panel's
     * visibility alone.
     */
    private boolean speedEnabled;
    private boolean frontCamera;//当前是否前置摄像头
    private boolean flashOn;//当前闪光灯是否开启
    private boolean countdownEnabled;

    private MarqueeTextView musicNameView;

    public AbsVideoRecordLayout(Context context) {
        this(context, null);
    }

    public AbsVideoRecordLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsVideoRecordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initViews runs in the constructor, so every lookup is done before any getter or setter
        // can be called on the instance.
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_custom_video_record, this);
        albumContainer = findViewById(R.id.video_record_capture_album_ll); //相册界面入口
        scrollFilterView = findViewById(R.id.layout_tx_video_scrollFilterView);
        countDownView = findViewById(R.id.layout_video_record_cdv);  //倒计时控件
        progressView = findViewById(R.id.layout_record_progress_view); //录制进度控件
        videoView = findViewById(R.id.layout_tx_video_view); //视频显示控件
        backView = findViewById(R.id.layout_tx_video_record_exit_iv); //退出摄制页面

        musicContainer = findViewById(R.id.layout_tx_vr_music_ll);
        musicNameView = findViewById(R.id.layout_tx_vr_music_tv);
        durationView = findViewById(R.id.video_record_capture_duration_tv); //时间间隔展示
        recordActionView = findViewById(R.id.video_record_capture_action_view);// 拍摄键

        rightFuncContainer = findViewById(R.id.layout_function_ll);
        cameraSwitchContainer = findViewById(R.id.ugc_capture_reverse_container); // 前后摄像头切换方式
        speedContainer = findViewById(R.id.video_capture_speed_container); // 倍速录制切换方式
        speedIcon = findViewById(R.id.video_capture_speed);
        speedText = findViewById(R.id.video_capture_speed_text);

        countdownContainer = findViewById(R.id.video_capture_countdown_container); //延迟录制切换方式
        countdownIcon = findViewById(R.id.video_capture_countdown);
        countdownText = findViewById(R.id.video_capture_countdown_text);

        beautifyContainer = findViewById(R.id.video_capture_beautify_container); // 美颜按钮
        beautifyIcon = findViewById(R.id.video_capture_beautify);
        TextView tvBeautify = findViewById(R.id.video_capture_beautify_text);

        filterContainer = findViewById(R.id.video_capture_filter_container);//滤镜按钮
        filterIcon = findViewById(R.id.video_capture_filter);
        TextView tvFilter = findViewById(R.id.video_capture_filter_text);

        flashContainer = findViewById(R.id.video_capture_flash_lamp_container); //闪光灯按钮
        flashIcon = findViewById(R.id.video_capture_flash_lamp);
        TextView tvFlash = findViewById(R.id.video_capture_flash_lamp_text);

        uiContainer = findViewById(R.id.video_record_ui_container_rl);
        delContainer = findViewById(R.id.video_record_capture_del_ll); //删除最后一个片段按钮
        nextContainer = findViewById(R.id.video_record_capture_next_ll); //进入下一个编辑页面

        speedLayout = findViewById(R.id.layout_video_record_speed_layout);
        // Each level chosen on the speed panel is forwarded to onRecordSpeedChanged, which
        // subclasses override.
        speedLayout.setOnRecordSpeedListener(new VolumeCallbacks.VolumeListener() {
            @Override
            public void onVolumeChanged(int level) {
                onRecordSpeedChanged(level);
            }
        });

        thumbView = findViewById(R.id.video_record_capture_album_iv);  //上一个录制或本地视频的缩略图

        // INVISIBLE keeps the space of the delete and next buttons in the layout while hidden; the
        // album entry starts as the visible one of the pair.
        delContainer.setVisibility(View.INVISIBLE);
        nextContainer.setVisibility(View.INVISIBLE);
        albumContainer.setVisibility(View.VISIBLE);
        categoryView = findViewById(R.id.video_record_capture_category_view);

        // The music label starts with the select-music prompt from resources.
        setMusicName(getResources().getString(R.string.record_video_select_music));
    }


    /**
     * 获取相册控件
     */
    public View getAlbumViewLl() {
        return albumContainer;
    }

    /**
     * 获取缩略视图控件
     */
    public ImageView getThumbIv() {
        return thumbView;
    }

    /**
     * 设置BGM音乐名称
     *
     * @param name 音乐名称
     */
    public void setMusicName(String name) {
        // Any name, including an empty one or the default prompt, is shown as given.
        if (TextUtils.isEmpty(name) || getResources().getString(R.string.record_video_select_music).equals(name)) {
            musicNameView.setText(name);
        } else {
            musicNameView.setText(name);
        }
    }

    /**
     * 获取变速列表值
     */
    public RecordSpeedLayout getRecordSpeedLayout() {
        return speedLayout;
    }


    /**
     * Acts only while speed mode is on, so the panel cannot be shown while speed mode is off.
     */
    public void setSpeedVisible(boolean visible) {
        if (visible) {
            if (speedEnabled) {
                getRecordSpeedLayout().setVisibility(VISIBLE);
            }
        } else {
            if (speedEnabled) {
                getRecordSpeedLayout().setVisibility(GONE);
            }
        }
    }

    /**
     * 设置跳转到本地视频点击方法
     *
     * @param onClickListener 点击监听器
     */
    public void setOnAlbumClickListener(OnClickListener onClickListener) {
        albumContainer.setOnClickListener(onClickListener);
    }

    public void setDelVideoPartClickListener(OnClickListener onClickListener) {
        delContainer.setOnClickListener(onClickListener);
    }

    public void setNextClickListener(OnClickListener onClickListener) {
        nextContainer.setOnClickListener(onClickListener);
    }

    public CategoryView getCategoryView() {
        return categoryView;
    }

    /**
     * 获取渐变录制进度条
     */
    public RecordProgressView getRecordProgressView() {
        return progressView;

    }

    /**
     * get the record button view.
     */
    public RecordActionView getRecordActionView() {
        return recordActionView;
    }

    /**
     * get the view to delete the video fragment that has completed.
     */
    public LinearLayout getDelView() {
        return delContainer;
    }

    /**
     * 获取变速开关文字控件
     */
    public TextView getCaptureSpeedTv() {
        return speedText;
    }

    /**
     * get the view to go to the next page to edit the video
     */
    public LinearLayout getNextView() {
        return nextContainer;
    }

    /**
     * 获取bgm 选择控件
     */
    public LinearLayout getMusicView() {
        return musicContainer;
    }

    /**
     * 返回音乐名称控件
     */
    public MarqueeTextView getMusicNameView() {
        return musicNameView;
    }

    /**
     * 设置音乐点击方法
     *
     * @param onClickListener 点击监听器
     */
    public void setOnMusicItemClickListener(OnClickListener onClickListener) {
        musicContainer.setOnClickListener(onClickListener);
    }

    /**
     * 当录制状态开始时
     */
    public void setRecordingState() {
        // Entering recording hides the side functions, the back button, the album entry, the
        // delete button and the category view, and shows the duration label.
        rightFuncContainer.setVisibility(GONE);
        backView.setVisibility(GONE);

        // A next button that is already visible stays visible during recording; any other state
        // becomes INVISIBLE.
        if (nextContainer.getVisibility() != VISIBLE) {
            nextContainer.setVisibility(INVISIBLE);
        }
        if (albumContainer.getVisibility() != INVISIBLE) {
            albumContainer.setVisibility(INVISIBLE);
        }
        durationView.setVisibility(VISIBLE);
        delContainer.setVisibility(INVISIBLE);
        // Only clears the flag; the record action view itself is not changed here.
        setRecordActionEnabled(false);
        categoryView.setVisibility(INVISIBLE);
        if (speedEnabled) {
            speedLayout.setVisibility(GONE);
        }
    }

    public void setRecordActionEnabled(boolean enabled) {
        recordActionEnabled = enabled;
    }

    public boolean isRecordActionEnabled() {
        return recordActionEnabled;
    }

    /**
     * 空闲状态更新UI
     */
    public void showIdleUI() {
        // Restores the controls that setRecordingState hid, except the album entry and category
        // view; those and the next button keep their current visibility.
        delContainer.setVisibility(VISIBLE);
        rightFuncContainer.setVisibility(VISIBLE);
        backView.setVisibility(VISIBLE);
        durationView.setVisibility(GONE);
        if (speedEnabled) {
            speedLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * 设置相册入口是否可见
     *
     * @param visible 是否可见
     */
    public void setAlbumVisible(boolean visible) {
        if (visible) {
            // The album entry is shown only while the next button is not visible, so the two do
            // not appear together.
            if (albumContainer.getVisibility() != VISIBLE && nextContainer.getVisibility() != VISIBLE) {
                albumContainer.setVisibility(VISIBLE);
            }
        } else {
            if (albumContainer.getVisibility() != INVISIBLE) {
                albumContainer.setVisibility(INVISIBLE);
            }
        }
    }

    public void setNextVisible(boolean visible) {
        if (visible) {
            // Showing next also hides the album entry. Hiding next does not bring the album back;
            // that takes setAlbumVisible(true).
            if (nextContainer.getVisibility() != VISIBLE) {
                nextContainer.setVisibility(VISIBLE);
                albumContainer.setVisibility(INVISIBLE);
            }
        } else {
            if (nextContainer.getVisibility() != INVISIBLE) {
                nextContainer.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 更新拍摄进度
     */
    public void updateProgress(long duration) {
        // duration is in milliseconds. The progress view gets the raw value, and the label gets
        // whole seconds: 65400 ms becomes 65, shown as "1:05".
        progressView.setProgress((int) duration);
        durationView.setText(formatDuration((int) (duration / 1000.f)));
    }

    public static String formatDuration(long duration) {
        // Turns seconds into m:ss with only the seconds zero-padded: 5 gives "0:05" and 3700 gives
        // "61:40".
        long min = duration / 60L;
        long sec = duration % 60L;
        return min + ":" + (sec < 10L ? "0" + sec : sec + "");
    }

    public TextView getRecordDurationView() {
        return durationView;
    }

    /**
     * 获取倒计时控件
     */
    public CountDownView getCountDownView() {
        return countDownView;
    }

    public void setRecordControlsVisible(boolean visible) {
        // Toggles the back button, music entry, side functions, progress bar and UI container
        // together; the album, delete, next and duration views are not touched.
        if (visible) {
            backView.setVisibility(VISIBLE);
            musicContainer.setVisibility(VISIBLE);
            rightFuncContainer.setVisibility(VISIBLE);
            progressView.setVisibility(VISIBLE);
            uiContainer.setVisibility(VISIBLE);
        } else {
            musicContainer.setVisibility(GONE);
            uiContainer.setVisibility(GONE);
            progressView.setVisibility(GONE);
            rightFuncContainer.setVisibility(GONE);
            backView.setVisibility(GONE);
        }
    }

    public void setFilterClickListener(OnClickListener onClickListener) {
        filterContainer.setOnClickListener(onClickListener);
    }


    public void setCountdownSwitchClickListener(OnClickListener onClickListener) {
        countdownContainer.setOnClickListener(onClickListener);
    }

    public void setBeautyClickListener(OnClickListener onClickListener) {
        beautifyContainer.setOnClickListener(onClickListener);
    }


    public void setCameraSwitchClickListener(OnClickListener onClickListener) {
        cameraSwitchContainer.setOnClickListener(onClickListener);
    }

    public void setOnBackClickListener(OnClickListener onClickListener) {
        backView.setOnClickListener(onClickListener);
    }

    /**
     * 设置变速面板点击方法
     *
     * @param onClickListener 点击监听器
     */
    public void setCaptureSpeedClickListener(OnClickListener onClickListener) {
        speedContainer.setOnClickListener(onClickListener);
    }

    public void setFlashLampClickListener(OnClickListener onClickListener) {
        flashContainer.setOnClickListener(onClickListener);
    }

    public View getRightFuncContainerView() {
        return rightFuncContainer;
    }

    /**
     * Receives each level from the speed panel; empty here.
     */
    protected void onRecordSpeedChanged(int level) {
        //Override handling
    }

    public void setSpeedEnabled(boolean enabled) {
        speedEnabled = enabled;
        speedIcon.setSelected(speedEnabled);
        // Panel visibility follows the flag directly, whatever setSpeedVisible did before.
        speedLayout.setVisibility(speedEnabled ? VISIBLE : GONE);
        speedText.setText(speedEnabled ? getContext().getString(R.string.video_capture_speed_open) : getContext().getString(R.string.video_capture_speed_close));
        // Turning speed mode off also resets the speed panel's selection.
        if (!enabled) {
            speedLayout.reset();
        }
    }

    public void setCountdownEnabled(boolean enabled) {
        countdownEnabled = enabled;
        countdownIcon.setSelected(countdownEnabled);
        countdownText.setText(countdownEnabled ? getContext().getString(R.string.video_capture_countdown_open) : getContext().getString(R.string.video_capture_countdown_close));
        // The record button view is switched in and out of countdown mode with the flag.
        getRecordActionView().setCountDownMode(countdownEnabled);
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
        // Every camera switch resets the flash flag and icon to off, and the flash button is
        // hidden for the front camera and shown for the back one.
        flashOn = false;
        flashIcon.setSelected(false);
        if (front) {
            flashContainer.setVisibility(View.GONE);
        } else {
            flashContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setFlashOn(boolean on) {
        flashOn = on;
        // Updates only the flag and the icon's selected state.
        flashIcon.setSelected(on);
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public boolean isSpeedEnabled() {
        return speedEnabled;
    }

    public TXCloudVideoView getRecordVideoView() {
        return videoView;
    }

    public ScrollFilterView getScrollFilterView() {
        return scrollFilterView;
    }

    public void setCategoryEnabled(boolean enabled) {
        // Forwards the enabled state to the category view.
        getCategoryView().setEnabledAction(enabled);
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onRecordPause() {

    }

    public void onRecordResume() {

    }
}
