/*
 * Shows the reward just earned by a sign-in, with two exits. SignInDialogFragment creates it
 * through newInstance with the day count, reward type, coin count, gift icon URL, gift name and
 * caller flag; handleArguments restores them with defaults, and initData fills the texts. The two
 * buttons each dismiss after their own action: the invite button posts an event on the default
 * EventBus, and the get-more button opens the task center page only when fromTaskCenter is false.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.webview.TaskCenterWebViewActivity;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class SignInSuccessDialogFragment extends BaseDialogFragment {

    private ImageView giftIcon;
    private TextView daysText;
    private TextView giftAmountText;
    private TextView inviteNowButton;
    private TextView getMoreButton;

    private int signDays;
    private String rewardType;
    private int coin;
    private String giftIconUrl;
    private String giftName;
    private boolean fromTaskCenter;

    public static SignInSuccessDialogFragment newInstance(int signDays, String rewardType, int coin, String giftIcon, String giftName, boolean fromTaskCenter) {
        Bundle bundle = new Bundle();
        bundle.putInt("signDays", signDays);
        bundle.putString("rewardType", rewardType);
        bundle.putInt("coin", coin);
        bundle.putString("giftIcon", giftIcon);
        bundle.putString("giftName", giftName);
        bundle.putBoolean("fromTaskCenter", fromTaskCenter);
        SignInSuccessDialogFragment dialogFragment = new SignInSuccessDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Missing values fall back to a coin reward of 0 for one day, with empty gift fields and
        // fromTaskCenter true.
        signDays = arguments.getInt("signDays", 1);
        rewardType = arguments.getString("rewardType", "2");
        coin = arguments.getInt("coin", 0);
        giftIconUrl = arguments.getString("giftIcon", "");
        giftName = arguments.getString("giftName", "");
        fromTaskCenter = arguments.getBoolean("fromTaskCenter", true);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_sign_in_success_df_layout;
    }

    @Override
    protected void initView(View view) {
        giftIcon = view.findViewById(R.id.iv_sign_in_success_gift_icon_df);
        daysText = view.findViewById(R.id.tv_sign_in_success_days_df);
        giftAmountText = view.findViewById(R.id.tv_sign_in_success_gift_amount_df);
        inviteNowButton = view.findViewById(R.id.tv_sign_in_success_invite_now_df);
        getMoreButton = view.findViewById(R.id.tv_sign_in_success_get_more_df);
    }

    @Override
    protected void initData() {
        daysText.setText(String.valueOf(signDays));

        // Type "2" shows only the formatted coin count and leaves the icon as the layout draws it;
        // any other type loads the gift icon URL and shows the gift name, as the slots in
        // SignInDialogFragment do.
        if (TextUtils.equals(rewardType, "2")) {
            giftAmountText.setText(getString(R.string.flow_star_amount, String.valueOf(coin)));
        } else {
            ImageLoader.load(requireActivity(), giftIconUrl, giftIcon);
            giftAmountText.setText(giftName);
        }

        setupKeyListener();
    }

    private void setupKeyListener() {
        inviteNowButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The event carries only its type; whichever subscriber handles that type acts on
                // it, and this dialog just closes.
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(121);
                EventBus.getDefault().post(msgEvent);
                dismiss();
            }
        });

        getMoreButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // When fromTaskCenter is true the button only closes the dialog, so no task center
                // page is started.
                if (!fromTaskCenter) {
                    TaskCenterWebViewActivity.start(requireActivity(), ApiUrls.taskUrl);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same transparent, fixed-width window as the sign-in dialog, with a slightly taller
        // height dimension.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_210);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_268);
        window.setAttributes(layoutParams);
    }
}
