/*
 * Full-width dialog showing the PK introduction layout, closed by its close icon.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

public class PkIntroDialog extends Dialog {

    public PkIntroDialog(Context context) {
        super(context, R.style.dialog);
        setupWindow();
        setupListeners();
    }

    private void setupWindow() {
        Window win = getWindow();
        if (win != null) {
            // The content view is set on the window, and only when a window exists; the close-icon
            // lookup below depends on that layout.
            win.setContentView(R.layout.dialog_personal_live_pk_introduction);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(lp);
        }
    }

    private void setupListeners() {
        findViewById(R.id.iv_pk_introduction_dialog_close).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }
}
