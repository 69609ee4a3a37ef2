/*
 * Plays a local video full screen, turning the screen on and keeping it on, with a play/pause
 * button, a seek bar and minute:second progress text. Callers open it with start(), which passes
 * the path, cover and duration as extras. The player wrapper calls back through VodPlayListener
 * with progress and end-of-play, which drive the seek bar and the button. The flags playerReady,
 * paused, resumePending and seekTracking are shared by the click handler, the lifecycle methods
 * and those callbacks. Playback starts on the first onResume, onPause pauses a playing video and
 * sets resumePending, the next onResume resumes it, and onDestroy detaches the listener and stops
 * the player.
 */
package com.calvevik.date.main.home.videorecord.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.wrapper.VodPlayListener;
import com.tencent.qcloud.ugckit.wrapper.VodPlayerWrapper;
import com.tencent.qcloud.ugckit.wrapper.view.TXCloudVideoViewWrapper;

import java.util.Locale;

/**
 * 视频预览
 */
public class VideoPreviewActivity extends BaseLazyActivity implements VodPlayListener {

    private String videoPath;                       // 视频路径
    private String videoCover;                      // 视频封面路径
    private long videoDuration;                     // 视频时长

    /**
     * Ensures startPlayback runs only on the first onResume.
     */
    private boolean firstResume = true;                      // 第一次进入
    /**
     * Set once startPlay returns 0, and cleared when playback ends or stops. While it is false, a
     * button tap starts playback from the beginning instead of toggling pause.
     */
    private boolean playerReady = false;                     // 播放器已准备好
    private boolean paused = false;                          // 播放器是否被暂停了
    /**
     * Set only when onPause paused a playing video, so onResume resumes lifecycle pauses but
     * leaves a user pause alone.
     */
    private boolean resumePending = false;                   // 恢复播放未决
    /**
     * While the user drags the seek bar, progress callbacks stop overwriting it.
     */
    private boolean seekTracking = false;                    // 正在 seek
    private long lastSeekTime = 0;                 // 最后一次执行 Seek


    private TXCloudVideoViewWrapper videoView;               // 视频视图
    private ImageView coverView;                                    // 视频封面
    private ImageView playButton;                                   // 播放按钮
    private TextView playWord;                                      // 播放按钮上的字
    private SeekBar seekBar;                                        // 进度指示器
    private TextView progressText;                                  // 进度文本

    private VodPlayerWrapper player;         // 播放器

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
     * flag is added only in that case.
     */
    public static void start(Context context, String path, String cover, long duration) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("video_path", path);
        intent.putExtra("video_cover", cover);
        intent.putExtra("video_duration", duration);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * requestWindowFeature must run before any content view is set, so all window setup is done
     * ahead of super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 点亮屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setTurnScreenOn(true);
        } else {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 不需要标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void initViews() {
        // 解析数据
        readIntentExtras();

        videoView = (TXCloudVideoViewWrapper) findViewOf(R.id.act_video_preview_video_view);
        coverView = (ImageView) findViewOf(R.id.act_video_preview_cover_iv);
        playButton = (ImageView) findViewOf(R.id.act_video_preview_record_preview_iv);
        playWord = (TextView) findViewOf(R.id.act_video_preview_play_word_tv);

        // The button starts hidden because playback begins by itself on the first resume. It
        // becomes visible on a user pause or when playback ends.
        playButton.setVisibility(View.GONE);

        seekBar = (SeekBar) findViewOf(R.id.act_video_preview_seekbar);

        progressText = (TextView) findViewOf(R.id.act_video_preview_progress_time);

        ImageView videoCloseIv = (ImageView) findViewOf(R.id.act_video_preview_video_close_iv);
        videoCloseIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finish();
            }
        });
    }

    private void readIntentExtras() {
        Intent dataPacket = getIntent();
        videoPath = dataPacket.getStringExtra("video_path");
        videoCover = dataPacket.getStringExtra("video_cover");
        videoDuration = dataPacket.getLongExtra("video_duration", 0);
    }

    @Override
    protected void initData() {
        player = new VodPlayerWrapper(getApplicationContext());
        player.setPlayListener(this);
    }

    @Override
    protected void initListeners() {
        playButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // 检测播放器是否准备好
                if (playerReady) {
                    // Resuming hides the button again, and pausing shows it with the start icon
                    // and play text, keeping paused in step with what is on screen.
                    if (paused) {
                        // 恢复播放
                        player.resume();
                        playButton.setVisibility(View.GONE);
                        // 切换到: icon_record_pause
                        playButton.setBackgroundResource(R.drawable.icon_record_pause);
                        paused = false;
                    } else {
                        // 暂停播放
                        playButton.setVisibility(View.VISIBLE);
                        player.pause();
                        // 切换到: icon_record_start
                        playButton.setBackgroundResource(R.drawable.icon_record_start);
                        playWord.setText(R.string.dynamic_click_to_play);
                        paused = true;
                    }
                } else {
                    // 开始播放
                    startPlayback();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressText != null) {
                    progressText.setText(String.format(Locale.US,
                            "%02d:%02d/%02d:%02d",
                            progress / 60,
                            progress % 60,

                            (seekBar.getMax() / 60),
                            (seekBar.getMax() % 60)
                    ));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player is moved only when the drag ends, to the bar's final progress, in the
                // same units onPlayProgress supplied.
                if (player != null) {
                    player.seek(seekBar.getProgress());
                }
                lastSeekTime = System.currentTimeMillis();
                seekTracking = false;
                // Reports the seek gesture to the analytics SDK as a click on the bar.
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        videoView.onResume();

        if (playerReady && resumePending) {
            player.resume();
            resumePending = false;
        }

        // Playback is started once, on the first resume after videoView.onResume() has run, instead of in
        // initViews.
        if (firstResume) {
            firstResume = false;

            startPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        videoView.onPause();

        // A video the user had already paused is left alone, so resumePending stays false and it
        // is not restarted on return.
        if (playerReady) {
            if (!paused) {
                player.pause();
                resumePending = true;
            }
        }
    }

    /**
     * The pause icon is shown optimistically. A nonzero result from startPlay reverts to the start
     * icon and leaves playerReady false, so the next tap tries again.
     */
    private boolean startPlayback() {
        playButton.setBackgroundResource(R.drawable.icon_record_pause);
        playWord.setText(R.string.dynamic_click_to_pause);

        if (player.startPlay(videoView, videoPath) != 0) {
            // 播放失败, 显示开始图标
            playButton.setBackgroundResource(R.drawable.icon_record_start);
            playWord.setText(R.string.dynamic_click_to_play);
            return false;
        }

        playerReady = true;
        return true;
    }

    @Override
    public void onPlayProgress(int progress, int duration) {
        // The seek bar follows the player unless the user is dragging it.
        if (seekBar != null && !seekTracking) {
            // The maximum is reset from the player's duration on every callback, so the total
            // shown in the progress text follows the player.
            seekBar.setMax(duration);
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onPlayEnd() {
        if (playButton != null) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setBackgroundResource(R.drawable.icon_record_start);
            playWord.setText(R.string.dynamic_click_to_play);
        }
        // Clearing playerReady sends the next tap to startPlayback, which plays the video again
        // from the start.
        playerReady = false;
    }

    /**
     * 停止播放, 维护状态, reset 播放器.
     *
     * @param clear 是否清理掉最后一帧的画面(清屏).
     */
    protected void stopPlayback(boolean clear) {
        if (player != null) {
            player.stopPlay(clear);
            // Clearing playerReady sends the next button tap through startPlayback again.
            playerReady = false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The activity detaches itself as the play listener first, then releases the view and
        // stops the player with a cleared frame before the references are dropped.
        player.setPlayListener(null);
        videoView.onDestroy();

        stopPlayback(true);

        player = null;
        videoView = null;

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
        }
    }
}
