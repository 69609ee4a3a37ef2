/*
 * Shows a message with a confirm button and an optional cancel button, and reports which one was
 * pressed through an AnimationCallback. The constructor sets the layout before finding views, and
 * finds them before filling text and binding clicks, because each step uses the views the one
 * before produced. Cancel calls onStart and confirm calls onStop when a callback is set, and
 * either button dismisses the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String content;
    private int showCanal;
    private Button btCanal;
    private TextView tvContent;
    private Button btSure;
    private AnimationCallback listener;

    public ConfirmDialog(Context context, String content, int showCanal) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_common_sure);
        this.context = context;
        this.content = content;
        this.showCanal = showCanal;
        initViews();
        setData();
        bindListeners();
    }


    private void initViews() {
        tvContent = (TextView) this.findViewById(R.id.tv_common_sure_content);
        btCanal = (Button) this.findViewById(R.id.btn_common_cancel);
        btSure = (Button) this.findViewById(R.id.btn_common_sure);
    }

    private void setData() {
        // Only a showCanal of exactly 0 hides cancel; any other value, such as 1 or -1, leaves it
        // visible.
        if (showCanal == 0)
            btCanal.setVisibility(View.GONE);
        tvContent.setText(content);
    }

    private void bindListeners() {
        btSure.setOnClickListener(this);
        btCanal.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_common_cancel:
                if (listener != null) {
                    listener.onStart();
                }
                this.dismiss();
                break;
            case R.id.btn_common_sure:
                if (listener != null) {
                    listener.onStop();
                }
                this.dismiss();
                break;
        }
        // Every click that reaches here is reported to analytics, after any dismiss above has run.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * The field is read at tap time, so a listener set after showing still gets the next tap; with
     * none set a tap only dismisses.
     */
    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }

}
