/*
 * Lists online users' avatars from a room list item with BaseQuickAdapter, loading each avatar
 * into the civ_item_live_list_online_user view.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomListBean;

public class LiveListOnlineUserAdapter extends BaseQuickAdapter<LiveRoomListBean.ListBean.UserListBean, BaseViewHolder> {
    private Context context;

    public LiveListOnlineUserAdapter(Context context) {
        super(R.layout.item_live_list_online_user);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomListBean.ListBean.UserListBean item) {
        // A null or empty avatar sets the default image directly. Otherwise the URL is loaded,
        // with the same default shown as a placeholder.
        if (TextUtils.isEmpty(item.getAvatar())) {
            helper.setImageResource(R.id.civ_item_live_list_online_user, R.drawable.icon_user_default_avatar);
        } else {
            ImageLoader.loadImageWithPlaceholder(context, item.getAvatar(), (ImageView) helper.getView(R.id.civ_item_live_list_online_user), R.drawable.icon_user_default_avatar);
        }
    }
}
