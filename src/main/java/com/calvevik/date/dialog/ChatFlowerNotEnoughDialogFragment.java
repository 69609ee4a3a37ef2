/*
 * Reads a content string from the arguments, highlights its parenthesised part in one color, and
 * offers recharge and cancel buttons. BaseDialogFragment drives the steps: handleArguments, then
 * initView finds the views, then initData builds the text and click handlers, while onStart sets
 * the dialog size.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * Shows a hint with its parenthesised part highlighted. Either button calls the callback set through
 * setCallback first, when there is one, and then closes.
 */
public class ChatFlowerNotEnoughDialogFragment extends BaseDialogFragment {

    public interface Callback2 {

        void onRechargeClick();

        void onCancelClick();
    }

    private String content;

    private TextView hintView;

    private Button cancelButton;

    private Button rechargeButton;

    private Callback2 callback;

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);

        // content must not be null, since initData builds a SpannableString and calls indexOf on
        // it.
        content = arguments.getString("content");
    }

    @Override
    protected void initView(View rootView) {
        hintView = (TextView) findView(rootView, R.id.tv_flower_not_enough_hint);
        cancelButton = (Button) findView(rootView, R.id.btn_flower_not_enough_cancel);
        rechargeButton = (Button) findView(rootView, R.id.btn_flower_not_enough_recharge);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0.8f, 0);
    }

    @Override
    protected void initData() {

        SpannableString tipsStr = new SpannableString(content);

        // Example: for "Need (10) flowers", index1 is 5 and index2 is 9, so the span covers "(10)"
        // including both brackets. The content must contain "(" and then ")" for the span range to
        // be valid.
        int index1 = content.indexOf("(");
        int index2 = content.indexOf(")") + 1;

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the highlight.
        tipsStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF008A)), index1, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintView.setText(tipsStr);

        setupKeyListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_chat_flower_not_enough;
    }

    private void setupKeyListener() {
        // The callback runs before the dismiss, so it fires while the dialog is still attached. A
        // null callback only closes the dialog.
        rechargeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (callback != null) {
                    callback.onRechargeClick();
                }
                dismissAllowingStateLoss();
            }
        });
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (callback != null) {
                    callback.onCancelClick();
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }
}
