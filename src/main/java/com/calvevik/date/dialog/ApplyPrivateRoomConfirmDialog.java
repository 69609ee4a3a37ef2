/*
 * Shows a private-room application confirmation whose message is a mode-specific rule prefix
 * followed by the per-minute flower price, with the price digits coloured. The constructor
 * inflates the layout, binds the views, builds the text and relabels the buttons for mode 3, then
 * wires the clicks. Each button reports through the callback given to setCallback and then closes
 * the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.AnimationCallback;

public class ApplyPrivateRoomConfirmDialog extends Dialog {

    private TextView contentText;
    private TextView cancelText;
    private TextView sureText;

    /**
     * Selects the rule text. Modes 0, 1 and 2 each have their own prefix, and every other value, 3
     * included, uses the already-applied prefix.
     */
    private int mode;
    private int price;

    private AnimationCallback callback;

    public ApplyPrivateRoomConfirmDialog(Context context, int mode, int price) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_apply_private_room_confirm);

        bindViews();
        // Must run after bindViews, because it writes into the bound text views.
        initData(mode, price);
        bindClick();
    }

    private void bindViews() {
        contentText = findViewById(R.id.tv_apply_private_room_confirm_dialog_content);
        cancelText = findViewById(R.id.tv_apply_private_room_confirm_dialog_cancel);
        sureText = findViewById(R.id.tv_apply_private_room_confirm_dialog_sure);
    }

    private void initData(int mode, int price) {
        this.mode = mode;
        this.price = price;

        contentText.setText(buildContent());

        // Mode 3 swaps both button labels; other modes keep the labels from the layout.
        if (3 == this.mode) {
            sureText.setText(R.string.i_know_l);
            cancelText.setText(R.string.cancel_application);
        }
    }

    private void bindClick() {
        cancelText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (callback != null) {
                    // The cancel button reports onStart, while the confirm button below reports
                    // onStop.
                    callback.onStart();
                    ApplyPrivateRoomConfirmDialog.this.dismiss();
                }
            }
        });

        sureText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (callback != null) {
                    callback.onStop();
                    ApplyPrivateRoomConfirmDialog.this.dismiss();
                }
            }
        });
    }

    private CharSequence buildContent() {
        Context context = getContext();
        String prefix;
        if (0 == mode) {
            prefix = context.getString(R.string.anchor_apply_private_room_rule_prefix);
        } else if (1 == mode) {
            prefix = context.getString(R.string.has_in_seat_apply_private_room_rule_prefix);
        } else if (2 == mode) {
            prefix = context.getString(R.string.apply_private_room_rule_prefix);
        } else {
            prefix = context.getString(R.string.has_applied_private_room_rule_prefix);
        }
        // The price is written as decimal digits directly before the unit string, so the coloured
        // span must cover exactly those digits.
        String suffix = price + context.getString(R.string.flower_per_minute_tilde);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(prefix).append(suffix);

        // Example: a 12-character prefix and a price of 30 give a span from 12 to 14, which
        // colours just "30". A negative price's minus sign is counted in the length and coloured
        // too. EXCLUSIVE_INCLUSIVE lets text inserted at the span's end take the colour.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fb)), prefix.length(), prefix.length() + String.valueOf(price).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return sb;
    }

    public void setCallback(AnimationCallback callback) {
        this.callback = callback;
    }
}
