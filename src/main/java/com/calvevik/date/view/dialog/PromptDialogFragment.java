/*
 * Shows a plain prompt with a title and a message on top of CommDialogFragment. One factory stores
 * only the cancel-button flag. The other also stores a "layout" flag, which this class never reads
 * itself. initView copies the base title and message into the two views and hides the title view
 * when there is no title.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.date.R;

public class PromptDialogFragment extends CommDialogFragment {

    private TextView titleTv;
    private TextView msgTv;

    public static PromptDialogFragment newInstance(boolean showCancelBtn) {
        Bundle args = new Bundle();
        args.putBoolean("mode", showCancelBtn);
        PromptDialogFragment fragment = new PromptDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static PromptDialogFragment newInstance(boolean showCancelBtn, boolean defaultLayout) {
        Bundle args = new Bundle();
        args.putBoolean("mode", showCancelBtn);
        args.putBoolean("layout", defaultLayout);
        PromptDialogFragment fragment = new PromptDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addContentView(ViewGroup contentView) {
        View bodyView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_prompt_layout, contentView, false);
        titleTv = findView(bodyView, R.id.dialog_comm_prompt_title_tv);
        msgTv = findView(bodyView, R.id.dialog_comm_prompt_msg_tv);
        contentView.addView(bodyView);
    }

    @Override
    public void initView(View bodyView) {
        super.initView(bodyView);
        setTextIfNotEmpty(titleTv, titleText);
        setTextIfNotEmpty(msgTv, message);
        // With an empty title, the title view is removed from layout so only the message takes
        // space.
        if (TextUtils.isEmpty(titleText)) {
            titleTv.setVisibility(View.GONE);
        }
    }
}
