/*
 * Shows a non-cancelable promotional popup in one of two modes, chosen by the "type" argument that
 * each factory writes. Type 1 keeps both buttons: the left one opens the nobility screen for the
 * current user's noble id, and the right one opens the consumer screen. Type 2 shows a coin reward
 * with a single confirm button that closes the popup. handleArguments fills type and coin,
 * initView hides or shows views by type, and initData then adjusts the layout according to what
 * initView left visible.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.nobility.NobilityActivity;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class AppActivity520PopupDialog extends BaseDialogFragment {
    /**
     * Only 1 and 2 are handled; any other value leaves the layout's default views and makes the
     * left button do nothing.
     */
    private int type;
    private int coin;
    private TextView leftTv;
    private TextView rightTv;

    public static AppActivity520PopupDialog newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        AppActivity520PopupDialog dialog = new AppActivity520PopupDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static AppActivity520PopupDialog newInstanceWithCoin(int coin) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putInt("coin", coin);
        AppActivity520PopupDialog dialog = new AppActivity520PopupDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // A bundle without "type" falls back to mode 1, and a missing "coin" reads as 0.
        type = bundle.getInt("type", 1);
        coin = bundle.getInt("coin");
    }

    @Override
    protected void initView(View view) {
        ImageView ivClose = (ImageView) findView(view, R.id.dialog_activity_520_close_tv);
        ivClose.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        TextView titleTv = (TextView) findView(view, R.id.dialog_activity_520_title_tv);
        TextView contentTv = (TextView) findView(view, R.id.dialog_activity_520_content_tv);
        RelativeLayout giftRl = (RelativeLayout) findView(view, R.id.dialog_activity_520_gift_rl);
        TextView giftCoinTv = (TextView) findView(view, R.id.dialog_activity_520_gift_coin_tv);
        TextView giftDesTv = (TextView) findView(view, R.id.dialog_activity_520_gift_des_tv);

        leftTv = (TextView) findView(view, R.id.dialog_activity_520_left_tv);
        rightTv = (TextView) findView(view, R.id.dialog_activity_520_right_tv);

        // Mode 1 keeps the layout's default title, text and both buttons, and only hides the
        // reward block.
        if (type == 1) {
            giftRl.setVisibility(View.GONE);
            giftDesTv.setVisibility(View.GONE);
        } else if (type == 2) {
            rightTv.setVisibility(View.GONE);
            leftTv.setText(getString(R.string.sure));

            titleTv.setText(getString(R.string.activity_520_shake_reward_title));
            contentTv.setVisibility(View.INVISIBLE);
            giftRl.setVisibility(View.VISIBLE);
            giftDesTv.setVisibility(View.VISIBLE);
            // For example, coin 50 is shown as "x50".
            giftCoinTv.setText("x" + coin);
        }
    }

    @Override
    protected void initData() {
        // The dialog cannot be closed by back press or outside tap. In mode 1 only the close icon
        // dismisses it, because neither button calls dismiss.
        setCancelable(false);
        // This relies on initView having already run. In mode 2 the right button is gone, so the
        // lone left button gets a start margin instead of its two-button position.
        if (rightTv.getVisibility() == View.GONE) {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) leftTv.getLayoutParams();
            layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.sw_dp_27));
            leftTv.setLayoutParams(layoutParams);
        }

        leftTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (type == 1) {
                    UserInfo generalUserInfo = UserSession.getInstance().getUser();
                    // With no cached user, a refresh is started and the click is dropped. The user
                    // has to tap again once the session holds a user.
                    if (generalUserInfo == null) {
                        UserSession.getInstance().refreshUser(false);
                        return;
                    }
                    NobilityActivity.start(requireContext(), generalUserInfo.getNoble_id());
                } else if (type == 2) {
                    dismiss();
                }
            }
        });

        rightTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Opens the screen without closing the popup.
                CommActivity.startConsumer(requireContext());
            }
        });
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_activity_520_layout;
    }
}
