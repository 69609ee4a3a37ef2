/*
 * Fills the shared comm dialog with a single message and can recolour that message and re-skin its
 * two buttons. The message and optional background resources come from the arguments. The message
 * view is inflated into the parent's content area in addContentView and styled in initView.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.date.R;

/**
 * 通用对话框
 */
public class SingleMsgDialogFragment extends CommDialogFragment {

    private TextView messageText;

    /**
     * -1 means no custom background. newInstance stores neither key, so getInt falls back to -1
     * and the layout backgrounds stay.
     */
    private int negativeBg = -1;
    private int positiveBg = -1;

    /** 0 keeps the layout's message colour. */
    private int messageColor;

    /**
     * Not saved in the arguments, so it only takes effect if set before initView runs.
     */
    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    public static SingleMsgDialogFragment newInstance(String message, boolean showMask) {
        Bundle args = new Bundle();
        args.putBoolean("layout", showMask);
        args.putString("msg", message);
        SingleMsgDialogFragment fragment = new SingleMsgDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SingleMsgDialogFragment newInstanceWithBackgrounds(String message, boolean showMask, int negativeBg, int positiveBg) {
        Bundle args = new Bundle();
        args.putBoolean("layout", showMask);
        args.putString("msg", message);
        args.putInt("negative_bg", negativeBg);
        args.putInt("positive_bg", positiveBg);
        SingleMsgDialogFragment fragment = new SingleMsgDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        message = bundle.getString("msg");
        negativeBg = bundle.getInt("negative_bg", -1);
        positiveBg = bundle.getInt("positive_bg", -1);
    }

    @Override
    protected void addContentView(ViewGroup contentLayout) {
        // Inflated with attachToRoot false so layout params are resolved against contentLayout,
        // then added explicitly.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_single_msg_layout, contentLayout, false);
        messageText = findView(view, R.id.dialog_comm_prompt_msg_tv);
        contentLayout.addView(view);
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        // Relies on addContentView having already assigned messageText.
        setTextIfNotEmpty(messageText, message);
        if (messageColor != 0) {
            messageText.setTextColor(messageColor);
        }

        // 应用自定义按钮背景
        if (negativeBg != -1) {
            cancelTv.setBackgroundResource(negativeBg);
        }
        if (positiveBg != -1) {
            confirmTv.setBackgroundResource(positiveBg);
        }
    }
}
