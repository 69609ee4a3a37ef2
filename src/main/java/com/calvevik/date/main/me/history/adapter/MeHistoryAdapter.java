/*
 * Binds history records into three layouts registered under keys 1, 2 and 3. Type 1 is a rounded
 * avatar card with an online badge. Type 2 is a line of text with the like count in color. Type 3
 * is an empty-page message whose text depends on likesMeMode, set at construction. It implements
 * LoadMoreModule so a host can page the list.
 */
package com.calvevik.date.main.me.history.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.MeHistoryRecord;

public class MeHistoryAdapter extends BaseMultiItemQuickAdapter<MeHistoryRecord, BaseViewHolder> implements LoadMoreModule {

    /**
     * Used only to choose the type 3 empty message.
     */
    private final boolean likesMeMode;

    public MeHistoryAdapter(boolean likesMeMode) {
        this.likesMeMode = likesMeMode;
        addItemType(1, R.layout.item_me_history_layout);
        addItemType(2, R.layout.item_me_history_text_layout);
        addItemType(3, R.layout.item_page_empty_layout);

        // Registers the chat icon so its taps go to the adapter's child click listener and not the
        // item click.
        addChildClickViewIds(R.id.item_me_history_chat_iv);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeHistoryRecord bean) {
        // Switches on bean.type; any value other than 1, 2 or 3 binds nothing.
        switch (bean.type) {
            case 1:
                int cornerRadius = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
                ImageView avatarIV = helper.getView(R.id.item_me_history_avatar_iv);
                // Rounds the whole item view using the sw_dp_5 dimension in pixels.
                AppUtils.setRoundCorner(helper.itemView, cornerRadius);
                Glide.with(getContext())
                        .load(bean.avatar)
                        .placeholder(R.drawable.icon_dynamic_placeholder)
                        .into(avatarIV);

                ConstraintLayout onlineCl = helper.getView(R.id.item_me_history_online_cl);
                // Both branches set visibility because recycled holders may carry the previous
                // row's badge.
                if (bean.online == 1) {
                    onlineCl.setVisibility(View.VISIBLE);
                } else {
                    onlineCl.setVisibility(View.GONE);
                }
                break;
            case 2:
                // For type 2 the item view itself is the TextView.
                TextView likeMeNumTV = (TextView) helper.itemView;
                String likeMeStr = getContext().getString(R.string.like_me_num, bean.likeMeNum);
                SpannableString spannableString = new SpannableString(likeMeStr);

                String likeMeNumStr = String.valueOf(bean.likeMeNum);
                // indexOf finds the first occurrence of the number in the formatted text. For a
                // count of 12 whose digits begin at index 4, the span covers 4 to 6.
                int numIndexStart = likeMeStr.indexOf(likeMeNumStr);
                int numIndexEnd = numIndexStart + likeMeNumStr.length();
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_FD5367)), numIndexStart, numIndexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                likeMeNumTV.setText(spannableString);
                break;
            case 3:
                TextView nullTipTV = helper.getView(R.id.item_page_empty_tv);
                if (likesMeMode) {
                    nullTipTV.setText(getContext().getString(R.string.no_one_likes_me_yet));
                } else {
                    nullTipTV.setText(getContext().getString(R.string.no_me_like_data));
                }
                break;
        }
    }
}
