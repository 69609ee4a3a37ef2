/*
 * Shows a hint message and asks whether to leave. Confirming posts a MsgEvent of type 5 on the
 * default EventBus so a subscriber can carry out the exit, while cancelling only closes the
 * dialog; the dialog keeps no callback of its own.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class ExitLiveDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String message;
    private TextView tvHint;
    private Button btCanal, btSure;

    public ExitLiveDialog(Context context, String message) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_exit_live);
        this.context = context;
        this.message = message;
        initViews();
        setData();
        bindListeners();
    }


    private void initViews() {
        tvHint = (TextView) this.findViewById(R.id.tv_exit_live_hint);
        btCanal = (Button) this.findViewById(R.id.btn_exit_live_cancel);
        btSure = (Button) this.findViewById(R.id.btn_exit_live_sure);
    }

    private void setData() {
        tvHint.setText(message);
    }

    private void bindListeners() {
        btCanal.setOnClickListener(this);
        btSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_live_cancel:
                this.dismiss();
                break;
            case R.id.btn_exit_live_sure:
                // Type 5 is the value subscribers must match; the event is posted before dismiss,
                // so subscribers delivered on the posting thread run while the dialog is still
                // showing.
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(5);
                EventBus.getDefault().post(msgEvent);
                this.dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

}
