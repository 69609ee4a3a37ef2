/*
 * A tappable overlay that shows a play or pause icon and a matching caption. It follows the
 * player's state through callbacks from PlayerManager's shared instance. A tap asks that manager
 * to toggle playback and records the click for analytics. The view registers its listeners at
 * construction and on each attach, and removes them on detach.
 */
package com.tencent.qcloud.ugckit.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevik.common.log.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.module.PlayerManager;

public class PlayControlView extends RelativeLayout implements View.OnClickListener, PlayerManager.PlayStateListener, PlayerManager.PlayerListener {

    private ImageView playImage;
    // The word over the icon: it says what a tap does, as the icon does.
    private TextView playWord;
    private int pauseIconRes;
    private int playIconRes;

    public PlayControlView(Context context) {
        this(context, null);
    }

    public PlayControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The icon resources are set before init inflates the layout.
        pauseIconRes = R.drawable.ic_pause_normal;
        playIconRes = R.drawable.ic_play_normal;
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.layout_custom_play_control, this);
        playImage = (ImageView) findViewById(R.id.item_iv_play);
        playWord = (TextView) findViewById(R.id.item_tv_play);
        this.setOnClickListener(this);
        // This view registers itself as both a dialog listener and a play-state listener.
        PlayerManager.getInstance().addDialogListener(this);
        PlayerManager.getInstance().addPlayStateListener(this);
    }

    /**
     * type为1时隐藏播放图标，否则显示
     *
     * @param type 显示类型
     */
    public void updateVisibility(int type) {
        // Only the icon is hidden or shown; the caption keeps its visibility.
        if (type == 1) {
            playImage.setVisibility(GONE);
        } else {
            playImage.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onPlayStart() {
        Logger.log("onPlayStateStart===");
        // Start and resume show the pause icon and caption, because a tap would then pause
        // playback.
        playImage.setImageResource(pauseIconRes);
        playWord.setText(R.string.dynamic_click_to_pause);

    }

    @Override
    public void onPlayResume() {
        Logger.log("onPlayStateResume===");
        playImage.setImageResource(pauseIconRes);
        playWord.setText(R.string.dynamic_click_to_pause);
    }

    @Override
    public void onPlayPause() {
        Logger.log("onPlayStatePause===");
        // Pause and stop show the play icon and caption, because a tap would then start playback.
        playImage.setImageResource(playIconRes);
        playWord.setText(R.string.dynamic_click_to_play);
    }

    @Override
    public void onPlayStop() {
        Logger.log("onPlayStateStop===");
        playImage.setImageResource(playIconRes);
        playWord.setText(R.string.dynamic_click_to_play);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PlayerManager.getInstance().addDialogListener(this);
        PlayerManager.getInstance().addPlayStateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The dialog listener added earlier is removed through removeListener.
        PlayerManager.getInstance().removeListener(this);
        PlayerManager.getInstance().removePlayStateListener(this);
    }

    @Override
    public void onClick(View view) {
        // Playback is toggled first, then the click is reported to the analytics helper.
        PlayerManager.getInstance().togglePlay(false);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


}
