/*
 * Shows a confirmation dialog after a successful VIP purchase and closes it when its confirm
 * button is tapped; it loads no data and sets its size in onStart.
 */
package com.calvevik.date.main.me.dialog;

import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * description：开通会员成功弹窗
 */
public class OpenVipDialogFragment extends BaseDialogFragment {

    /**
     * Takes no arguments, so there is no state for the dialog to restore.
     */
    public static OpenVipDialogFragment newInstance() {
        return new OpenVipDialogFragment();
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_open_vip_layout;
    }

    @Override
    protected void initView(View view) {
        TextView btn = findView(view, R.id.dialog_vip_confirm_tv);
        btn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied each time the dialog starts, using 0.8 as the first argument.
        setDialogSize(0.8f, 0);
    }
}
