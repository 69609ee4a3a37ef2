/*
 * Shows a centered dialog about a gift, built from a gift name and id passed in as fragment
 * arguments. newInstance packs both values into a Bundle, handleArguments reads them back into
 * fields, and initData formats the hint text with the name and colors its bracketed part. The
 * three buttons report to an optional ChatMoreThanTenListener. The give button only calls
 * onGiveClick with the stored id and leaves the dialog open, the single button calls onSingleClick
 * and then dismisses, and the close icon dismisses without notifying anyone.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class ChatMoreThanTenDialogFragment extends BaseDialogFragment {
    private Window window;

    private ImageView closeButton;
    private TextView contentText;
    private TextView giveButton;
    private TextView singleButton;

    private int giftId;
    private String giftName;

    private ChatMoreThanTenListener listener;

    /**
     * The values travel in the arguments Bundle so they come back when the framework re-creates
     * the fragment. The keys "giftName" and "giftId" must match the ones read in handleArguments.
     */
    public static ChatMoreThanTenDialogFragment newInstance(String giftName, int giftId) {
        Bundle bundle = new Bundle();
        bundle.putString("giftName", giftName);
        bundle.putInt("giftId", giftId);

        ChatMoreThanTenDialogFragment fragment = new ChatMoreThanTenDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        giftName = bundle.getString("giftName");
        giftId = bundle.getInt("giftId");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The transparent window background means only the layout's own drawing shows. The width
        // comes from the sw_dp_200 dimension and the height wraps the content.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_200);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    protected void initView(View view) {
        contentText = (TextView) findView(view, R.id.tv_chat_more_than_ten_content);
        giveButton = (TextView) findView(view, R.id.tv_chat_more_than_ten_give);
        singleButton = (TextView) findView(view, R.id.tv_chat_more_than_ten_single);
        closeButton = (ImageView) findView(view, R.id.iv_chat_more_than_ten_close);
    }

    @Override
    protected void initData() {
        String hintText = getString(R.string.chat_more_than_ten_tip_hint, giftName);
        SpannableString spanString = new SpannableString(hintText);
        // The colored span runs from the full-width opening bracket through the closing one, both
        // included. For the text "ab（cd）e", start is 2 and end is 5 + 1 = 6. The formatted string
        // must contain both brackets, with the opening one first, for this range to be valid.
        int start = hintText.indexOf("（");
        int end = hintText.indexOf("）") + 1;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_FF008A));
        spanString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(spanString);

        setupKeyListener();
    }

    private void setupKeyListener() {
        giveButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The listener is optional; with none set, a tap on give does nothing.
                if (listener != null) {
                    listener.onGiveClick(giftId);
                }
            }
        });

        singleButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onSingleClick();
                }
                // This dismisses even when no listener is set. The state-loss variant lets the
                // dismissal run after the host has already saved its state.
                dismissAllowingStateLoss();
            }
        });

        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Despite its name, this sets the listener that receives both the give and the single button
     * callbacks.
     */
    public void setCancelListener(ChatMoreThanTenListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_chat_more_than_ten;
    }

    public interface ChatMoreThanTenListener {
        void onGiveClick(int giftId);

        void onSingleClick();
    }
}
