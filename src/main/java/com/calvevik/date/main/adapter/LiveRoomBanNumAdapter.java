/*
 * Lists ban options as text rows in the shared ban-row layout, marking each option chosen or not
 * through the text view's selected state, taken from the item's select flag. Taps on
 * tv_user_info_common_status are registered as child clicks.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomBanBean;

public class LiveRoomBanNumAdapter  extends BaseQuickAdapter<LiveRoomBanBean.ListBean, BaseViewHolder>  {

    private Context context;

    public LiveRoomBanNumAdapter(Context context) {
        super(R.layout.item_live_room_ban);
        addChildClickViewIds(new int[]{R.id.tv_user_info_common_status});
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomBanBean.ListBean item) {
        helper.setText(R.id.tv_item_live_room_ban , item.getText());
        // Both branches set the state explicitly, so a recycled row never keeps an earlier
        // selection.
        if (item.isSelect()) {
            helper.getView(R.id.tv_item_live_room_ban).setSelected(true);
        } else {
            helper.getView(R.id.tv_item_live_room_ban).setSelected(false);
        }
    }
}
