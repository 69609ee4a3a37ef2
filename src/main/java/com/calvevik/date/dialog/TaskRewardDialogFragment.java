/*
 * Shows a congratulation message naming a task reward and its coin count, with two buttons that
 * both just close it. newInstance stores the reward text and coin count in arguments, and
 * handleArguments reads them back with empty and zero defaults. initData puts the text into a
 * format string and the count into the amount view before wiring the buttons, and onStart makes
 * the window transparent and fixes its size.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class TaskRewardDialogFragment extends BaseDialogFragment {

    private ImageView closeButton;
    private TextView contentText;
    private TextView amountText;
    private TextView happyToAcceptButton;

    /**
     * Inserted into the congratulations string resource; an empty value leaves the message without
     * a reward name.
     */
    private String content;
    private int coin;

    public static TaskRewardDialogFragment newInstance(String content, int coin) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("coin", coin);
        TaskRewardDialogFragment dialogFragment = new TaskRewardDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        content = arguments.getString("content", "");
        coin = arguments.getInt("coin", 0);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_task_reward_df_layout;
    }

    @Override
    protected void initView(View view) {
        closeButton = view.findViewById(R.id.iv_task_center_close_df);
        contentText = view.findViewById(R.id.tv_task_center_content_df);
        amountText = view.findViewById(R.id.tv_task_center_amount_df);
        happyToAcceptButton = view.findViewById(R.id.tv_task_center_happy_to_accept_df);
    }

    @Override
    protected void initData() {
        contentText.setText(getString(R.string.congratulations_get_what_reward, content));
        amountText.setText(String.valueOf(coin));

        setupKeyListener();
    }

    /**
     * Neither button reports anything back to the caller; the close icon and the accept button
     * behave the same.
     */
    private void setupKeyListener() {
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        happyToAcceptButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent background and fixed width and height from dimension resources let the
        // layout's own shape be what shows.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_210);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_234);
        window.setAttributes(layoutParams);
    }
}
