/*
 * Binds each PrivateApplyBean.ListBean into the shared item_user_info_common row, whose status
 * button is labelled with R.string.accept. convert hides the queue number, then fills province, a
 * sex/age badge and a level badge. It ends with either a mysterious-person placeholder or the real
 * avatar, name and a noble or level frame. Taps on the status button go to the list's child-click
 * listener.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.PrivateApplyBean;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;

public class PrivateApplyListAdapter extends BaseQuickAdapter<PrivateApplyBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public PrivateApplyListAdapter(Context context) {
        super(R.layout.item_user_info_common);
        // Registering the status view as a child-click view makes BaseQuickAdapter send its taps
        // to the child-click listener rather than the item-click listener.
        addChildClickViewIds(new int[]{R.id.tv_user_info_common_status});
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PrivateApplyBean.ListBean item) {
        // This list has no ranking column, so the queue number is hidden and the left spacer is
        // kept to hold the layout.
        helper.setVisible(R.id.space_user_info_common_item_left, true);
        helper.setGone(R.id.tv_user_info_common_queue, true);

        // An empty province removes the location view.
        if (!TextUtils.isEmpty(item.getProvince())) {
            helper.setVisible(R.id.tv_user_info_common_location, true);
            helper.setText(R.id.tv_user_info_common_location, item.getProvince());
        } else {
            helper.setGone(R.id.tv_user_info_common_location, true);
        }

        // Age 0 is treated as unknown. A known age is shown inside a badge whose background and
        // icon depend on sex: 1 uses the male drawables and any other value the female ones.
        if (item.getAge() != 0) {
            helper.setVisible(R.id.ll_user_info_common_sex_age, true);
            helper.setGone(R.id.iv_user_info_common_sex_without_age, true);
            helper.setText(R.id.tv_user_info_common_age, item.getAge() + "");
            //根据不同的性别选择不同的背景
            if (item.getSex() == 1) {
                helper.setBackgroundResource(R.id.ll_user_info_common_sex_age, R.drawable.all_3ab2f9_eight_shape);
                helper.setImageResource(R.id.iv_user_info_common_sex, R.drawable.sex_male_without_background);
            } else {
                helper.setBackgroundResource(R.id.ll_user_info_common_sex_age, R.drawable.all_ff79b9_eight_shape);
                helper.setImageResource(R.id.iv_user_info_common_sex, R.drawable.sex_female_without_background);
            }
        } else {
            // Without an age, a standalone sex icon with its own background replaces the badge.
            helper.setGone(R.id.ll_user_info_common_sex_age, true);
            helper.setVisible(R.id.iv_user_info_common_sex_without_age, true);
            //根据性别设置不同的背景图
            if (item.getSex() == 1) {
                helper.setImageResource(R.id.iv_user_info_common_sex_without_age, R.drawable.sex_male_with_background);
            } else {
                helper.setImageResource(R.id.iv_user_info_common_sex_without_age, R.drawable.sex_female_with_background);
            }
        }

        // The label is set on every bind, so a recycled row always reads as the accept action.
        helper.setText(R.id.tv_user_info_common_status, context.getText(R.string.accept).toString());
        //设置等级
        LevelBadgeHelper.setUserLevelBadge(helper.getView(R.id.rl_user_info_common_level), helper.getView(R.id.tv_user_info_common_level), item.getLevel());

        //神秘人处理
        if (item.getIsShadow() == 1) {
            // isShadow 1 clears the avatar, swaps the name for the mysterious-person string, hides
            // the noble icon and uses the mysterious frame instead.
            helper.setImageDrawable(R.id.iv_user_info_common_avatar, null);
            helper.setText(R.id.tv_user_info_common_name, context.getString(R.string.mysterious_person));
            helper.setGone(R.id.iv_user_info_common_noble_class, true);
            helper.setVisible(R.id.iv_user_info_common_avatar_frame, true);
            helper.setImageResource(R.id.iv_user_info_common_avatar_frame, R.drawable.mysterious_person_tran);
        } else {
            // The default avatar is shown while the image loads.
            ImageLoader.loadWithPlaceholder(context, item.getAvatar(),
                    (ImageView) helper.getView(R.id.iv_user_info_common_avatar), R.drawable.icon_user_default_avatar);
            helper.setText(R.id.tv_user_info_common_name, item.getName());

            // A noble frame takes precedence over the level frame. For example, nobleId 0 with
            // level 16 gets the level-16 frame, and level 15 gets no frame.
            if (item.getNobleId() > 0) {
                helper.setVisible(R.id.iv_user_info_common_noble_class, true);
                helper.setImageResource(R.id.iv_user_info_common_noble_class, NobleIcons.getNobleSmallIcon(item.getNobleId()));
                helper.setVisible(R.id.iv_user_info_common_avatar_frame, true);
                helper.setImageResource(R.id.iv_user_info_common_avatar_frame, NobleIcons.getNobleFrameIcon(item.getNobleId()));
            } else {
                helper.setGone(R.id.iv_user_info_common_noble_class, true);
                if (item.getLevel() >= 16) {
                    helper.setVisible(R.id.iv_user_info_common_avatar_frame, true);
                    helper.setImageResource(R.id.iv_user_info_common_avatar_frame, R.drawable.user_level_16_frame);
                } else {
                    helper.setGone(R.id.iv_user_info_common_avatar_frame, true);
                }
            }
        }
    }
}
