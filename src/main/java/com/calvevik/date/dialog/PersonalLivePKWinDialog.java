/*
 * Shows a full-screen, undimmed PK win notice made of a text chosen by winType and an SVGA
 * animation, and closes itself when the animation finishes. newInstance passes winType through the
 * arguments, and handleArguments reads it back. onStart stretches the window over the whole screen
 * and under the status bar, and the animation is stopped when the view is destroyed.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

public class PersonalLivePKWinDialog extends BaseDialogFragment {

    private int winType;
    private SVGAImageView animView;
    private TextView winText;

    /**
     * Keeps winType in the arguments, so a re-created dialog still shows the same text.
     */
    public static PersonalLivePKWinDialog newInstance(int winType) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_win_type", winType);
        PersonalLivePKWinDialog fragment = new PersonalLivePKWinDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // A missing value reads as 0, which selects the competitor_out_and_auto_win text.
        winType = bundle.getInt("key_win_type", 0);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_personal_live_pk_win;
    }

    @Override
    protected void initView(View contentView) {
        animView = contentView.findViewById(R.id.iv_personal_live_pk_win_anim);
        winText = contentView.findViewById(R.id.tv_personal_live_pk_win_text);
    }

    @Override
    protected void initData() {
        // winType 1 selects competitor_offline_and_auto_win; every other value, including the
        // default 0, keeps competitor_out_and_auto_win.
        boolean otherSideLeaveChannel = winType == 1;
        @StringRes int textResId = R.string.competitor_out_and_auto_win;
        if (otherSideLeaveChannel) {
            textResId = R.string.competitor_offline_and_auto_win;
        }
        winText.setText(textResId);

        // Only onFinished acts, closing the dialog at the end of the animation; the other
        // callbacks are required by the interface and do nothing.
        animView.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                dismiss();
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        setupKeyListener();
    }

    private void setupKeyListener() {
        Dialog dialog = getDialog();
        // Without a dialog or a window there is nothing to size, so the method returns without
        // changes.
        if (null == dialog) {
            return;
        }

        Window window = dialog.getWindow();
        if (null == window) {
            return;
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A dim amount of 0 leaves whatever is behind the dialog undarkened.
        lp.dimAmount = 0f;
        window.setAttributes(lp);

        // From Lollipop on, the content is laid out under a transparent status bar; older versions
        // only get the translucent status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the animation before the view is torn down, so playback doesn't go on for a view
        // that is gone.
        animView.stopAnimation();
        super.onDestroyView();
    }
}
