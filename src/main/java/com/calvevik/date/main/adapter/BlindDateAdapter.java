/*
 * Binds each live room entry into a card. The card shows the host's level badge, avatar, name and
 * location, a same-city tag, a live or waiting status block and the viewer count.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.view.LiveStatusView;

/**
 * 盲聊Adapter
 */
public class BlindDateAdapter extends BaseQuickAdapter<LiveRoomListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    private Typeface typeface;

    @Override
    protected void convert(BaseViewHolder holder, LiveRoomListBean.ListBean listBean) {
        TextView tvCount = holder.getView(R.id.tv_item_blind_date_live_num);
        RelativeLayout rlLevel = holder.getView(R.id.rl_me_user_level);
        TextView tvLevel = holder.getView(R.id.tv_me_user_level);
        // The level string goes through Integer.parseInt, so a non-numeric value throws. An empty
        // or null level hides the badge layout instead.
        if (!TextUtils.isEmpty(listBean.getLive_level())) {
            LevelBadgeHelper.setAnchorLevelBadge(rlLevel, tvLevel, Integer.parseInt(listBean.getLive_level()));
        } else {
            rlLevel.setVisibility(View.GONE);
        }
        tvCount.setTypeface(typeface);
        ImageLoader.load(getContext(), listBean.getAvatar(), (ImageView) holder.getView(R.id.iv_item_blind_date_live_pic), 6f);
        holder.setText(R.id.tv_item_blind_date_live_name, listBean.getUser_name());
        // An empty address clears the location text.
        if (!TextUtils.isEmpty(listBean.getAddress())){
            holder.setText(R.id.tv_item_blind_date_live_location, listBean.getAddress().replace("",""));
        } else {
            holder.setText(R.id.tv_item_blind_date_live_location, "");
        }
        // The same-city tag is visible only for entries flagged same city. Calling setGone with
        // true hides it.
        if (listBean.isIs_same_city()){
            holder.setGone(R.id.tv_item_blind_date_live_same_city, false);
        }else {
            holder.setGone(R.id.tv_item_blind_date_live_same_city, true);
        }
        LiveStatusView tvStatus = holder.getView(R.id.tv_item_personal_living_status);
        // setPlaying is always called with 2, whatever the entry's status.
        tvStatus.setPlaying(2);
        // Status 1 shows the live block and hides the waiting block, and status 2 does the
        // reverse. Other values leave both blocks as the recycled view had them.
        if (listBean.getStatus() == 1) {
            holder.setGone(R.id.ll_blind_date_living_status, false);
            holder.setGone(R.id.ll_blind_date_wait_status, true);
        } else if (listBean.getStatus() == 2) {
            holder.setGone(R.id.ll_blind_date_living_status, true);
            holder.setGone(R.id.ll_blind_date_wait_status, false);
        }
        // The count becomes text by string concatenation, so a count of 12 shows as "12".
        holder.setText(R.id.tv_item_blind_date_live_num, "" + listBean.getUser_num());
    }

    protected BlindDateAdapter() {
        super(0);
    }
}
