/*
 * Bottom sheet with two options. Each click first dismisses the dialog, then reports the choice to
 * the listener given to setListener, if there is one.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

/**
 * The audience's "more" panel in a personal live room: apply for a one-to-one call, or vent.
 */
public class AudienceMoreDialog extends Dialog {

    private AudienceMoreListener listener;

    public AudienceMoreDialog(Context context) {
        super(context, R.style.BottomPopupDialog);
        // Full width, height of its content, pinned to the bottom; the params take effect only
        // once they are set back on the window.
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_audience_more);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        // The dialog is dismissed before the callback, so a listener that opens another screen or
        // dialog finds this one already gone.
        findViewById(R.id.tv_audience_more_media).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    listener.onMediaClick();
                }
            }
        });
        findViewById(R.id.tv_audience_more_vent).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
                if (listener != null) {
                    listener.onVentClick();
                }
            }
        });
    }

    /**
     * Can be set or replaced at any time after construction, since the handlers read the field at
     * click time; with no listener, a click only dismisses.
     */
    public void setListener(AudienceMoreListener listener) {
        this.listener = listener;
    }

    public interface AudienceMoreListener {
        void onMediaClick();

        void onVentClick();
    }
}
