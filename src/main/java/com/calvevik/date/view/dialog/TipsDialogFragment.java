/*
 * A tips dialog that shows one text string, optionally bold, in the content area supplied by
 * CommDialogFragment. The factories put the mode, layout and custom-style flags into the arguments
 * Bundle, and this class reads only the custom-style flag back. That flag decides both whether the
 * normal style is used and whether the key listener is installed. The text and bold flag must be
 * set before initView runs, because initView copies them into the TextView that addContentView
 * inflated.
 */
package com.calvevik.date.view.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.date.R;

/**
 * 提示对话框
 */
public class TipsDialogFragment extends CommDialogFragment {
    /**
     * Starts as true so an instance built without the "user_custom_style" argument behaves as the
     * custom-style case; handleArguments overwrites it.
     */
    private boolean userCustomStyle = true;

    public static TipsDialogFragment newInstance(boolean isDarkMode) {
        Bundle args = new Bundle();
        args.putBoolean("mode", isDarkMode);
        TipsDialogFragment fragment = new TipsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    public static TipsDialogFragment newInstance(boolean isDarkMode, boolean isWindowEnable) {
        Bundle args = new Bundle();
        args.putBoolean("mode", isDarkMode);
        args.putBoolean("layout", isWindowEnable);
        TipsDialogFragment fragment = new TipsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static TipsDialogFragment newInstance(boolean isDarkMode, boolean isWindowEnable, boolean useCustomStyle) {
        Bundle args = new Bundle();
        args.putBoolean("mode", isDarkMode);
        args.putBoolean("layout", isWindowEnable);
        args.putBoolean("user_custom_style", useCustomStyle);
        TipsDialogFragment fragment = new TipsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // An absent key yields true, so only the three-argument factory can switch custom style
        // off.
        userCustomStyle = arguments.getBoolean("user_custom_style", true);
    }

    @Override
    protected boolean useNormalStyle() {
        // Inverted: with custom style on, the normal style is not used, and the reverse.
        return !userCustomStyle;
    }

    @Override
    protected void setupKeyListener() {
        // With the normal style, the parent's key listener is never installed.
        if (userCustomStyle) {
            super.setupKeyListener();
        }
    }

    private TextView tipsText;
    private String text;
    private boolean bold;

    public void setTipsText(String text) {
        this.text = text;
    }

    /**
     * Writes the same field as setTipsText, so whichever of the two is called last wins.
     */
    public void setContent(String text) {
        this.text = text;
    }

    /** Bold off: the tips text is drawn in the normal typeface. */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    @Override
    protected void addContentView(ViewGroup parent) {
        // Passing false for attachToRoot keeps the parent's layout params but leaves attaching to
        // the explicit addView below.
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_tips_layout, parent, false);
        // The cast requires the layout's root view to be a TextView; any other root throws
        // ClassCastException here.
        tipsText = (TextView) contentView;
        parent.addView(contentView);
    }

    @Override
    public void initView(View view) {
        // tipsText is assigned in addContentView, so that call must already have happened or this
        // line and the typeface call fail on null.
        super.initView(view);
        setTextIfNotEmpty(tipsText, text);
        if (bold) {
            tipsText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        }
    }
}
