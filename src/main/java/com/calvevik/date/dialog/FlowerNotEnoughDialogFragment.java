/*
 * Shows a two-button prompt and forwards the choice to an optional CommDialogListener that the
 * caller sets before showing; both buttons close the dialog after the callback.
 */
package com.calvevik.date.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class FlowerNotEnoughDialogFragment extends BaseDialogFragment {

    private TextView hintText;
    private Button cancelButton;
    private Button rechargeButton;
    /**
     * Optional; when it is null, both buttons only close the dialog.
     */
    private CommDialogFragment.CommDialogListener listener;

    public void setListener(CommDialogFragment.CommDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_flower_not_enough;
    }

    @Override
    protected void initView(View rootView) {
        hintText = findView(rootView, R.id.tv_flower_not_enough_hint);
        cancelButton = findView(rootView, R.id.btn_flower_not_enough_cancel);
        rechargeButton = findView(rootView, R.id.btn_flower_not_enough_recharge);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing goes through the base class helper on each start, after the window exists.
        setDialogSize(.8f, 0);
    }

    @Override
    protected void initData() {
        setupKeyListener();
    }

    private void setupKeyListener() {
        rechargeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The callback runs before dismissal, while this dialog is still attached.
                if (listener != null) {
                    listener.onConfirm();
                }
                // Allowing state loss means a click that arrives after the host has saved its
                // state still closes the dialog instead of throwing.
                dismissAllowingStateLoss();
            }
        });
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismissAllowingStateLoss();
            }
        });
    }

}
