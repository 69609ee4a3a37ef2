/*
 * Shows a recharge promotion popup in one of two layouts, picked by the bean's isRebateActivityPop
 * flag. newInstance stores the RechargeActivityBean under "data", handleArguments reads it back,
 * and initView inflates the matching layout into the parent view and wires its buttons. The rebate
 * layout is made non-cancelable, so onBackPressed closes it explicitly, while the plain layout
 * leaves back handling to the base class. Both layouts can open the charge-day web page, and each
 * destruction of the dialog posts an EventBus message of type 116.
 */
package com.calvevik.date.main.home.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.bean.RechargeActivityBean;
import com.calvevik.date.main.webview.RechargeActivityWebView;
import com.calvevik.date.view.BaselineShiftSpan;
import com.calvevik.date.view.ColoredTextSpan;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class RechargeActivityDialog extends BaseDialogFragment {

    private RechargeActivityBean rechargeBean;

    /**
     * Packs the bean into the arguments under the same "data" key that handleArguments reads.
     */
    public static RechargeActivityDialog newInstance(RechargeActivityBean rechargeActivityBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", rechargeActivityBean);
        RechargeActivityDialog dialog = new RechargeActivityDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void handleArguments(Bundle argument) {
        super.handleArguments(argument);
        rechargeBean = (RechargeActivityBean) argument.getSerializable("data");
    }

    @Override
    protected void initView(View parent) {
        // Requires rechargeBean to be non-null. Both branches inflate into parent with
        // attachToRoot true, so each layout's views are found through parent.
        if (rechargeBean.isRebateActivityPop()) {
            // Turns off cancelling for the rebate popup; onBackPressed below dismisses it
            // explicitly in this mode.
            setCancelable(false);
            // 返利活动弹框
            LayoutInflater.from(requireContext()).inflate(R.layout.layout_recharge_rebate, (ViewGroup) parent, true);
            ImageView giftImgBackgroundView = findView(parent, R.id.dialog_recharge_act_rebate_gift_box);
            // Integer.valueOf selects Glide's resource-id overload of load. override decodes the
            // drawable at 1080 by 1080 pixels before centerCrop fits it to the view.
            Glide.with(this).asDrawable().load(Integer.valueOf(R.drawable.icon_recharge_act_gift_box)).dontAnimate().centerCrop().override(1080, 1080).into(giftImgBackgroundView);
            ImageButton ibtnDetail = findView(parent, R.id.dialog_recharge_act_rebate_ibtn);
            ibtnDetail.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    RechargeActivityWebView.start(requireActivity(), ApiUrls.chargeDayUrl);
                    dismiss();
                }
            });
            TextView valView = findView(parent, R.id.tv_val);
            String rebateVal = rechargeBean.money;
            // The formatted string embeds the money text, and its first occurrence marks where the
            // larger colored span starts. For example, if money is "30" and first appears at index
            // 4, the value span covers 4 to 6 and the colored unit span covers 6 to 7.
            String valString = getString(R.string.recharge_activity_rebate_val, rebateVal);
            SpannableString valStringSS = new SpannableString(valString);
            int rebateValIndex = valString.indexOf(rebateVal);
            int unitStartIndex = rebateValIndex + rebateVal.length();
            valStringSS.setSpan(new ColoredTextSpan(getResources().getDimensionPixelSize(R.dimen.sw_dp_18), ResourcesCompat.getColor(getResources(), R.color.color_FFC207, null)), rebateValIndex, unitStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colors only the single character after the value, so the string resource must place
            // at least one character there.
            valStringSS.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.color_FFC207, null)), unitStartIndex, unitStartIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            valView.setText(valStringSS);
            TextView coinValTextView = findView(parent, R.id.dialog_recharge_act_rebate_val_tv);
            // coin is turned into text so indexOf can locate it inside the formatted flower
            // string.
            String coinVal = String.valueOf(rechargeBean.coin);
            String coinString = getString(R.string.flower, coinVal);
            SpannableString coinStringSS = new SpannableString(coinString);
            int coinUnitIndex = coinString.indexOf(coinVal);
            int coinUnitIndexEnd = coinUnitIndex + coinVal.length();
            // The baseline shift of -0.2 and the sw_dp_18 absolute size cover the same range. Only
            // the number changes, and the surrounding words keep the view's own size and baseline.
            coinStringSS.setSpan(new BaselineShiftSpan(-0.2), coinUnitIndex, coinUnitIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            coinStringSS.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.sw_dp_18)), coinUnitIndex, coinUnitIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            coinValTextView.setText(coinStringSS);
        } else {
            // Plain activity layout. setCancelable is not called here, and the layout has its own
            // close button.
            LayoutInflater.from(requireContext()).inflate(R.layout.layout_recharge_activity, (ViewGroup) parent, true);

            ImageView bgIv = findView(parent, R.id.recharge_bg_iv);
            Glide.with(this).asDrawable().load(Integer.valueOf(R.drawable.icon_recharge_activity_events_bg)).dontAnimate().centerCrop().into(bgIv);

            // sub_iv opens the same charge-day page as the rebate details button, then closes the
            // popup.
            findView(parent, R.id.sub_iv).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    RechargeActivityWebView.start(requireActivity(), ApiUrls.chargeDayUrl);
                    dismiss();
                }
            });

            findView(parent, R.id.close_iv).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    protected boolean onBackPressed() {
        // The rebate mode disabled cancelling, so back is handled here by dismissing and returning
        // true to mark the key as consumed. The other mode defers to the base class.
        if (rechargeBean.isRebateActivityPop()) {
            dismiss();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1, 0f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whichever layout was shown and however the dialog closed, so
        // subscribers handling type 116 receive it once per destruction.
        MsgEvent msg = new MsgEvent();
        msg.setType(116);
        EventBus.getDefault().post(msg);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_recharge_activity_layout;
    }
}
