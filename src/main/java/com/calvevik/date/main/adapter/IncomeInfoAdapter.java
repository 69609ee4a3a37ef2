/*
 * Binds income records from the base adapter's items list into rows whose holder is an
 * ItemViewHolder. The row image is chosen in this order: a gift icon with an http URI, then the
 * sender's avatar, then a fixed income icon. The description is the gift name when a gift exists,
 * else the remark. The sender name, the signed amount and the formatted creation time fill the
 * remaining text views.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.DateFormatUtils;
import com.calvevik.base.click.UriSchemeUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.IncomeInfoItem;
import com.calvevik.date.main.http.user.model.IncomeItem;

public class IncomeInfoAdapter extends AccountDetailAdapter<IncomeInfoItem> {

    public IncomeInfoAdapter(Context context, RecyclerView recyclerView, int type) {
        super(context, recyclerView, type);
    }

    @Override
    protected int getContentViewType(int position) {
        // Every content row reports type 1, so bindItemViewHolder casts the holder to
        // ItemViewHolder without checking; a second row kind would need its own branch there.
        return 1;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        IncomeInfoItem infoItem = items.get(position);
        IncomeItem.IncomeFromBean fromBean = infoItem.getFrom();
        boolean isIconEmpty = true;
        if (infoItem.getGift() != null) {
            String iconUrl = infoItem.getGift().getIcon();
            // A gift whose icon is empty or fails UriSchemeUtils.isHttpUri still sets its name as
            // the description, but its image falls through to the sender-avatar fallback below.
            if (!TextUtils.isEmpty(iconUrl) && UriSchemeUtils.isHttpUri(Uri.parse(iconUrl))) {
                isIconEmpty = false;
                Glide.with(context).load(iconUrl).dontAnimate().centerCrop().into(itemViewHolder.avatarView);
            }
            itemViewHolder.descView.setText(infoItem.getGift().getName());
        } else {
            itemViewHolder.descView.setText(infoItem.getRemark());
        }
        // Every path sets the avatar view, so a recycled row never keeps an earlier picture. A
        // sender avatar loads with the default-avatar placeholder at 100x100; with no sender or no
        // avatar, the income indicator icon is used.
        if (isIconEmpty) {
            if (fromBean != null && fromBean.getAvatar() != null) {
                Glide.with(context).load(fromBean.getAvatar())
                        .placeholder(R.drawable.icon_user_default_avatar)
                        .dontAnimate().centerCrop().override(100, 100)
                        .into(itemViewHolder.avatarView);
            } else {
                itemViewHolder.avatarView.setImageResource(R.drawable.income_indicator_icon);
            }
        }
        itemViewHolder.valueView.setTextColor(context.getResources().getColor(R.color.color_25));
        itemViewHolder.unitView.setTextColor(context.getResources().getColor(R.color.color_25));
        // When a sender exists but has an empty name, timeView is hidden.
        if (fromBean != null) {
            String str = fromBean.getName();
            if (!TextUtils.isEmpty(str)) {
                itemViewHolder.timeView.setVisibility(View.VISIBLE);
                itemViewHolder.timeView.setText(context.getString(R.string.from) + ": " + str);
            } else {
                itemViewHolder.timeView.setVisibility(View.GONE);
            }
        } else {
            itemViewHolder.timeView.setVisibility(View.GONE);
        }
        // The amount is prefixed as text, so money 50 shows "+50". The creation time goes into
        // valueDescView, because timeView holds the sender line.
        itemViewHolder.valueView.setText("+" + infoItem.getMoney());
        itemViewHolder.valueDescView.setText(DateFormatUtils.formatMonthDayTime(infoItem.getCtime()));
    }

}
