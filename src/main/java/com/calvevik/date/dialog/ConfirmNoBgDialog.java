/*
 * Asks the user to confirm a message, with an optional custom confirm label and a cancel button
 * that can be hidden together with its divider line. Construction sets the layout, finds the
 * views, applies text, label and visibility, then binds clicks. Cancel calls the callback's
 * onStart and confirm calls onStop, and both dismiss whether or not a callback was set.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ConfirmNoBgDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String content;
    private String sure;
    private int showCanal;
    private Button btCanal, btSure;
    private TextView tvContent;
    private View viewLine;
    private AnimationCallback listener;

    public ConfirmNoBgDialog(Context context, String content, String sure, int showCanal) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_common_sure_no_bg);
        this.context = context;
        this.content = content;
        this.sure = sure;
        this.showCanal = showCanal;
        initViews();
        setData();
        bindListeners();
    }


    private void initViews() {
        tvContent = (TextView) this.findViewById(R.id.tv_common_sure_no_bg_content);
        btCanal = (Button) this.findViewById(R.id.btn_common_sure_no_bg_cancel);
        viewLine = (View) this.findViewById(R.id.view_common_sure_no_bg_line);
        btSure = (Button) this.findViewById(R.id.btn_common_sure_no_bg_sure);
    }

    private void setData() {
        // A showCanal of 0 removes both the cancel button and the line beside it, so confirm
        // stands alone; any other value keeps both.
        if (showCanal == 0){
            btCanal.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        // A null or empty label leaves the layout's own confirm text in place.
        if (!TextUtils.isEmpty(sure))
            btSure.setText(sure);
        tvContent.setText(content);
    }

    private void bindListeners() {
        btCanal.setOnClickListener(this);
        btSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_common_sure_no_bg_cancel:
                if (listener != null) {
                    listener.onStart();
                }
                this.dismiss();
                break;
            case R.id.btn_common_sure_no_bg_sure:
                if (listener != null) {
                    listener.onStop();
                }
                this.dismiss();
                break;
        }
        // Runs for every click routed here, including views outside the two cases.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }

}
