/*
 * Lets the user pick one of two disable durations from a radio group and confirm or cancel. The
 * choice is held as the string "0" for the short option or "1" for the long one, which callers
 * read through getSelectedType once the callback fires. Each change of checked button rewrites
 * that value and swaps the highlight colour between the two buttons. Unlike the other confirm
 * dialogs here, a button tap dismisses only when a listener has been set.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class DisableTypeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private RadioButton rbShort, rbLong;
    private RadioGroup rgType;
    private String selectType;
    private Button btCanal, btSure;
    private AnimationCallback listener;

    public DisableTypeDialog(Context context) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_disable_type);
        this.context = context;
        initViews();
        emptyHook();
        bindListeners();
    }


    private void initViews() {
        rbShort = this.findViewById(R.id.rb_short_disable);
        rbLong = this.findViewById(R.id.rb_long_disable);
        rgType = this.findViewById(R.id.rg_disable);
        btCanal = (Button) this.findViewById(R.id.btn_common_sure_no_bg_cancel);
        btSure = (Button) this.findViewById(R.id.btn_common_sure_no_bg_sure);
    }


    private void bindListeners() {
        btCanal.setOnClickListener(this);
        btSure.setOnClickListener(this);
        // The short option is clicked before the change listener is attached, so the listener does
        // not run for it; selectType is set to "0" by hand instead, and the text colours are not
        // changed here.
        rbShort.performClick();
        selectType = "0";
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int index) {
                // 获取变更后的选中项的ID
                switch (index) {
                    // Picking long stores "1", checks long, unchecks short and moves the highlight
                    // colour from short to long; the short case mirrors this with "0".
                    case R.id.rb_long_disable:
                        selectType = "1";
                        rbLong.setChecked(true);
                        rbShort.setChecked(false);
                        rbLong.setTextColor(context.getResources().getColor(R.color.color_fb446f));
                        rbShort.setTextColor(context.getResources().getColor(R.color.color_999999));
                        break;
                    case R.id.rb_short_disable:
                        selectType = "0";
                        rbShort.setChecked(true);
                        rbShort.setTextColor(context.getResources().getColor(R.color.color_fb446f));
                        rbLong.setTextColor(context.getResources().getColor(R.color.color_999999));
                        rbLong.setChecked(false);
                        break;

                }
                // The group change is reported to analytics after the new value is stored.
                SensorsDataAutoTrackHelper.trackRadioGroup(group, index);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_common_sure_no_bg_cancel:
                // With no listener set the dialog stays open on either button; only the analytics
                // call below runs.
                if (listener != null) {
                    listener.onStart();
                    this.dismiss();
                }
                break;
            case R.id.btn_common_sure_no_bg_sure:
                if (listener != null) {
                    listener.onStop();
                    this.dismiss();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Returns "0" or "1"; it follows the radio group live, so a value read before confirm is the
     * current choice, not a confirmed one.
     */
    public String getSelectedType() {
        return selectType;
    }

    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }

    private void emptyHook() {
    }

}
