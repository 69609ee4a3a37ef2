/*
 * Shows a seven-slot daily sign-in calendar and lets the user sign in for today. newInstance packs
 * the slot list, today's sign-in flag, the running day count and the caller flag into arguments,
 * and handleArguments reads them back. initView looks up every slot's views, and initData fills
 * the slots through refreshDayItems before wiring the button. A tap posts the sign-in request; on
 * success it refreshes the user, opens SignInSuccessDialogFragment on the top activity with the
 * same day count and caller flag, and closes this dialog. signedCount is shared across the
 * per-slot calls and decides which empty slot is marked as today's.
 */
package com.calvevik.date.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.ActivityStack;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.SignInNewBean;
import com.calvevik.date.main.bean.SignInSuccessBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import java.util.ArrayList;

public class SignInDialogFragment extends BaseDialogFragment {

    private TextView daysText;
    private TextView oneDayText;
    private ImageView oneDayIcon;
    private TextView oneDayAmount;
    private TextView twoDayText;
    private ImageView twoDayIcon;
    private TextView twoDayAmount;
    private TextView threeDayText;
    private ImageView threeDayIcon;
    private TextView threeDayAmount;
    private TextView fourDayText;
    private ImageView fourDayIcon;
    private TextView fourDayAmount;
    private TextView fiveDayText;
    private ImageView fiveDayIcon;
    private TextView fiveDayAmount;
    private TextView sixDayText;
    private ImageView sixDayIcon;
    private TextView sixDayAmount;
    private TextView sevenDayText;
    private ImageView sevenDayIcon;
    private TextView sevenDayAmount;
    private TextView signInNowButton;
    private LinearLayout oneDayBg;
    private LinearLayout twoDayBg;
    private LinearLayout threeDayBg;
    private LinearLayout fourDayBg;
    private LinearLayout fiveDayBg;
    private LinearLayout sixDayBg;
    private LinearLayout sevenDayBg;
    private ImageView oneDaySigned;
    private ImageView twoDaySigned;
    private ImageView threeDaySigned;
    private ImageView fourDaySigned;
    private ImageView fiveDaySigned;
    private ImageView sixDaySigned;
    private ImageView sevenDaySigned;

    /**
     * One entry per calendar slot; only indexes 0 to 6 reach the screen, and slots past the list's
     * end keep whatever the layout draws.
     */
    private ArrayList<SignInNewBean.UserSignVOListBean> signInList = new ArrayList<>();
    /**
     * 1 means already signed in today, which greys the button and makes requestSignIn return at
     * once; 0, the default when the argument is absent, lets the first unsigned slot be
     * highlighted.
     */
    private int todaySign;
    /**
     * Shown in daysText and passed unchanged to the success dialog; defaults to 1.
     */
    private int signDays;
    /**
     * Number of signed slots seen so far in the pass over signInList; it is never reset, so it
     * only holds for the single refreshDayItems call made from initData.
     */
    private int signedCount;

    /**
     * Forwarded to the success dialog, where true keeps the get-more button from opening the task
     * center page; defaults to true.
     */
    private boolean fromTaskCenter;

    /**
     * Values go into the argument Bundle rather than fields so a fragment recreated by the
     * fragment manager still has them, which is why the list entries are Parcelable.
     */
    public static SignInDialogFragment newInstance(ArrayList<SignInNewBean.UserSignVOListBean> signInList, int todaySign, int signDays, boolean fromTaskCenter) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("sign_in", signInList);
        bundle.putInt("today_sign", todaySign);
        bundle.putInt("sign_days", signDays);
        bundle.putBoolean("fromTaskCenter", fromTaskCenter);
        SignInDialogFragment dialogFragment = new SignInDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        signInList = arguments.getParcelableArrayList("sign_in");
        todaySign = arguments.getInt("today_sign", 0);
        signDays = arguments.getInt("sign_days", 1);
        fromTaskCenter = arguments.getBoolean("fromTaskCenter", true);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_sign_in_df_layout;
    }

    @Override
    protected void initView(View view) {
        daysText = view.findViewById(R.id.tv_sign_in_days_df);
        oneDayText = view.findViewById(R.id.tv_sign_in_one_day_df);
        oneDayIcon = view.findViewById(R.id.iv_sign_in_one_day_df);
        oneDayAmount = view.findViewById(R.id.tv_sign_in_one_day_amount_df);
        twoDayText = view.findViewById(R.id.tv_sign_in_two_day_df);
        twoDayIcon = view.findViewById(R.id.iv_sign_in_two_day_df);
        twoDayAmount = view.findViewById(R.id.tv_sign_in_two_day_amount_df);
        threeDayText = view.findViewById(R.id.tv_sign_in_three_day_df);
        threeDayIcon = view.findViewById(R.id.iv_sign_in_three_day_df);
        threeDayAmount = view.findViewById(R.id.tv_sign_in_three_day_amount_df);
        fourDayText = view.findViewById(R.id.tv_sign_in_four_day_df);
        fourDayIcon = view.findViewById(R.id.iv_sign_in_four_day_df);
        fourDayAmount = view.findViewById(R.id.tv_sign_in_four_day_amount_df);
        fiveDayText = view.findViewById(R.id.tv_sign_in_five_day_df);
        fiveDayIcon = view.findViewById(R.id.iv_sign_in_five_day_df);
        fiveDayAmount = view.findViewById(R.id.tv_sign_in_five_day_amount_df);
        sixDayText = view.findViewById(R.id.tv_sign_in_six_day_df);
        sixDayIcon = view.findViewById(R.id.iv_sign_in_six_day_df);
        sixDayAmount = view.findViewById(R.id.tv_sign_in_six_day_amount_df);
        sevenDayText = view.findViewById(R.id.tv_sign_in_seven_day_df);
        sevenDayIcon = view.findViewById(R.id.iv_sign_in_seven_day_df);
        sevenDayAmount = view.findViewById(R.id.tv_sign_in_seven_day_amount_df);
        signInNowButton = view.findViewById(R.id.tv_sign_in_sign_in_now);
        oneDayBg = view.findViewById(R.id.ll_sign_in_one_day_bg_df);
        twoDayBg = view.findViewById(R.id.ll_sign_in_two_day_bg_df);
        threeDayBg = view.findViewById(R.id.ll_sign_in_three_day_bg_df);
        fourDayBg = view.findViewById(R.id.ll_sign_in_four_day_bg_df);
        fiveDayBg = view.findViewById(R.id.ll_sign_in_five_day_bg_df);
        sixDayBg = view.findViewById(R.id.ll_sign_in_six_day_bg_df);
        sevenDayBg = view.findViewById(R.id.ll_sign_in_seven_day_bg_df);
        oneDaySigned = view.findViewById(R.id.iv_sign_in_one_day_signed_df);
        twoDaySigned = view.findViewById(R.id.iv_sign_in_two_day_signed_df);
        threeDaySigned = view.findViewById(R.id.iv_sign_in_three_day_signed_df);
        fourDaySigned = view.findViewById(R.id.iv_sign_in_four_day_signed_df);
        fiveDaySigned = view.findViewById(R.id.iv_sign_in_five_day_signed_df);
        sixDaySigned = view.findViewById(R.id.iv_sign_in_six_day_signed_df);
        sevenDaySigned = view.findViewById(R.id.iv_sign_in_seven_day_signed_df);
    }

    @Override
    protected void initData() {
        // bindDayItem sets this again to signDays for every slot it binds, so this value is the one
        // on screen when the list is empty.
        daysText.setText(String.valueOf(signDays));

        refreshDayItems();

        // The listener is set after refreshDayItems, and setOnClickListener makes a view clickable
        // again, so the setClickable(false) for an already signed day does not stop taps;
        // requestSignIn's own todaySign check is what prevents a repeat request.
        setupKeyListener();
    }

    private void setupKeyListener() {
        signInNowButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                requestSignIn();
            }
        });
    }

    /**
     * Greys the button when today is already signed, then binds each list entry to the fixed slot
     * views matching its index. The if-chain maps index to slot because the seven slots are
     * separate fields; entries from index 7 on match no branch and are not bound.
     */
    private void refreshDayItems() {
        if (todaySign == 1) {
            signInNowButton.setClickable(false);
            signInNowButton.setText(getString(R.string.signed_in_today));
            signInNowButton.setBackgroundResource(R.drawable.shape_f4f6f9_round_btn_bg);
            signInNowButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_BFBFBF));
        }
        for (int i = 0; i < signInList.size(); i++) {
            if (i == 0) {
                bindDayItem(oneDayBg, oneDayText, oneDayAmount, oneDayIcon, oneDaySigned, i);
            } else if (i == 1) {
                bindDayItem(twoDayBg, twoDayText, twoDayAmount, twoDayIcon, twoDaySigned, i);
            } else if (i == 2) {
                bindDayItem(threeDayBg, threeDayText, threeDayAmount, threeDayIcon, threeDaySigned, i);
            } else if (i == 3) {
                bindDayItem(fourDayBg, fourDayText, fourDayAmount, fourDayIcon, fourDaySigned, i);
            } else if (i == 4) {
                bindDayItem(fiveDayBg, fiveDayText, fiveDayAmount, fiveDayIcon, fiveDaySigned, i);
            } else if (i == 5) {
                bindDayItem(sixDayBg, sixDayText, sixDayAmount, sixDayIcon, sixDaySigned, i);
            } else if (i == 6) {
                bindDayItem(sevenDayBg, sevenDayText, sevenDayAmount, sevenDayIcon, sevenDaySigned, i);
            }
        }
    }

    /**
     * Sets one slot's status text and colours, then its reward text and icon. With todaySign 0 and
     * sign dates on entries 0 and 1, signedCount is 2 when i reaches 2, so slot 2 gets the orange
     * available-today look and slot 3 (3 != 2) shows its to-sign date text.
     */
    private void bindDayItem(LinearLayout dayBg, TextView dayText, TextView dayAmount, ImageView dayIcon, ImageView signedImage, int i) {
        if (!TextUtils.isEmpty(signInList.get(i).getSignDate())) {
            // Counted before later slots are checked, because the highlight test below compares
            // the slot index with this count.
            signedCount++;
            dayText.setText(getString(R.string.sign_in_done));
            dayText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_ADAEB0));
            dayAmount.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_ADAEB0));
            signedImage.setVisibility(View.VISIBLE);
        } else {
            // Only the empty slot whose index equals the number of signed slots before it is
            // highlighted; once today is signed, no slot is.
            if (todaySign == 0 && i == signedCount) {
                dayText.setText(getString(R.string.available_today));
                dayText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_FE7911));
                dayAmount.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_FE7911));
                dayBg.setBackgroundResource(R.drawable.shape_fef2ee_six_bg);
            } else {
                dayText.setText(getString(R.string.sign_in_days, signInList.get(i).getToSignDate()));
            }
        }
        // Reward type "2" shows a coin amount with a fixed flower drawable; any other value, null
        // included, shows the gift name and loads the gift icon from its URL.
        if (TextUtils.equals(signInList.get(i).getRewardType(), "2")) {
            dayAmount.setText("+" + signInList.get(i).getCoin());
            dayIcon.setImageResource(R.drawable.live_send_flower);
        } else {
            dayAmount.setText(signInList.get(i).getGiftName());
            ImageLoader.load(requireActivity(), signInList.get(i).getGiftIcon(), dayIcon);
        }
        daysText.setText(String.valueOf(signDays));
    }

    /**
     * Sends the sign-in with the stored access token and hands the response to the success dialog.
     */
    private void requestSignIn() {
        if (todaySign == 1) {
            return;
        }
        // Disabled while the request is in flight so a second tap cannot send another; both
        // callbacks enable it again.
        signInNowButton.setClickable(false);
        String userToken = PreferenceStore.getString("access_token");
        getDisposables().add(HttpClient.request(ApiUrls.anchorBaseUrl + ApiUrls.signDoPath)
                .param("access_token", userToken)
                .execute(new HttpCallback2<SignInSuccessBean>() {
                    @Override
                    public void onSuccess(SignInSuccessBean response) {
                        // The response can arrive after the fragment has been detached; with no
                        // context the view updates and the follow-up dialog are skipped.
                        if (getContext() == null) {
                            return;
                        }
                        UserSession.getInstance().refreshUser(false);
                        signInNowButton.setClickable(true);

                        // The success dialog goes through the top activity's fragment manager, not
                        // this fragment's, and only then is this dialog dismissed.
                        showSuccessDialog(response);
                        dismiss();
                    }

                    @Override
                    public void onError(ApiException e) {
                        if (getContext() == null) {
                            return;
                        }
                        signInNowButton.setClickable(true);
                    }
                }));
    }

    private void showSuccessDialog(SignInSuccessBean response) {
        // If the top activity is null or not a FragmentActivity, no success dialog appears even
        // though the sign-in already succeeded.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity instanceof FragmentActivity) {
            FragmentActivity ac = (FragmentActivity) activity;
            SignInSuccessDialogFragment.newInstance(signDays, response.getRewardType(), response.getCoin(), response.getGiftIcon(), response.getGiftName(), fromTaskCenter)
                    .show(ac.getSupportFragmentManager(), "SignInSuccessDialogFragment");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent window background and fixed sizes from dimension resources let the
        // layout's own shape define how the dialog looks.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_210);
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_258);
        window.setAttributes(layoutParams);
    }

}
