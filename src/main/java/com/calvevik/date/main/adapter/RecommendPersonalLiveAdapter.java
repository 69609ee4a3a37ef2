/*
 * Binds personal live room rows from LiveRoomListBean items. Each row gets a rounded cover from
 * the avatar, a title that falls back to the user name, an optional address, the viewer count and
 * a state hint chosen by room type and status.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomListBean;

public class RecommendPersonalLiveAdapter extends BaseQuickAdapter<LiveRoomListBean.ListBean, BaseViewHolder> {

    private Context context;

    public RecommendPersonalLiveAdapter(Context context) {
        super(R.layout.item_recommend_personal_live);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, LiveRoomListBean.ListBean item) {
        ImageLoader.loadRounded(context, item.getAvatar(), holder.getView(R.id.iv_item_recommend_personal_live_pic), 6.0F);
        // An empty or null title falls back to the user name.
        if (TextUtils.isEmpty(item.getTitle())) {
            holder.setText(R.id.tv_item_recommend_personal_live_name, item.getUser_name());
        } else {
            holder.setText(R.id.tv_item_recommend_personal_live_name, item.getTitle());
        }

        // An empty or null address hides the location. Otherwise every occurrence of the escaped
        // character is removed from the address before it is shown.
        if (!TextUtils.isEmpty(item.getAddress())) {
            holder.setGone(R.id.tv_item_recommend_personal_live_location, false);
            holder.setText(R.id.tv_item_recommend_personal_live_location, item.getAddress().replace("\u5e02",""));
        } else {

            holder.setGone(R.id.tv_item_recommend_personal_live_location, true);
        }

        // The viewer count is followed by the people_at_look string.
        holder.setText(R.id.tv_item_recommend_personal_live_num, item.getUser_num() + context.getText(R.string.people_at_look).toString());

        // Type 1 rooms show a blind-date state: status 1 gives blind_date_ing and any other status
        // gives wait_you_blind_date. Rooms of every other type show living.
        if (item.getType() == 1) {
            if (item.getStatus() == 1) {
                holder.setText(R.id.tv_item_recommend_personal_live_hint, context.getText(R.string.blind_date_ing).toString());
            } else {
                holder.setText(R.id.tv_item_recommend_personal_live_hint, context.getText(R.string.wait_you_blind_date).toString());
            }
        } else {
            holder.setText(R.id.tv_item_recommend_personal_live_hint, context.getText(R.string.living).toString());

        }
    }
}
