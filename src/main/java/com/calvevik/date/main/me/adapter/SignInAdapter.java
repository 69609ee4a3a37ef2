/*
 * Draws one cell for each sign-in day from its config. setSignInState stores the count of days
 * already signed and a mode, and convert reads both on the next bind. It does not refresh rows
 * itself, so it must be called before data is set or be followed by a refresh. Prize cells show a
 * gift image with reward text or a level icon; plain cells show the day number and highlight the
 * next day to sign.
 */
package com.calvevik.date.main.me.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.SignInConfigData;
import com.calvevik.date.main.me.viewholder.SignInViewHolder;

public class SignInAdapter extends BaseQuickAdapter<SignInConfigData, SignInViewHolder> {

    private int     signedDay;
    private int     mode;

    public SignInAdapter() {
        super(R.layout.item_sign_in_data_layout);
    }

    public void setSignInState(int signedDay, int mode) {
        this.signedDay = signedDay;
        this.mode = mode;
    }

    @Override
    protected void convert(SignInViewHolder helper, SignInConfigData item) {
        // A prize value of 1 shows coin text, 2 shows the gift name, and any higher value shows
        // the gift name with coins on a second line; values below 1 draw a plain day cell.
        boolean prize = item.prize >= 1;
        // Status 1 marks a level-prize cell that shows only its icon, in both the prize and plain
        // branches.
        boolean isLevelPrizeItem = item.status == 1;
        // Mode 1 suppresses the next-day highlight set further down.
        boolean vipSuccess = mode == 1;
        int prizeType = item.prize;
        if (prize) {
            helper.titleView.setVisibility(View.INVISIBLE);
            helper.checkView.setVisibility(View.VISIBLE);
            if (isLevelPrizeItem) {
                helper.subtitleView.setVisibility(View.INVISIBLE);
                helper.rewardView.setVisibility(View.INVISIBLE);
                helper.iconView.setVisibility(View.VISIBLE);
            } else {
                helper.rewardView.setVisibility(View.VISIBLE);
                StringBuilder valueBuilder = new StringBuilder();
                switch (prizeType) {
                    case 1:
                        // A coin value of zero or less leaves the reward text empty.
                        if (item.coin > 0) {
                            valueBuilder.append("+").append(item.coin).append(getContext().getString(R.string.currency_unit));
                        }
                        break;
                    case 2:
                        valueBuilder.append(item.gift_name);
                        break;
                    default:
                        valueBuilder.append(item.gift_name);
                        if (item.coin > 0) {
                            valueBuilder.append("\r\n");
                            valueBuilder.append("+").append(item.coin).append(getContext().getString(R.string.currency_unit));
                        }
                        break;
                }
                helper.rewardView.setText(valueBuilder);
                helper.iconView.setVisibility(View.INVISIBLE);
                // Example: level 5 shows "Lv.5" under the reward, while level 0 hides the
                // subtitle.
                if (item.level > 0) {
                    helper.subtitleView.setVisibility(View.VISIBLE);
                    helper.subtitleView.setText("Lv." + item.level);
                } else {
                    helper.subtitleView.setVisibility(View.INVISIBLE);
                }
            }
            Glide.with(getContext()).load(R.drawable.icon_sign_in_gift).centerCrop().dontAnimate().into(helper.checkView);
        } else {
            helper.titleView.setVisibility(View.VISIBLE);
            // The highlight is cleared first so a recycled cell doesn't keep an earlier one.
            helper.titleView.setSelected(false);
            helper.titleView.setText(String.valueOf(item.day));
            helper.checkView.setVisibility(View.INVISIBLE);
            helper.subtitleView.setVisibility(View.INVISIBLE);
            helper.rewardView.setVisibility(View.INVISIBLE);
            if (isLevelPrizeItem) {
                helper.iconView.setVisibility(View.VISIBLE);
            } else {
                // Example: signedDay 2 highlights the cell whose day is 3, unless mode is 1.
                if (signedDay + 1 == item.day && !vipSuccess) {
                    helper.titleView.setSelected(true);
                }
                helper.iconView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
