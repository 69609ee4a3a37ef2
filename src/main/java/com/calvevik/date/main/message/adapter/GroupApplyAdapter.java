/*
 * Lists requests to join a group, with paging through LoadMoreModule. Each row shows the
 * applicant's avatar and name from getFrom(), the request time formatted by TimeFormatUtil, the
 * group name in curly quotes and an optional reason. Taps on refuse, agree and the avatar come
 * back as child clicks for the host to handle.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.message.bean.GroupApplyBean;
import com.calvevik.date.message.util.TimeFormatUtil;

public class GroupApplyAdapter extends BaseQuickAdapter<GroupApplyBean.ListBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;

    public GroupApplyAdapter(Context context) {
        super(R.layout.item_group_apply);
        addChildClickViewIds(R.id.btn_item_group_apply_refuse, R.id.btn_item_group_apply_agree, R.id.iv_item_group_apply_avatar);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupApplyBean.ListBean item) {
        // Needs getFrom() to be non-null for every item.
        ImageLoader.loadImageWithPlaceholder(context, item.getFrom().getAvatar(), (ImageView) helper.getView(R.id.iv_item_group_apply_avatar), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.tv_item_group_apply_name, item.getFrom().getName());
        helper.setText(R.id.tv_item_group_apply_time, TimeFormatUtil.formatChatTime(item.getCtime(), false));
        // For example, a team_name of Hiking shows as “Hiking”.
        helper.setText(R.id.tv_item_group_apply_group_name, "“" + item.getTeam_name() + "”");

        // A null or empty reason removes the view, so the row collapses.
        if (TextUtils.isEmpty(item.getMsg())) {
            helper.setGone(R.id.tv_item_group_apply_reason, true);
        } else {
            helper.setGone(R.id.tv_item_group_apply_reason, false);
            helper.setText(R.id.tv_item_group_apply_reason, item.getMsg());
        }
    }
}
