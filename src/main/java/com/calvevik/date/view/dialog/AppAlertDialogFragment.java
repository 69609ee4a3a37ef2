/*
 * Provides a centred alert with a title, a message and two buttons, styled from an optional
 * DialogStyleData parcel passed as arguments. initView fills the title and message and then calls
 * applyButtonStyles, which subclasses reuse after building their own content. Each button reports
 * to the shared CommDialogListener and then dismisses the dialog. In single-button mode the cancel
 * view is the one kept, so its tap arrives as onCancel.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.model.DialogStyleData;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * 通用弹窗底座/单按钮/双按钮
 */
public class AppAlertDialogFragment extends BaseDialogFragment {

    /**
     * Protected so subclasses can reach it; it is cleared in onDestroy.
     */
    protected CommDialogFragment.CommDialogListener listener;
    private TextView titleTv;
    private TextView msgTv;
    /**
     * Stays null when built with newInstance(), so every text, color and button keeps its layout
     * default.
     */
    protected DialogStyleData styleData;
    protected TextView cancelTv;
    protected TextView confirmTv;

    public void setCancelListener(CommDialogFragment.CommDialogListener listener) {
        this.listener = listener;
    }

    public static AppAlertDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        AppAlertDialogFragment fragment = new AppAlertDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static AppAlertDialogFragment newInstanceWithStyle(DialogStyleData styleData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("style_data", styleData);
        AppAlertDialogFragment fragment = new AppAlertDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        styleData = bundle.getParcelable("style_data");
    }

    @Override
    protected void initView(View view) {
        titleTv = (TextView) findView(view, R.id.dialog_title_tv);
        msgTv = (TextView) findView(view, R.id.dialog_msg_tv);
        cancelTv = (TextView) findView(view, R.id.dialog_cancel_tv);
        confirmTv = (TextView) findView(view, R.id.dialog_confirm_tv);
        // Default selected state, which applyButtonStyles overrides whenever styleData is present.
        cancelTv.setSelected(true);

        if (styleData != null) {
            // An empty title hides the title view entirely, while an empty message only keeps the
            // layout's own message text.
            if (TextUtils.isEmpty(styleData.title)) {
                titleTv.setVisibility(View.GONE);
            } else {
                setTextIfNotEmpty(titleTv, styleData.title);
            }
            setTextIfNotEmpty(msgTv, styleData.msg);

            // A color of 0 means "not set", so fully transparent black can never be applied as a
            // custom color.
            if (styleData.msgColor != 0) {
                msgTv.setTextColor(styleData.msgColor);
            }
            if (styleData.titleColor != 0) {
                titleTv.setTextColor(styleData.titleColor);
            }
        }

        applyButtonStyles();
    }

    protected void applyButtonStyles() {
        if (styleData != null) {
            // Single-button mode hides confirmTv and restyles cancelTv with the singleBtn* fields;
            // the leftBtn* and rightBtn* fields are then ignored.
            if (styleData.singleBtn) {
                confirmTv.setVisibility(View.GONE);
                setTextIfNotEmpty(cancelTv, styleData.singleBtnText);
                if (styleData.singleBtnColor != 0) {
                    cancelTv.setTextColor(styleData.singleBtnColor);
                }
                if (styleData.singleBtnBg != 0) {
                    cancelTv.setBackgroundResource(styleData.singleBtnBg);
                }
                cancelTv.setSelected(styleData.singleBtnSelected);
            } else {
                setTextIfNotEmpty(cancelTv, styleData.leftBtnText);
                if (styleData.leftBtnColor != 0) {
                    cancelTv.setTextColor(styleData.leftBtnColor);
                }
                if (styleData.leftBtnBg != 0) {
                    cancelTv.setBackgroundResource(styleData.leftBtnBg);
                }
                cancelTv.setSelected(styleData.leftBtnSelected);

                setTextIfNotEmpty(confirmTv, styleData.rightBtnText);
                if (styleData.rightBtnColor != 0) {
                    confirmTv.setTextColor(styleData.rightBtnColor);
                }
                if (styleData.rightBtnBg != 0) {
                    confirmTv.setBackgroundResource(styleData.rightBtnBg);
                }
                confirmTv.setSelected(styleData.rightBtnSelected);
            }
        }
    }

    /**
     * Null or empty text leaves whatever the layout or an earlier call put there.
     */
    protected void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    @Override
    protected void initData() {
        cancelTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    // The listener is called before dismiss, and both buttons close the dialog
                    // even with no listener set.
                    listener.onCancel();
                }
                dismiss();
            }
        });
        confirmTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width ratio 0.85, the same as CommDialogFragment, so the two alert styles match.
        setDialogSize(0.85f, 0f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_app_alert_layout;
    }
}
