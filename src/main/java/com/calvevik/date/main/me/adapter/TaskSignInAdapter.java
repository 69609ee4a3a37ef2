/*
 * Draws a row of sign-in day cells, labelled day 1, 2 and so on from the adapter position. Each
 * cell shows whether that day is signed, whether it is the one to sign next, and its reward:
 * flowers for type 1, a cash amount otherwise. currentDay and todayStatus drive the highlight and
 * the "tomorrow" marker.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.SignInConfigBean;

/**
 * Description: 签到
 *
 */
public class TaskSignInAdapter extends BaseQuickAdapter<SignInConfigBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    /**
     * currentDay equals the index of the next cell to sign; 0 and 7 both restart the round at the
     * first cell.
     */
    private int currentDay;  //当前连续签到天数
    /**
     * A value of 1 means today is already signed; every cell then gets the plain background and
     * none is highlighted.
     */
    private int todayStatus; //今天是否已签到

    protected TaskSignInAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, SignInConfigBean.ListBean item) {
        int i = helper.getAdapterPosition();
        // The context is taken from the row view on each bind, since no constructor here stores
        // one.
        context = helper.itemView.getContext();

        helper.setText(R.id.tv_item_task_sign_day, context.getString(R.string.sign_in_days, i + 1));

        if (item.getStatus() == 1) {//已签
            helper.setVisible(R.id.iv_item_task_sign_background, true);
            helper.setVisible(R.id.iv_item_task_sign_brought, true);
            ((TextView) helper.getView(R.id.tv_item_task_sign_day)).setTextColor(context.getResources().getColor(R.color.color_80999999));

        } else {//未签
            helper.setVisible(R.id.iv_item_task_sign_background, false);
            helper.setVisible(R.id.iv_item_task_sign_brought, false);
            ((TextView) helper.getView(R.id.tv_item_task_sign_day)).setTextColor(context.getResources().getColor(R.color.gray_text));
        }

        if (todayStatus == 1) {//今天已签到
            helper.getView(R.id.ll_item_task_sign_in).setBackgroundResource(R.drawable.item_task_signed_in_shape);
        } else {//今天未签到
            // Example: if today is not signed and currentDay is 3, index 3 (day 4) is highlighted;
            // with currentDay 7, index 0 is highlighted instead.
            if ((currentDay == 0 || currentDay == 7) && i == 0) {//一轮签到结束
                helper.getView(R.id.ll_item_task_sign_in).setBackgroundResource(R.drawable.item_task_sign_in_shape);
                ((TextView) helper.getView(R.id.tv_item_task_sign_gift)).setTextColor(context.getResources().getColor(R.color.white));
            } else {
                if (i == currentDay) {
                    helper.getView(R.id.ll_item_task_sign_in).setBackgroundResource(R.drawable.item_task_sign_in_shape);
                    ((TextView) helper.getView(R.id.tv_item_task_sign_gift)).setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    helper.getView(R.id.ll_item_task_sign_in).setBackgroundResource(R.drawable.item_task_signed_in_shape);
                    ((TextView) helper.getView(R.id.tv_item_task_sign_gift)).setTextColor(context.getResources().getColor(R.color.color_999999));
                }
            }
        }
        // Example: currentDay 3 with today signed puts the tomorrow marker on index 3; the marker
        // never appears on the first cell.
        if (i == currentDay && i != 0 && todayStatus == 1) {
            helper.setVisible(R.id.iv_item_task_sign_in_tomorrow, true);
        } else {
            helper.setVisible(R.id.iv_item_task_sign_in_tomorrow, false);
        }

        ((ImageView) helper.getView(R.id.iv_item_task_sign_gift)).setImageResource(item.getType() == 1 ? R.drawable.task_sign_in_flower : R.drawable.task_sign_in_red_packet);
        helper.setText(R.id.tv_item_task_sign_gift, item.getType() == 1 ? context.getString(R.string.live_reward_list_income, item.getValue()) : context.getString(R.string.sign_in_reward_money, item.getValue()));

    }
}
