/*
 * Lists the receivers of a red packet, showing avatar, name, flower count, a best mark when isBest
 * is true, and a divider between rows. A user flagged as hidden is drawn with the shadow avatar
 * and the mysterious-person name. LoadMoreModule lets the library attach paged loading to this
 * adapter.
 */
package com.calvevik.date.main.live.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.live.bean.RedPacketDetailBean;
import com.calvevik.date.view.CircleImageView;

public class RedPacketDetailAdapter extends BaseQuickAdapter<RedPacketDetailBean.RedPacketDetailItem, BaseViewHolder> implements LoadMoreModule {
    private String currentUserId;

    public RedPacketDetailAdapter(String currentUserId) {
        super(R.layout.item_red_packet_detail_layout);
        this.currentUserId = currentUserId;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, RedPacketDetailBean.RedPacketDetailItem item) {
        CircleImageView detailCiv = helper.getView(R.id.item_red_packet_detail_avatar_civ);
        // 自己不显示神秘人
        boolean isShadowUser = item.user.is_shadow == 1;
        // Calling equals on currentUserId means a null item.user_id just compares false, but
        // currentUserId itself must be non-null.
        boolean isSelf = currentUserId.equals(item.user_id);
        boolean isShadow = isShadowUser && !isSelf;
        // Both branches set the avatar and the name, so a recycled row never keeps the other
        // kind's content.
        if (isShadow) {
            Glide.with(helper.itemView.getContext())
                    .load(R.drawable.ic_shadow_card_avatar)
                    .circleCrop()
                    .into(detailCiv);
            helper.setText(R.id.item_red_packet_detail_nickname_tv, R.string.mysterious_person);
        } else {
            Glide.with(helper.itemView.getContext())
                    .load(item.user.avatar)
                    .circleCrop()
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .into(detailCiv);
            helper.setText(R.id.item_red_packet_detail_nickname_tv, item.user.name);
        }
        helper.setText(R.id.item_red_packet_detail_num_tv, String.valueOf(item.flower));
        helper.getView(R.id.item_red_packet_detail_best_iv).setVisibility(item.isBest() ? View.VISIBLE : View.GONE);

        // Only the last row hides its divider; for example, with 5 items only position 4 has none.
        boolean visible = helper.getAdapterPosition() != (getData().size() - 1);
        helper.getView(R.id.item_red_packet_detail_divide_view).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
