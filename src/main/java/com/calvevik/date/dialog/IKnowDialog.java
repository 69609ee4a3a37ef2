/*
 * Displays a message with a single acknowledge button; tapping it calls onStop on the
 * AnimationCallback when one is set and then closes the dialog. Construction sets the layout,
 * finds the two views, fills the text and binds the click, in that order.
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

public class IKnowDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tvContent;
    private Button btIKnow;
    private AnimationCallback listener;
    private String content;

    public IKnowDialog(Context context, String content) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_common_i_know);
        this.context = context;
        this.content = content;
        initViews();
        setData();
        bindListeners();
    }


    private void initViews() {
        tvContent = (TextView) this.findViewById(R.id.tv_common_i_know_content);
        btIKnow = (Button) this.findViewById(R.id.btn_common_i_know);
    }

    private void setData() {
        tvContent.setText(content);
    }

    private void bindListeners() {
        btIKnow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the acknowledge button dismisses; any other view routed here goes straight to the
        // analytics call.
        if (v.getId() == R.id.btn_common_i_know) {
            if (listener != null) {
                listener.onStop();
            }
            this.dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * The field is read when the tap arrives, so a listener set after showing still receives it.
     */
    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }

}
