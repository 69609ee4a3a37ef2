/*
 * Shows a link-mic control panel for an audience member, with the elapsed link time, a mute
 * toggle, hang-up and close. The duration and the mute icon are read once, in the constructor.
 * Mute and hang-up requests go out as MsgEvent posts on the default EventBus rather than changing
 * the live session here. Every click is reported to the analytics helper.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.utils.TimeUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.vellarex.live.LiveManager;

public class AudienceOperateDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private long startTime;

    private ImageView closeButton;
    private ImageView muteButton;
    private ImageView hangUpButton;

    private TextView durationText;

    public AudienceOperateDialog(Context context, long startTime) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_audience_operate);
        this.context = context;
        this.startTime = startTime;
        bindViews();
        setupViews();
        bindClick();
    }

    private void bindViews() {
        closeButton = findViewById(R.id.iv_audience_operate_close);
        muteButton = findViewById(R.id.iv_audience_operate_mute);
        hangUpButton = findViewById(R.id.iv_audience_operate_hang_up);
        durationText = findViewById(R.id.tv_audience_operate_link_mic_duration);
    }

    private void setupViews() {
        // Elapsed time is computed once from the startTime epoch millis passed to the constructor,
        // so the label does not advance while the dialog stays open.
        String duration = TimeUtils.formatMillisAsClock(System.currentTimeMillis() - startTime);
        durationText.setText(context.getText(R.string.link_mic_duration_flag).toString() + duration);

        boolean mute = LiveManager.getInstance().getSettings().isLocalAudioMuted();
        muteButton.setImageResource(mute ? R.drawable.audience_manage_mute : R.drawable.audience_manage_normal);
    }

    private void bindClick() {
        closeButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_audience_operate_close:
                dismiss();
                break;
            case R.id.iv_audience_operate_mute:
                // The current muted state is sent as the boolean of a type 7 event, and the icon
                // is flipped to the opposite of that state. The dialog never changes the audio
                // setting itself, so the icon matches the real state only if a subscriber toggles
                // it.
                boolean mute = LiveManager.getInstance().getSettings().isLocalAudioMuted();
                MsgEvent muteEvent = new MsgEvent();
                muteEvent.setType(7);
                muteEvent.setBooleanResult(mute);
                org.greenrobot.eventbus.EventBus.getDefault().post(muteEvent);
                muteButton.setImageResource(mute ? R.drawable.audience_manage_normal : R.drawable.audience_manage_mute);
                break;
            case R.id.iv_audience_operate_hang_up:
                MsgEvent cancelEvent = new MsgEvent();
                cancelEvent.setType(6);
                org.greenrobot.eventbus.EventBus.getDefault().post(cancelEvent);
                dismiss();
                break;
            default:
                break;
        }
        // Runs for every click, including the close button and any id not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
