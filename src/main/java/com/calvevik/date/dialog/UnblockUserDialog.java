/*
 * Shows a modal explaining why a user was restricted and what to do next, built entirely from the
 * constructor arguments. The constructor inflates the layout, then initViews fills both text views
 * and bindListeners wires the two buttons, so the views exist before any text is set. Both buttons
 * report through a single AnimationCallback set with setOnUnblockDialogListener, and each click is
 * also passed to the analytics auto-tracker.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class UnblockUserDialog extends Dialog implements View.OnClickListener
{

    private Button confirmButton;
    private Button cancelButton;
    /**
     * Selects the wording for the second text block: "0" and "1" each pick a combination of prompt
     * strings, and any other value shows a toast instead.
     */
    private String reasonType;


    private String reason;

    private String detail;

    private TextView ableContentTextView;

    private TextView disableReasonTextView;

    private AnimationCallback listener;

    private Context context;

    /**
     * The arguments are only stored here, and the text is built once at construction, so showing
     * different content needs a new dialog.
     */
    public UnblockUserDialog(Context context, String reasonOfType,String reason,String detail) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_able_reason);
        this.context = context;
        this.reasonType = reasonOfType;
        this.reason = reason;
        this.detail = detail;
        initViews();
        bindListeners();
    }

    private void initViews() {
        disableReasonTextView = findViewById(R.id.tv_disable_reason);
        ableContentTextView = findViewById(R.id.tv_able_content);
        cancelButton = findViewById(R.id.btn_common_sure_no_bg_cancel);
        confirmButton = findViewById(R.id.btn_common_sure_no_bg_sure);
        String promptOne = context.getString(R.string.unblock_user_prompt_one);
        // The reason is appended after the fixed prompt, and the span below starts at
        // promptOne.length(), so only the reason is colored; for a 10-character prompt and a
        // 4-character reason the span covers indices 10 to 14.
        String wholePromptOne = promptOne + reason;
        SpannableString spannableStringOne = new SpannableString(wholePromptOne);
        ForegroundColorSpan colorSpanOne = new ForegroundColorSpan(Color.parseColor("#FF3B30"));
        // SPAN_EXCLUSIVE_INCLUSIVE means text later inserted at the span's end would take the
        // color too, while text inserted at its start would not.
        spannableStringOne.setSpan(colorSpanOne, promptOne.length(), spannableStringOne.length(), 
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        disableReasonTextView.setText(spannableStringOne);

    if (reasonType.equals("0")) {
        String promptTwo = context.getString(R.string.unblock_user_prompt_two);
        String promptThree = context.getString(R.string.unblock_user_prompt_three);
        String wholePromptTwo = promptTwo + detail + promptThree;
        SpannableString spannableStringTwo = new SpannableString(wholePromptTwo);
        ForegroundColorSpan colorSpanTwo = new ForegroundColorSpan(Color.parseColor("#FF3B30"));
        // The colored range is exactly the detail between promptTwo and promptThree; with lengths
        // 8, 3 and 6 it spans indices 8 to 11, leaving promptThree uncolored.
        spannableStringTwo.setSpan(colorSpanTwo, promptTwo.length(), promptTwo.length() + detail.length(), 
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ableContentTextView.setText(spannableStringTwo);
    } else if (reasonType.equals("1")) {
        String promptFour = context.getString(R.string.unblock_user_prompt_four);
        String promptFive = context.getString(R.string.unblock_user_prompt_five);
        String promptSix = context.getString(R.string.unblock_user_prompt_six);
        String wholePromptThree = promptFour + promptFive + promptSix;
        SpannableString spannableStringTwo = new SpannableString(wholePromptThree);
        // Here the middle prompt string is the highlighted part rather than caller data, with the
        // same color and span flags as above.
        spannableStringTwo.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3B30")), 
                promptFour.length(), promptFour.length() + promptFive.length(), 
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ableContentTextView.setText(spannableStringTwo);
    } else {
        // In this case the content text view keeps whatever text the layout gave it.
        ToastUtils.show((Object) context.getString(R.string.unblock_user_prompt_seven));
    }

    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Confirm calls onStop and cancel calls onStart on the callback, and the dialog closes
        // after the callback has run.
        switch (v.getId()) {
            case R.id.btn_common_sure_no_bg_sure:
                if (listener != null) {
                    listener.onStop();
                    dismiss();
                }
                break;
            case R.id.btn_common_sure_no_bg_cancel:
                if (listener != null) {
                    listener.onStart();
                    dismiss();
                }
                break;
            default:
                break;
        }
        // Placed after the switch so every click, including one on an unmatched id, is reported.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }



    public void setOnUnblockDialogListener(AnimationCallback listener) {
        this.listener = listener;
    }
}
