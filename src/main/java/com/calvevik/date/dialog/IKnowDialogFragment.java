/*
 * Shows a single message with one button that closes the dialog. The text travels in the arguments
 * from newInstance, is read in handleArguments and is shown in initData.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class IKnowDialogFragment extends BaseDialogFragment {

    private TextView hintText;
    private String tips;
    private Button confirmButton;

    public IKnowDialogFragment() {

    }

    /**
     * Putting the text in the arguments lets a re-created fragment get it back in handleArguments.
     */
    public static IKnowDialogFragment newInstance(String tips) {
        Bundle bundle = new Bundle();
        IKnowDialogFragment fragment = new IKnowDialogFragment();
        bundle.putString("tips",tips);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // tips can be null when newInstance was given null; initData then leaves hintText
        // unchanged.
        tips = arguments.getString("tips");
    }

    @Override
    protected void initView(View rootView) {
        hintText = findView(rootView, R.id.tv_i_know_hint);
        confirmButton = findView(rootView, R.id.btn_i_know);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0.8F, 0);
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(tips)) {
            hintText.setText(tips);
        }
        setupKeyListener();
    }

    /**
     * Wires only the confirm button; dismissAllowingStateLoss lets it close even after the host
     * has saved its state.
     */
    private void setupKeyListener() {
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_i_konw;
    }
}
