/*
 * Shows an activity's date range and participant count with a join button. The constructor stores
 * the two times and the count, fills both text views, then wires the button through
 * SafeClickListener. A tap calls onParticipate and closes, but only when a listener has been set.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.utils.TimeUtils;

/**
 * 活动参与弹框
 */
public class ParticipateDialog extends Dialog {
    private TextView timeView;
    private TextView descView;
    private Button participateButton;
    private Context context;
    private long startTime;
    private long endTime;
    private int participantCount;
    private ParticipateListener listener;

    public ParticipateDialog(@NonNull Context context, long activitiesStartTime, long activitiesEndTime, int participantCount) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_share_activities);
        this.context = context;
        startTime = activitiesStartTime;
        endTime = activitiesEndTime;
        this.participantCount = participantCount;

        initView();

        initData();

        clickEvent();
    }

    private void initView() {
        timeView = findViewById(R.id.tv_share_activities_time);
        descView = findViewById(R.id.tv_share_activities_desc);
        participateButton = findViewById(R.id.btn_share_activities_participate_now);
    }

    private void initData() {
        // The line is the time label, then the start date, "-" and the end date, each formatted by
        // TimeUtils.formatDateDots.
        timeView.setText(context.getText(R.string.activities_time_flag).toString() + TimeUtils.formatDateDots(startTime) + "-" + TimeUtils.formatDateDots(endTime));
        // The count is a format argument, so share_activities_desc needs a matching integer
        // placeholder.
        descView.setText(context.getString(R.string.share_activities_desc, participantCount));
    }

    private void clickEvent() {
        participateButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // With no listener the tap is ignored and the dialog stays open.
                if (listener != null){
                    listener.onParticipate();
                    dismiss();
                }
            }
        });
    }

    /**
     * Read at tap time, so it can be set any time before the user taps.
     */
    public void setListener(ParticipateListener listener) {
        this.listener = listener;
    }

    public interface ParticipateListener{
        void onParticipate();
    }

}
