/*
 * Collects a custom flower count from an input panel and hands a value from 1 to 10000 to an
 * optional FlowerAmountListener. initData builds a PanelSwitchHelper that tracks keyboard and
 * panel state and dismisses the dialog once neither is showing. It also wires the confirm button
 * to validate the typed number. onResume hides the panel, then after a short delay shows it and
 * asks the helper to open the keyboard. onDestroy drops the listener reference.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.effective.android.panel.PanelSwitchHelper;

/**
 * Custom Flower Amount
 */
public class CustomFlowerDialog extends BaseDialogFragment {

    private PanelSwitchHelper panelManager;

    private LinearLayout panelLayout;
    private EditText inputEdit;
    private TextView sureButton;

    private CustomFlowerDialog.FlowerAmountListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets a frameless dialog with the comment-input style. It is set in onCreate so it
        // is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LiveEditCommentDialog);
    }

    @Override
    protected void initView(View view) {
        panelLayout = view.findViewById(R.id.ll_dialog_custom_flower);
        inputEdit = view.findViewById(R.id.et_dialog_custom_flower);
        sureButton = view.findViewById(R.id.tv_dialog_custom_flower_sure);
    }

    @Override
    protected void initData() {
        setupKeyListener();
        setupSubmitClick();
    }

    private void setupKeyListener() {
        // The helper is built only once; a later initData call reuses it instead of attaching a
        // second one.
        if (panelManager == null) {
            panelManager = new PanelSwitchHelper.Builder(this).addPanelChangeListener(new com.effective.android.panel.interfaces.listener.OnPanelChangeListener() {
                @Override
                public void onKeyboard() {
                    Logger.log("onKeyboard");
                }

                @Override
                public void onNone() {
                    // When the helper reports neither the keyboard nor the panel as showing, the
                    // dialog closes itself.
                    Logger.log("onNone");
                    dismiss();
                }

                @Override
                public void onPanel(com.effective.android.panel.view.panel.IPanelView contentView) {
                    Logger.log("onPanel");
                }

                @Override
                public void onPanelSizeChange(com.effective.android.panel.view.panel.IPanelView contentView, boolean visible, int width, int height, int oldw, int oldh) {
                }
            }).contentScrollOutsideEnable(false).build();
        }
    }

    private void setupSubmitClick() {
        sureButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Without a listener, a tap does nothing at all, not even validation.
                if (listener != null) {
                    String amountStr = inputEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(amountStr)) {
                        return;
                    }
                    int amount;
                    try {
                        // Any text that Integer.parseInt rejects falls into the catch and is
                        // treated as the maximum, so it lands in the too-large branch below.
                        amount = Integer.parseInt(amountStr);
                    } catch (NumberFormatException e) {
                        // Too many digits for an int: above the maximum.
                        amount = Integer.MAX_VALUE;
                    }

                    // The accepted range is 1 to 10000. "0" shows the minimum toast; "25000" shows
                    // the maximum toast and resets the field to 10000 without a callback; "500"
                    // calls onAmountSelected(500). The dialog stays open after a valid amount.
                    if (amount < 1) {
                        ToastUtils.show(getContext().getString(R.string.custom_flower_min));
                        return;
                    }
                    if (amount > 10000) {
                        ToastUtils.show(getContext().getString(R.string.custom_flower_max));
                        inputEdit.setText("10000");
                        return;
                    }

                    listener.onAmountSelected(amount);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The window slides in with the bottom animation style, sits at the bottom and
                // fills the whole screen.
                window.setWindowAnimations(R.style.Input_Bottom_window_anim_style);
                params.gravity = Gravity.BOTTOM;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel stays hidden until 100 ms after resume, when showPanel makes it visible and
        // switches to the keyboard. showPanel relies on panelManager having already been built by
        // setupKeyListener.
        panelLayout.setVisibility(View.INVISIBLE);
        inputEdit.postDelayed(() -> showPanel(), 100);
    }

    private void showPanel() {
        panelLayout.setVisibility(View.VISIBLE);
        panelManager.toKeyboardState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared on destroy, so a re-created dialog has none until
        // setCancelListener is called again.
        listener = null;
    }

    @Override
    protected boolean useNormalStyle() {
        return false;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_custom_flower_layout;
    }

    public void setCancelListener(CustomFlowerDialog.FlowerAmountListener listener) {
        this.listener = listener;
    }

    public interface FlowerAmountListener {
        void onAmountSelected(int amount);
    }
}
