/*
 * Shows a message about applying to go live, chosen from three texts by the mode passed in, and
 * forwards its two buttons to an AnimationCallback. The constructor sets the layout, stores the
 * mode, fills the text and buttons for that mode, then binds the clicks. Cancel calls onStart, and
 * the confirm button calls onStop.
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

public class ApplyLiveDialog extends Dialog implements View.OnClickListener {
    /**
     * 0 shows the apply prompt, 1 a notice with only the confirm button, and any other value the
     * failed text with a retry label on the confirm button.
     */
    private int mode;
    private Context context;
    private Button cancelButton;
    private Button sureButton;
    private TextView contentText;
    private AnimationCallback listener;

    /**
     * The content view must be set before findViews, because findViewById only searches it. The
     * mode must be stored first as well, since findViews reads it to pick the text.
     */
    public ApplyLiveDialog(Context context, int mode) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_apply_live);
        this.context = context;
        this.mode = mode;
        findViews();
        init();
        bindClickListeners();
    }

    private void findViews() {
        contentText = findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.btn_common_sure_no_bg_cancel);
        sureButton = findViewById(R.id.btn_common_sure_no_bg_sure);
        if (mode == 0) {
            contentText.setText(context.getResources().getString(R.string.welcome_add_live_content));
        } else if (mode == 1) {
            // Mode 1 leaves only the confirm button, relabelled, so onStart can never be reached
            // in this mode.
            cancelButton.setVisibility(View.GONE);
            sureButton.setText(context.getResources().getString(R.string.know));
            contentText.setText(context.getResources().getString(R.string.welcome_add_live_check));
        } else {
            // Any mode other than 0 or 1 lands here, for example 2 or -1, and it keeps the cancel
            // button visible.
            contentText.setText(context.getResources().getString(R.string.welcome_add_live_content_failed));
            sureButton.setText(context.getResources().getString(R.string.again_apply));
        }
    }

    private void init() {

    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, so both can share this single listener.
        switch (v.getId()) {
            case R.id.btn_common_sure_no_bg_cancel:
                if (listener != null) {
                    listener.onStart();
                    dismiss();
                }
                break;
            case R.id.btn_common_sure_no_bg_sure:
                if (listener != null) {
                    listener.onStop();
                    dismiss();
                }
                break;
            default:
                break;
        }
        // Every click is reported to the analytics helper, including clicks made while no listener
        // is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }
}
