/*
 * Shows team member avatars and marks the team leader with an icon.
 */
package com.calvevik.date.main.me.adapter;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.TeamMember;
import com.calvevik.date.view.CircleImageView;

/**
 * Description:  我的团队成员列表
 *
 */
public class TeamAdapter extends BaseQuickAdapter<TeamMember, BaseViewHolder> {

    public TeamAdapter() {
        super(R.layout.item_team_member_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, TeamMember item) {
        if (!TextUtils.isEmpty(item.avatar)) {
            Glide.with(getContext())
                    .load(item.avatar)
                    .dontAnimate()
                    .centerCrop()
                    .into((CircleImageView) helper.getView(R.id.item_team_member_avatar_iv));
        } else {
            // With no avatar URL, any pending Glide load for the view is cancelled and the image
            // emptied, so a recycled row neither shows the previous member's avatar nor receives
            // it from a late load.
            Glide.with(getContext()).clear((View) helper.getView(R.id.item_team_member_avatar_iv));
            ((CircleImageView) helper.getView(R.id.item_team_member_avatar_iv)).setImageDrawable(null);
        }
        helper.getView(R.id.item_team_leader_iv).setVisibility(item.isLeader() ? View.VISIBLE : View.GONE);
    }
}
