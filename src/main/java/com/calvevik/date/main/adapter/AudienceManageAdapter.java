/*
 * Binds rows of users in an audience-management list, showing avatar, name, location, the age and
 * sex badge, height, the level badge, mute state and noble decorations. The hang-up and mute icons
 * are registered as child click targets, so actions on them reach the host through the library's
 * child-click listener. The first row never shows the hang-up icon.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;

public class AudienceManageAdapter extends BaseQuickAdapter<UserDetailBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;

    public AudienceManageAdapter(Context context) {
        super(R.layout.item_audience_manage);
        addChildClickViewIds(R.id.iv_audience_manage_hang_up, R.id.iv_audience_manage_mute);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetailBean item) {
        // The placeholder is used only for a shadowed non-anchor; an anchor is shown as itself
        // even when is_shadow is 1.
        if (!item.isAnchor() && 1 == item.getIs_shadow()) {
            helper.setImageResource(R.id.iv_audience_manage_avatar, R.drawable.mysterious_person_tran);
            helper.setText(R.id.tv_audience_manage_name, context.getText(R.string.mysterious_person).toString());
        } else {
            ImageLoader.loadAvatar(context, item.getAvatar(), helper.getView(R.id.iv_audience_manage_avatar), R.drawable.icon_user_default_avatar);
            helper.setText(R.id.tv_audience_manage_name, item.getName());
        }
        // Location depends only on place being non-null; the province text is shown as returned,
        // even if it is empty.
        if (item.getPlace() != null) {
            helper.setVisible(R.id.tv_audience_manage_location, true);
            helper.setText(R.id.tv_audience_manage_location, item.getPlace().getProvince());
        } else {
            helper.setGone(R.id.tv_audience_manage_location, true);
        }
        // A zero age swaps the age badge for a standalone sex icon; sex 1 uses the male drawables
        // and every other value the female ones.
        if (item.getAge() != 0) {
            helper.setVisible(R.id.ll_audience_manage_sex_age, true);
            helper.setGone(R.id.iv_audience_manage_sex_without_age, true);
            helper.setText(R.id.tv_audience_manage_age, "" + item.getAge());
            if (item.getSex() == 1) {
                helper.setBackgroundResource(R.id.ll_audience_manage_sex_age, R.drawable.all_3ab2f9_eight_shape);
                helper.setImageResource(R.id.iv_audience_manage_sex, R.drawable.sex_male_without_background);
            } else {
                helper.setBackgroundResource(R.id.ll_audience_manage_sex_age, R.drawable.all_ff79b9_eight_shape);
                helper.setImageResource(R.id.iv_audience_manage_sex, R.drawable.sex_female_without_background);
            }
        } else {
            helper.setGone(R.id.ll_audience_manage_sex_age, true);
            helper.setVisible(R.id.iv_audience_manage_sex_without_age, true);
            if (item.getSex() == 1) {
                helper.setImageResource(R.id.iv_audience_manage_sex_without_age, R.drawable.sex_male_with_background);
            } else {
                helper.setImageResource(R.id.iv_audience_manage_sex_without_age, R.drawable.sex_female_with_background);
            }
        }
        // A zero or negative height hides the view and clears its text; for example, 180 shows
        // "180cm".
        if (item.getHeight() > 0) {
            helper.setGone(R.id.tv_audience_manage_height, false);
            helper.setText(R.id.tv_audience_manage_height, item.getHeight() + "cm");
        } else {
            helper.setGone(R.id.tv_audience_manage_height, true);
            helper.setText(R.id.tv_audience_manage_height, "");
        }
        // Position 0 hides the hang-up icon and every later row shows it; both cases must be set
        // because holders are recycled between positions.
        if (helper.getLayoutPosition() == 0) {
            helper.getView(R.id.iv_audience_manage_hang_up).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.iv_audience_manage_hang_up).setVisibility(View.VISIBLE);
        }
        // The mute icon reflects isMute, so a change shows once the item is rebound.
        if (item.isMute()) {
            helper.setImageResource(R.id.iv_audience_manage_mute, R.drawable.audience_manage_mute);
        } else
            helper.setImageResource(R.id.iv_audience_manage_mute, R.drawable.audience_manage_normal);
        LevelBadgeHelper.setUserLevelBadge(helper.getView(R.id.rl_audience_manage_level), helper.getView(R.id.tv_audience_manage_level), item.getLevel());

        // Noble and level decorations are shown for unshadowed users and for shadowed anchors,
        // matching the identity rule above; shadowed non-anchors have both hidden.
        if (0 == item.getIs_shadow() || (1 == item.getIs_shadow() && item.isAnchor())) {
            // A positive noble id wins over level, showing its small icon and frame; otherwise
            // only level 16 or above gets the level frame.
            if (item.getNoble_id() > 0) {
                helper.setVisible(R.id.iv_audience_manage_noble_class, true);
                helper.setImageResource(R.id.iv_audience_manage_noble_class, NobleIcons.getNobleSmallIcon(item.getNoble_id()));
                helper.setVisible(R.id.iv_audience_manage_avatar_frame, true);
                helper.setImageResource(R.id.iv_audience_manage_avatar_frame, NobleIcons.getNobleFrameIcon(item.getNoble_id()));
            } else {
                helper.setGone(R.id.iv_audience_manage_noble_class, true);
                if (item.getLevel() >= 16) {
                    helper.setVisible(R.id.iv_audience_manage_avatar_frame, true);
                    helper.setImageResource(R.id.iv_audience_manage_avatar_frame, R.drawable.user_level_16_frame);
                } else {
                    helper.setGone(R.id.iv_audience_manage_avatar_frame, true);
                }
            }
        } else {
            helper.setGone(R.id.iv_audience_manage_noble_class, true);
            helper.setGone(R.id.iv_audience_manage_avatar_frame, true);
        }
    }
}
