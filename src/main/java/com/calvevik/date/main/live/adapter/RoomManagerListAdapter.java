/*
 * Shows room managers with their avatar, their name and the date they became manager. The
 * constructor registers the revoke button so that taps on it go to the adapter's child-click
 * listener.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.live.bean.LiveRoomManagerBean;
import com.calvevik.date.utils.TimeUtils;

public class RoomManagerListAdapter extends BaseQuickAdapter<LiveRoomManagerBean.ListBean, BaseViewHolder> {

    private Context context;

    public RoomManagerListAdapter(Context context) {
        super(R.layout.item_room_manager_list);
        this.context = context;
        addChildClickViewIds(R.id.tv_item_room_manager_revoke);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomManagerBean.ListBean item) {
        ImageLoader.displayAvatar(context, item.getUser().getAvatar(), (ImageView) helper.getView(R.id.iv_item_room_manager_avatar), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.tv_item_room_manager_name, item.getUser().getName());
        // ctime goes through Long.valueOf before formatting, so a non-numeric value throws
        // NumberFormatException; the flag text and the date are joined by one space.
        helper.setText(R.id.tv_item_room_manager_time, context.getText(R.string.become_manager_flag) + " " + TimeUtils.formatDateSlashes(Long.valueOf(item.getCtime())));
    }
}
