/*
 * A two-button alert whose message area is inflated from an overridable layout, so subclasses can
 * swap the content by overriding getContentLayoutRes and setContent. Either button dismisses the
 * dialog first when autoDismiss is set, then tells the AlertClickListener.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

public class BaseAlertDialog extends Dialog {

    protected LinearLayout contentContainer;
    private TextView contentView;
    protected TextView positiveButton;
    private View middleDivider;
    private TextView negativeButton;
    /**
     * Starts true and nothing shown changes it, so every button tap dismisses before the listener
     * runs.
     */
    private boolean autoDismiss = true;
    protected AlertClickListener listener;

    /**
     * Calls overridable methods from the constructor, so subclass overrides run before the
     * subclass's own fields are assigned.
     */
    public BaseAlertDialog(Context context, CharSequence content) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_personal_live_base_alert);
        bindViews();
        setContent(content);
        bindListeners();
    }

    protected void bindViews() {
        contentContainer = findViewById(R.id.ll_personal_live_base_alert_dialog_root);
        // Inflated against the container so its layout params apply, but attached by hand at index
        // 0 so it comes before the container's own children.
        View inflate = LayoutInflater.from(getContext()).inflate(getContentLayoutRes(), contentContainer, false);
        contentContainer.addView(inflate, 0);
        // Looked up after inflation because it may live in the inflated content; a content layout
        // without this id leaves it null, and setMessage then ignores text.
        contentView = findViewById(R.id.tv_personal_live_base_alert_dialog_content);
        positiveButton = findViewById(R.id.tv_personal_live_base_alert_dialog_positive);
        middleDivider = findViewById(R.id.view_personal_live_base_alert_dialog_middle_divider);
        negativeButton = findViewById(R.id.tv_personal_live_base_alert_dialog_negative);
    }

    protected void setContent(CharSequence content) {
        setMessage(content);
    }

    protected void bindListeners() {
        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new SafeClickListener() {

        @Override
        protected void onClickEvent(View v) {
            switch (v.getId()) {
                case R.id.tv_personal_live_base_alert_dialog_negative:
                    if (autoDismiss) {
                        dismiss();
                    }
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                    break;

                case R.id.tv_personal_live_base_alert_dialog_positive:
                    if (autoDismiss) {
                        dismiss();
                    }
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                    break;
                default:
            }
        }
    };

    public void setMessage(CharSequence message) {
        if (contentView != null) {
            contentView.setText(message);
        }
    }

    /**
     * Hides the negative button and the divider beside it, and sets the positive label to a normal
     * typeface.
     */
    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
        middleDivider.setVisibility(View.GONE);
        positiveButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    public void setPositiveText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setNegativeText(CharSequence text) {
        negativeButton.setText(text);
    }

    public void setListener(AlertClickListener listener) {
        this.listener = listener;
    }

    protected int getContentLayoutRes() {
        return R.layout.layout_personal_live_base_alert_dialog_content;
    }

    public interface AlertClickListener {

        void onPositiveClick();

        void onNegativeClick();
    }
}
