/*
 * Binds rows of recently active online users, showing location, the age and sex badge, height, the
 * level badge, and either the real avatar and name or a mysterious-person placeholder. When
 * isShadow is 1 the noble icon and avatar frame are hidden too. Otherwise noble and level
 * decorations follow the same rules as the other audience rows, and LoadMoreModule lets the list
 * page in more users.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.RecentActiveUserBean;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;

public class AudienceOnlineUserAdapter extends BaseQuickAdapter<RecentActiveUserBean.ListBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;

    public AudienceOnlineUserAdapter(Context context) {
        super(R.layout.item_audience_online_user);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecentActiveUserBean.ListBean item) {
        // Location shows only when place is non-null, using its province text as is.
        if (item.getPlace() != null) {
            helper.setVisible(R.id.tv_audience_online_user_location, true);
            helper.setText(R.id.tv_audience_online_user_location, item.getPlace().getProvince());
        } else {
            helper.setGone(R.id.tv_audience_online_user_location, true);
        }
        // A zero age hides the age badge and shows a standalone sex icon with a background; sex 1
        // selects the male drawables and any other value the female ones.
        if (item.getAge() != 0) {
            helper.setVisible(R.id.ll_audience_online_user_sex_age, true);
            helper.setGone(R.id.iv_audience_online_user_sex_without_age, true);
            helper.setText(R.id.tv_audience_online_user_age, "" + item.getAge());
            if (item.getSex() == 1) {
                helper.setBackgroundResource(R.id.ll_audience_online_user_sex_age, R.drawable.all_3ab2f9_eight_shape);
                helper.setImageResource(R.id.iv_audience_online_user_sex, R.drawable.sex_male_without_background);
            } else {
                helper.setBackgroundResource(R.id.ll_audience_online_user_sex_age, R.drawable.all_ff79b9_eight_shape);
                helper.setImageResource(R.id.iv_audience_online_user_sex, R.drawable.sex_female_without_background);
            }
        } else {
            helper.setGone(R.id.ll_audience_online_user_sex_age, true);
            helper.setVisible(R.id.iv_audience_online_user_sex_without_age, true);
            if (item.getSex() == 1) {
                helper.setImageResource(R.id.iv_audience_online_user_sex_without_age, R.drawable.sex_male_with_background);
            } else {
                helper.setImageResource(R.id.iv_audience_online_user_sex_without_age, R.drawable.sex_female_with_background);
            }
        }
        // Example: a height of 165 reads "165cm"; zero hides the text.
        if (item.getHeight() != 0) {
            helper.getView(R.id.tv_audience_online_user_height).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_audience_online_user_height, item.getHeight() + "cm");
        } else
            helper.getView(R.id.tv_audience_online_user_height).setVisibility(View.GONE);

        // The level badge is set for every row, shadowed or not.
        LevelBadgeHelper.setUserLevelBadge(helper.getView(R.id.rl_audience_online_user_level), helper.getView(R.id.tv_audience_online_user_level), item.getLevel());
        // Shadowed rows first drop the current drawable, then set the placeholder, and hide both
        // noble views, so a recycled holder keeps none of a previous user's decorations.
        if (1 == item.getIsShadow()) {
            helper.setImageDrawable(R.id.iv_audience_online_user_avatar, null);
            helper.setText(R.id.tv_audience_online_user_name, context.getString(R.string.mysterious_person));
            helper.setGone(R.id.iv_audience_online_user_noble_class, true);
            helper.setGone(R.id.iv_audience_online_user_avatar_frame, true);
            helper.setImageResource(R.id.iv_audience_online_user_avatar, R.drawable.mysterious_person_tran);
        } else {
            // Real users get their avatar through ImageLoader.loadImage, passing the default
            // avatar drawable, and are shown with their own name.
            ImageLoader.loadImage(context, item.getAvatar(), helper.getView(R.id.iv_audience_online_user_avatar), R.drawable.icon_user_default_avatar);
            helper.setText(R.id.tv_audience_online_user_name, item.getName());
            // 贵族图标及头像框
            if (item.getNobleId() > 0) {
                // A positive noble id shows its small icon and frame, taking precedence over
                // level.
                helper.setVisible(R.id.iv_audience_online_user_noble_class, true);
                helper.setImageResource(R.id.iv_audience_online_user_noble_class, NobleIcons.getNobleSmallIcon(item.getNobleId()));
                helper.setVisible(R.id.iv_audience_online_user_avatar_frame, true);
                helper.setImageResource(R.id.iv_audience_online_user_avatar_frame, NobleIcons.getNobleFrameIcon(item.getNobleId()));
            } else {
                helper.setGone(R.id.iv_audience_online_user_noble_class, true);
                // Without nobility, level 16 or higher earns the level frame and lower levels hide
                // it.
                if (item.getLevel() >= 16) {
                    helper.setVisible(R.id.iv_audience_online_user_avatar_frame, true);
                    helper.setImageResource(R.id.iv_audience_online_user_avatar_frame, R.drawable.user_level_16_frame);
                } else {
                    helper.setGone(R.id.iv_audience_online_user_avatar_frame, true);
                }
            }
        }
    }
}
