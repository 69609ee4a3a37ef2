/*
 * Shows a fixed prompt with two red-highlighted character ranges and two buttons: one closes the
 * dialog, the other opens the page at ApiUrls.fixDowUrl in a web view and then closes. The window
 * gets a fixed width and content height each time it starts.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class HWWhiteScreenDialog extends BaseDialogFragment {

    private TextView promptText;
    private Button nextTimeButton;
    private Button checkButton;

    /**
     * Creates the dialog with an empty arguments bundle; no parameters are read back.
     */
    public static HWWhiteScreenDialog newInstance() {
        Bundle args = new Bundle();
        HWWhiteScreenDialog fragment = new HWWhiteScreenDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_hw_white_screen_layout;
    }

    @Override
    protected void initView(View rootView) {
        promptText = rootView.findViewById(R.id.tv_hw_white_screen_prompt);
        nextTimeButton = rootView.findViewById(R.id.btn_hw_white_screen_next_time);
        checkButton = rootView.findViewById(R.id.btn_hw_white_screen_check);
    }

    @Override
    protected void initData() {
        String text = getString(R.string.hw_white_screen_prompt);
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.red));
        // Offsets 22 to 27 and 40 to 48 are fixed character indices into the localized string, so
        // each translation must be at least 48 characters long or setSpan throws
        // IndexOutOfBoundsException; EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge
        // uncoloured.
        spannableString.setSpan(colorSpan, 22, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A new span object is needed here, because setting the same span instance again would
        // move it to the second range instead of adding a second one.
        colorSpan = new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.red));
        spannableString.setSpan(colorSpan, 40, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptText.setText(spannableString);
        setupKeyListener();
    }

    private void setupKeyListener() {
        nextTimeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        checkButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The web page starts before dismissal and uses requireActivity, so the dialog
                // must still be attached when clicked.
                WebViewActivity.startWebViewWithMode(requireActivity(), ApiUrls.fixDowUrl, "", true);
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // Fixed width from a dimension resource with content height; the transparent background
        // lets the layout's own drawing show at the edges.
        params.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_210);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

}
