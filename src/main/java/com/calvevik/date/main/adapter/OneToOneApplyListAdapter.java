/*
 * Binds audience applications for a one-to-one session into a shared user-info row: location, sex
 * and age, level badge, avatar, name, noble icons and an accept button. Hidden users (is_shadow 1)
 * get a blank avatar and a fixed name, while the rest get their own avatar and name and a frame
 * chosen first by noble rank, then by user level. Optional views are set visible or gone in both
 * branches of every check because rows are recycled.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.live.bean.AudienceApplyOneToOneBean;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;

public class OneToOneApplyListAdapter extends BaseQuickAdapter<AudienceApplyOneToOneBean.ListBean, BaseViewHolder>
        implements LoadMoreModule {

    private Context context;

    public OneToOneApplyListAdapter(Context context) {
        super(R.layout.item_user_info_common);
        // Accepting goes through the adapter's child-click listener on this button.
        addChildClickViewIds(R.id.tv_user_info_common_status);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, AudienceApplyOneToOneBean.ListBean item) {
        helper.setVisible(R.id.space_user_info_common_item_left, true);// 左边空隙
        helper.setGone(R.id.tv_user_info_common_queue, true); // 排第几，直接隐藏掉
        // TextUtils.isEmpty treats null and "" alike, so either one hides the location.
        if (!TextUtils.isEmpty(item.getProvince())) {
            helper.setVisible(R.id.tv_user_info_common_location, true);
            helper.setText(R.id.tv_user_info_common_location, item.getProvince());
        } else {
            helper.setGone(R.id.tv_user_info_common_location, true);
        }
        // An age of 0 counts as unknown, and the combined sex-and-age pill is swapped for a
        // standalone sex icon.
        if (item.getAge() != 0) {
            helper.setVisible(R.id.ll_user_info_common_sex_age, true);
            helper.setGone(R.id.iv_user_info_common_sex_without_age, true);
            helper.setText(R.id.tv_user_info_common_age, item.getAge() + "");
            // Only sex 1 selects the male styling; 0, 2 or any other value gets the female
            // drawables.
            if (item.getSex() == 1) {
                helper.setBackgroundResource(R.id.ll_user_info_common_sex_age, R.drawable.all_3ab2f9_eight_shape);
                helper.setImageResource(R.id.iv_user_info_common_sex, R.drawable.sex_male_without_background);
            } else {
                helper.setBackgroundResource(R.id.ll_user_info_common_sex_age, R.drawable.all_ff79b9_eight_shape);
                helper.setImageResource(R.id.iv_user_info_common_sex, R.drawable.sex_female_without_background);
            }
        } else {
            helper.setGone(R.id.ll_user_info_common_sex_age, true);
            helper.setVisible(R.id.iv_user_info_common_sex_without_age, true);
            if (item.getSex() == 1) {
                helper.setImageResource(R.id.iv_user_info_common_sex_without_age, R.drawable.sex_male_with_background);
            } else {
                helper.setImageResource(R.id.iv_user_info_common_sex_without_age, R.drawable.sex_female_with_background);
            }
        }

        // Background and text are reset on every bind, so the button always reads accept, whatever
        // a recycled row showed before.
        helper.getView(R.id.tv_user_info_common_status).setBackgroundResource(R.drawable.all_ff008a_shape);
        helper.setText(R.id.tv_user_info_common_status, context.getText(R.string.accept).toString());

        // 设置等级显示
        LevelBadgeHelper.setUserLevelBadge(helper.getView(R.id.rl_user_info_common_level), helper.getView(R.id.tv_user_info_common_level), item.getLevel());

        // Hidden users keep the level badge already set above; only avatar, name and noble icon
        // are masked, and the frame is forced to the mysterious-person image.
        if (item.getIs_shadow() == 1) {
            // Clearing the drawable stops a recycled row from showing the previous user's avatar.
            helper.setImageDrawable(R.id.iv_user_info_common_avatar, null);
            helper.setText(R.id.tv_user_info_common_name, context.getString(R.string.mysterious_person));
            helper.setGone(R.id.iv_user_info_common_noble_class, true);
            helper.setVisible(R.id.iv_user_info_common_avatar_frame, true);
            helper.setImageResource(R.id.iv_user_info_common_avatar_frame, R.drawable.mysterious_person_tran);
        } else {
            ImageLoader.b(context, item.getAvatar(), helper.getView(R.id.iv_user_info_common_avatar), R.drawable.icon_user_default_avatar);
            helper.setText(R.id.tv_user_info_common_name, item.getName());
            //贵族信息处理
            if (item.getNoble_id() > 0) {
                // A noble_id above 0 takes both the small icon and the frame from NobleIcons; 0 or
                // below falls through to the level check.
                helper.setVisible(R.id.iv_user_info_common_noble_class, true);
                helper.setImageResource(R.id.iv_user_info_common_noble_class, NobleIcons.getNobleSmallIcon(item.getNoble_id()));
                helper.setVisible(R.id.iv_user_info_common_avatar_frame, true);
                helper.setImageResource(R.id.iv_user_info_common_avatar_frame, NobleIcons.getNobleFrameIcon(item.getNoble_id()));
            } else {
                helper.setGone(R.id.iv_user_info_common_noble_class, true);
                // The threshold is inclusive: level 16 shows the level frame, and level 15 hides
                // the frame.
                if (item.getLevel() >= 16) {//贵族没有帧时，用等级的帧
                    helper.setVisible(R.id.iv_user_info_common_avatar_frame, true);
                    helper.setImageResource(R.id.iv_user_info_common_avatar_frame, R.drawable.user_level_16_frame);
                } else {
                    helper.setGone(R.id.iv_user_info_common_avatar_frame, true);
                }
            }
        }
    }

}
