/*
 * Builds both children in code. The EditText has zero width and weight 1, so it fills whatever
 * space the button leaves, and a plain TextView serves as the button. A tap and a direct call both
 * run the same confirm method, and getInputView exposes the field itself.
 */
package com.tencent.qcloud.ugckit.module.effect.bubble;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input row for a bubble subtitle: a text field and a confirm button. Confirm hands the trimmed text to
 * the listener and clears the field; empty text is ignored.
 */
public class BubbleSubtitlePannel extends LinearLayout {

    public interface OnTextConfirmListener {
        void onTextConfirm(String text);
    }

    private final EditText inputView;
    private OnTextConfirmListener listener;

    public BubbleSubtitlePannel(Context context) {
        this(context, null);
    }

    public BubbleSubtitlePannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inputView = new EditText(context);
        inputView.setHint("输入字幕");
        inputView.setTextColor(Color.WHITE);
        inputView.setHintTextColor(Color.LTGRAY);
        addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextColor(Color.parseColor("#FB446F"));
        // These padding values are raw pixels, not dp.
        confirm.setPadding(24, 12, 24, 12);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        addView(confirm, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnTextConfirmListener(OnTextConfirmListener listener) {
        this.listener = listener;
    }

    public EditText getInputView() {
        return inputView;
    }

    /** Sends the typed text on; false when it is empty. */
    public boolean confirm() {
        // A null getText is treated as empty. Text made only of whitespace trims to "" and is
        // refused, while "  hi " is sent on as "hi".
        String text = inputView.getText() == null ? "" : inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // The field is cleared before the listener runs, even when there is no listener, so
        // confirmed text is used up either way; the listener receives the trimmed copy.
        inputView.setText("");
        if (listener != null) {
            listener.onTextConfirm(text);
        }
        return true;
    }
}
