/*
 * Serves as the abstract base for framed confirm and cancel alerts whose middle content a subclass
 * inflates through addContentView. onCreate reads the "mode" argument, which decides whether
 * cancel is shown, and the "layout" argument, which picks one of two layouts. initView builds the
 * content before looking up the buttons, and initData wires the clicks. Neither button dismisses
 * the dialog, so the listener or a subclass decides when to close it. The shouldIntercept hooks
 * let a subclass suppress the listener call.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public abstract class CommDialogFragment extends BaseDialogFragment {

    /**
     * Private, so subclasses register through setCancelListener or one of its aliases.
     */
    private CommDialogListener listener;
    protected TextView cancelTv;
    protected TextView confirmTv;
    protected String titleText;
    protected String message;
    protected String confirmText;
    protected String cancelText;
    /**
     * A value of 0 means "keep the layout color".
     */
    private int confirmTextColor, cancelTextColor;
    protected boolean showCancelButton, useSecondLayout;
    private View cancelDivider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Cancel is shown by default, both when there are no arguments and when "mode" is absent.
        showCancelButton = true;
        if (bundle != null) {
            showCancelButton = bundle.getBoolean("mode", true);
            // getLayoutId reads this flag, so it gives the right layout only after onCreate has
            // run.
            useSecondLayout = bundle.getBoolean("layout", false);
        }
        // DialogFragment requires setStyle before the dialog is created, which is why it runs
        // inside onCreate. An override that skips super loses the frameless CustomDialogStyle.
        setupKeyListener();
    }

    protected void setupKeyListener() {
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogStyle);
    }

    public void setCancelTextColor(@ColorInt int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public void setConfirmTextColor(@ColorInt int confirmTextColor) {
        this.confirmTextColor = confirmTextColor;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0.85f, 0f);
    }

    @Override
    protected int getLayoutId() {
        return useSecondLayout ? R.layout.dialog_comm_alert_second_layout : R.layout.dialog_comm_alert_layout;
    }

    @Override
    public void initView(View contentView) {
        FrameLayout flContainer =
                (FrameLayout) findView(contentView, R.id.dialog_comm_content_container_fl);
        // Runs before the button lookups, and subclasses fill their own view fields here. This is
        // why they call super.initView first and use those fields afterwards.
        addContentView(flContainer);
        cancelTv = (TextView) findView(contentView, R.id.dialog_comm_cancel_tv);
        confirmTv = (TextView) findView(contentView, R.id.dialog_comm_confirm_tv);
        // Nullable because not every layout variant may contain a divider; it is null-checked
        // before use.
        cancelDivider = findView(contentView, R.id.dialog_comm_cancel_divider);
    }

    protected abstract void addContentView(ViewGroup container);

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    /**
     * Empty or null text keeps the layout's default.
     */
    protected void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    // 钩子方法，供子类自定义按钮的处理逻辑
    protected boolean shouldInterceptConfirm() {
        return false; // 默认不拦截
    }

    protected boolean shouldInterceptCancel() {
        return false; // 默认不拦截
    }

    @Override
    public void initData() {
        // A hidden cancel button gets no click handler, but the cancelText and color below are
        // still applied to the invisible view.
        if (!showCancelButton) {
            cancelTv.setVisibility(View.GONE);
            if (cancelDivider != null) {
                cancelDivider.setVisibility(View.GONE);
            }
        } else {
            cancelTv.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    // Returning true from the hook consumes the tap, and no listener method runs.
                    if (!shouldInterceptCancel() && listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }

        // Text and color setters only take effect if called before initData runs, since they are
        // read once here.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmTv.setText(confirmText);
        }
        if (confirmTextColor != 0) {
            confirmTv.setTextColor(confirmTextColor);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTv.setText(cancelText);
        }
        if (cancelTextColor != 0) {
            cancelTv.setTextColor(cancelTextColor);
        }
        confirmTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The dialog stays open after confirm; closing it is left to the listener or the
                // subclass.
                if (!shouldInterceptConfirm() && listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    public void setCancelListener(CommDialogListener listener) {
        this.listener = listener;
    }

    // Other names callers use for setCancelListener.
    public void setDialogListener(CommDialogListener listener) {
        setCancelListener(listener);
    }

    public void setListener(CommDialogListener listener) {
        setCancelListener(listener);
    }

    public void setOnDialogClickListener(CommDialogListener listener) {
        setCancelListener(listener);
    }

    public void setCommDialogListener(CommDialogListener listener) {
        setCancelListener(listener);
    }

    public void setOnCommDialogListener(CommDialogListener listener) {
        setCancelListener(listener);
    }

    public interface CommDialogListener {
        void onConfirm();

        void onCancel();
    }
}
