/*
 * Shows the member preview on the group detail screen. Two special user ids, "group_add" and
 * "group_remove", turn an item into the invite-friend and remove-member action tiles, which use
 * local icons and string labels. Any other id is a real member with an avatar and a name. Action
 * tiles are found by id, not by position.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.message.bean.GroupDetailBean;

public class GroupDetailMemberAdapter extends BaseQuickAdapter<GroupDetailBean.PreMembersBean, BaseViewHolder> {
    private Context context;

    public GroupDetailMemberAdapter(Context context) {
        super(R.layout.item_group_detail_member);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupDetailBean.PreMembersBean item) {
        // TextUtils.equals accepts null, so a null user id falls through to the member branch.
        if (TextUtils.equals(item.getUser_id(), "group_add")) {
            // 邀请好友
            helper.setImageResource(R.id.iv_item_group_detail_member_avatar, R.drawable.group_detail_invite_friend);
            helper.setText(R.id.iv_item_group_detail_member_name, context.getText(R.string.invite_friend));
        } else if (TextUtils.equals(item.getUser_id(), "group_remove")) {
            // 移除群成员
            helper.setImageResource(R.id.iv_item_group_detail_member_avatar, R.drawable.group_detail_remove_member);
            helper.setText(R.id.iv_item_group_detail_member_name, context.getText(R.string.remove_member));
        } else {
            // The default avatar serves as the placeholder.
            ImageLoader.loadImageWithPlaceholder(context, item.getAvatar(), (ImageView) helper.getView(R.id.iv_item_group_detail_member_avatar), R.drawable.icon_user_default_avatar);
            helper.setText(R.id.iv_item_group_detail_member_name, item.getName());
        }
    }
}
