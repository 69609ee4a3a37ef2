/*
 * Shows a plain rules dialog sized by setDialogSize(0.75f, 0f); both its exit icon and its confirm
 * text only dismiss it.
 */
package com.calvevik.date.main.me.welfare.dialog;

import android.view.View;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class DrawCardRuleDialog extends BaseDialogFragment {

    /**
     * Plain factory that takes no arguments and only creates the dialog.
     */
    public static DrawCardRuleDialog setupKeyListener() {
        return new DrawCardRuleDialog();
    }

    @Override
    protected void initView(View rootView) {
        // Both views use SafeClickListener and do the same thing, closing the dialog.
        findView(rootView, R.id.dialog_draw_card_rule_exit_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        findView(rootView, R.id.dialog_draw_card_rule_submit_tv).setOnClickListener(new SafeClickListener() {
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
    protected int getLayoutId() {
        return R.layout.dialog_draw_card_rule_layout;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first value gives three quarters of the window; the 0 is passed to setDialogSize as
        // given.
        setDialogSize(0.75f, 0f);
    }
}
