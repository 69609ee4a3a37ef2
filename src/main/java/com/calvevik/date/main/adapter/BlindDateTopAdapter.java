/*
 * Binds the top list of live room entries into cards with a level badge, avatar, name, trimmed
 * location, same-city tag, live or waiting block and viewer count. The item view's context is
 * stored on each bind and used both to load the avatar and to read the city string that is
 * stripped from addresses.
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

public class BlindDateTopAdapter extends BaseQuickAdapter<LiveRoomListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    private Typeface typeface;

    @Override
    protected void convert(BaseViewHolder holder, LiveRoomListBean.ListBean listBean) {
        // Refreshed on every bind, because the image load and the address step below both read
        // through it.
        context = holder.itemView.getContext();
        TextView tvCount = holder.getView(R.id.tv_item_blind_date_live_num);
        tvCount.setTypeface(typeface);
        RelativeLayout rlLevel = holder.getView(R.id.rl_me_user_level);
        TextView tvLevel = holder.getView(R.id.tv_me_user_level);
        // The level is parsed with Integer.parseInt, which throws on a non-numeric value. An empty
        // or null level hides the badge layout.
        if (!TextUtils.isEmpty(listBean.getLive_level())) {
            LevelBadgeHelper.setAnchorLevelBadge(rlLevel, tvLevel, Integer.parseInt(listBean.getLive_level()));
        } else {
            rlLevel.setVisibility(View.GONE);
        }
        ImageLoader.load(context, listBean.getAvatar(), (ImageView) holder.getView(R.id.iv_item_blind_date_live_pic), 6f);
        holder.setText(R.id.tv_item_blind_date_live_name, listBean.getUser_name());
        if (!TextUtils.isEmpty(listBean.getAddress())){
            // Every occurrence of the city string is removed from the address before it is shown.
            // An empty address clears the text.
            holder.setText(R.id.tv_item_blind_date_live_location, listBean.getAddress().replace(context.getString(R.string.city),""));
        } else {
            holder.setText(R.id.tv_item_blind_date_live_location, "");
        }
        // setPlaying is always called with 2, whatever the entry's status.
        LiveStatusView tvStatus = holder.getView(R.id.tv_item_personal_living_status);
        tvStatus.setPlaying(2);
        // Runs after the anchor-level call above, with the same parsed level on the same layout
        // and text view. Where both calls set the same property, the value from this call remains.
        if (!TextUtils.isEmpty(listBean.getLive_level())) {
            LevelBadgeHelper.setUserLevelBadge(rlLevel, tvLevel, Integer.parseInt(listBean.getLive_level()));
        } else {
            rlLevel.setVisibility(View.GONE);
        }
        // The same-city tag shows only for entries flagged same city.
        if (listBean.isIs_same_city()){
            holder.setGone(R.id.tv_item_blind_date_live_same_city, false);
        }else {
            holder.setGone(R.id.tv_item_blind_date_live_same_city, true);
        }

        // Status 1 shows the live block and status 2 shows the waiting block. Any other value
        // keeps the recycled state.
        if (listBean.getStatus() == 1) {
            holder.setGone(R.id.ll_blind_date_living_status, false);
            holder.setGone(R.id.ll_blind_date_wait_status, true);
        } else if (listBean.getStatus() == 2) {
            holder.setGone(R.id.ll_blind_date_living_status, true);
            holder.setGone(R.id.ll_blind_date_wait_status, false);
        }

        // The count becomes text by concatenation, so 8 shows as "8".
        holder.setText(R.id.tv_item_blind_date_live_num, "" + listBean.getUser_num());
    }

    protected BlindDateTopAdapter() {
        super(0);
    }
}
