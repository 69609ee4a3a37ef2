/*
 * Binds live room rows. The picture, name, age and province come from the room's guest when one is
 * set, and otherwise from the room item itself. The status line is chosen from the room status.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomListBean;

@Deprecated
public class RecommendLiveAdapter extends BaseQuickAdapter<LiveRoomListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public RecommendLiveAdapter(Context context) {
        super(R.layout.item_recommend_live);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomListBean.ListBean item) {


        // A non-null guest takes priority over the item's own user fields for every detail shown.
        if (item.getGuest() != null) {
            ImageLoader.loadImage(context, item.getGuest().getAvatar(), helper.getView(R.id.iv_recommend_live_pic));

            helper.setText(R.id.tv_recommend_live_name, item.getGuest().getUser_name());
            // The age is followed by the R.string.sui text; for example, 25 becomes "25" with that
            // text appended.
            helper.setText(R.id.tv_recommend_live_age, item.getGuest().getUser_age() + context.getText(R.string.sui).toString());
            // With no place, the location text is cleared.
            if (item.getGuest().getPlace() != null) {
                helper.setText(R.id.tv_recommend_live_location, item.getGuest().getPlace().getProvince());
            } else {
                helper.setText(R.id.tv_recommend_live_location, "");
            }

        } else {
            ImageLoader.loadImage(context, item.getAvatar(), helper.getView(R.id.iv_recommend_live_pic));
            helper.setText(R.id.tv_recommend_live_name, item.getUser_name());
            helper.setText(R.id.tv_recommend_live_age, item.getUser_age() + context.getText(R.string.sui).toString());
            if (item.getPlace() != null) {
                helper.setText(R.id.tv_recommend_live_location, item.getPlace().getProvince());
            } else {
                helper.setText(R.id.tv_recommend_live_location, "");
            }
        }

        // Only statuses 1 and 2 set the status text; any other value leaves whatever text the view
        // already holds.
        if (item.getStatus() == 1) {
            helper.setText(R.id.tv_recommend_live_status, context.getText(R.string.blind_date_ing).toString());
        } else if (item.getStatus() == 2) {
            helper.setText(R.id.tv_recommend_live_status, context.getText(R.string.wait_you_blind_date).toString());
        }


    }
}
