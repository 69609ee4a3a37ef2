/*
 * Binds reward ranking rows. Each row gets a rank badge by position, the province, a sex-and-age
 * badge, the height, the total with the duo suffix and the level badge. It then shows either an
 * anonymous look or the real avatar and name with a noble or level frame. Rows are recycled, so
 * each branch sets the visibility of the views it hides as well as the ones it shows.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.RewardListBean;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;

public class RewardListAdapter extends BaseQuickAdapter<RewardListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public RewardListAdapter(Context context) {
        super(R.layout.item_reward_list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RewardListBean.ListBean item) {


        // The rank comes from the holder's layout position. Positions 0 to 2 show the reward_one,
        // reward_two and reward_three images, and later positions show a number one higher than
        // the position; for example, position 3 displays "4".
        if (helper.getLayoutPosition() == 0) {
            helper.getView(R.id.iv_reward_list_icon).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_reward_list_queue).setVisibility(View.GONE);
            helper.setImageResource(R.id.iv_reward_list_icon, R.drawable.reward_one);
        } else if (helper.getLayoutPosition() == 1) {
            helper.getView(R.id.iv_reward_list_icon).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_reward_list_queue).setVisibility(View.GONE);
            helper.setImageResource(R.id.iv_reward_list_icon, R.drawable.reward_two);
        } else if (helper.getLayoutPosition() == 2) {
            helper.getView(R.id.iv_reward_list_icon).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_reward_list_queue).setVisibility(View.GONE);
            helper.setImageResource(R.id.iv_reward_list_icon, R.drawable.reward_three);
        } else {
            helper.getView(R.id.iv_reward_list_icon).setVisibility(View.GONE);
            helper.getView(R.id.tv_reward_list_queue).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_reward_list_queue, "" + (helper.getLayoutPosition() + 1));
        }

        // With a place, the location view is shown and filled with the province. Without one, the
        // view is removed from the layout.
        if (item.getPlace() != null) {
            helper.setVisible(R.id.tv_reward_list_location, true);
            helper.setText(R.id.tv_reward_list_location, item.getPlace().getProvince());
        } else {
            helper.setGone(R.id.tv_reward_list_location, true);
        }

        // A nonzero age shows the combined badge. Any sex value other than 1 takes the female
        // drawables, here and in the age-0 branch, which shows only the standalone sex icon.
        if (item.getAge() != 0) {
            helper.setVisible(R.id.ll_reward_list_sex_age, true);
            helper.setGone(R.id.iv_reward_list_sex_without_age, true);
            helper.setText(R.id.tv_reward_list_age, item.getAge() + "");
            if (item.getSex() == 1) {
                helper.setBackgroundResource(R.id.ll_reward_list_sex_age, R.drawable.all_3ab2f9_eight_shape);
                helper.setImageResource(R.id.iv_reward_list_sex, R.drawable.sex_male_without_background);
            } else {
                helper.setBackgroundResource(R.id.ll_reward_list_sex_age, R.drawable.all_ff79b9_eight_shape);
                helper.setImageResource(R.id.iv_reward_list_sex, R.drawable.sex_female_without_background);
            }
        } else {
            helper.setGone(R.id.ll_reward_list_sex_age, true);
            helper.setVisible(R.id.iv_reward_list_sex_without_age, true);
            if (item.getSex() == 1) {
                helper.setImageResource(R.id.iv_reward_list_sex_without_age, R.drawable.sex_male_with_background);
            } else {
                helper.setImageResource(R.id.iv_reward_list_sex_without_age, R.drawable.sex_female_with_background);
            }
        }


        // The height shows only when it is positive, with "cm" appended; for example, 172 becomes
        // "172cm".
        if (item.getHeight() > 0) {
            helper.getView(R.id.tv_reward_list_height).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_reward_list_height, item.getHeight() + "cm");
        } else {
            helper.getView(R.id.tv_reward_list_height).setVisibility(View.GONE);
        }

        helper.setText(R.id.tv_reward_list_item_duo, item.getTotal() + context.getText(R.string.duo).toString());
        LevelBadgeHelper.setUserLevelBadge(helper.getView(R.id.rl_reward_list_level), helper.getView(R.id.tv_reward_list_level), item.getLevel());


        // When isShadow is 1, the row hides who the user is: the avatar image is cleared, the name
        // is replaced by the mysterious_person string, the noble icon is removed and the
        // mysterious_person_tran frame is shown.
        if (item.getIsShadow() == 1) {
            helper.setImageDrawable(R.id.iv_reward_list_avatar, null);
            helper.setText(R.id.tv_reward_list_name, context.getString(R.string.mysterious_person));
            helper.setGone(R.id.iv_reward_list_noble_class, true);
            helper.setVisible(R.id.iv_reward_list_avatar_frame, true);
            helper.setImageResource(R.id.iv_reward_list_avatar_frame, R.drawable.mysterious_person_tran);
        } else {
            ImageLoader.loadWithPlaceholder(context, item.getAvatar(), helper.getView(R.id.iv_reward_list_avatar), R.drawable.icon_user_default_avatar);

            helper.setText(R.id.tv_reward_list_name, item.getName());
            // A positive nobleId picks both the small class icon and the avatar frame from
            // NobleIcons.
            if (item.getNobleId() > 0) {
                helper.setVisible(R.id.iv_reward_list_noble_class, true);
                helper.setImageResource(R.id.iv_reward_list_noble_class, NobleIcons.getNobleSmallIcon(item.getNobleId()));
                helper.setVisible(R.id.iv_reward_list_avatar_frame, true);
                helper.setImageResource(R.id.iv_reward_list_avatar_frame, NobleIcons.getNobleFrameIcon(item.getNobleId()));
            } else {
                helper.setGone(R.id.iv_reward_list_noble_class, true);
                // Without nobility, a level of 16 or more earns the level-16 frame; for example,
                // level 16 shows the frame and level 15 removes it.
                if (item.getLevel() >= 16) {
                    helper.setVisible(R.id.iv_reward_list_avatar_frame, true);
                    helper.setImageResource(R.id.iv_reward_list_avatar_frame, R.drawable.user_level_16_frame);
                } else {
                    helper.setGone(R.id.iv_reward_list_avatar_frame, true);
                }
            }
        }


    }
}
