/*
 * Lists ban reasons in the same row layout as the ban-option list. It shows each reason's text and
 * mirrors the item's select flag in the text view's selected state. No child-click views are
 * registered here.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomBanBean;

public class LiveRoomBanReasonAdapter extends BaseQuickAdapter<LiveRoomBanBean.BanReasonListBean, BaseViewHolder> {

    private Context context;

    public LiveRoomBanReasonAdapter(Context context) {
        super(R.layout.item_live_room_ban);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomBanBean.BanReasonListBean item) {
        helper.setText(R.id.tv_item_live_room_ban, item.getReason());
        // The false branch is needed because rows are reused and would otherwise keep an earlier
        // selected state.
        if (item.isSelect()) {
            helper.getView(R.id.tv_item_live_room_ban).setSelected(true);
        } else {
            helper.getView(R.id.tv_item_live_room_ban).setSelected(false);
        }
    }
}
