/*
 * Binds one row of a guest list: location, a sex and age chip, a "choose" button, a level badge,
 * and an avatar, name and frame chosen by shadow, noble and level rules. Taps on the status button
 * are reported through the base adapter's child-click listener, registered in the constructor.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;

public class VoiceRoomGuestListAdapter extends BaseQuickAdapter<UserDetailBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public VoiceRoomGuestListAdapter(Context context) {
        super(R.layout.item_user_info_common);
        // Lets the status button raise child-click events with its position.
        addChildClickViewIds(R.id.tv_user_info_common_status);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetailBean item) {
        // The left spacer is always shown and the queue label always hidden in this list.
        helper.setVisible(R.id.space_user_info_common_item_left, true);
        helper.setGone(R.id.tv_user_info_common_queue, true);
        // The province is shown only when place is non-null and its province is non-empty;
        // otherwise the label is hidden.
        if (item.getPlace() != null) {
            if (!TextUtils.isEmpty(item.getPlace().getProvince())) {
                helper.setVisible(R.id.tv_user_info_common_location, true);
                helper.setText(R.id.tv_user_info_common_location, item.getPlace().getProvince());
            } else {
                helper.setGone(R.id.tv_user_info_common_location, true);
            }
        } else {
            helper.setGone(R.id.tv_user_info_common_location, true);
        }
        // An age of 0 switches to the variant without age: the chip is hidden and a standalone sex
        // icon is shown. Sex 1 picks the male drawables, and every other value, including 0, picks
        // the female ones.
        if (item.getAge() != 0) {
            helper.setVisible(R.id.ll_user_info_common_sex_age, true);
            helper.setGone(R.id.iv_user_info_common_sex_without_age, true);
            helper.setText(R.id.tv_user_info_common_age, item.getAge() + "");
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

        // 选择按钮
        helper.getView(R.id.tv_user_info_common_status).setBackgroundResource(R.drawable.all_ff008a_shape);
        // The status button always reads "choose" on the same background, whatever the user's
        // state.
        helper.setText(R.id.tv_user_info_common_status, context.getText(R.string.choose).toString());

        // 用户等级
        LevelBadgeHelper.setUserLevelBadge(
                helper.getView(R.id.rl_user_info_common_level),
                helper.getView(R.id.tv_user_info_common_level),
                item.getLevel()
        );

        // A shadow value of 1 hides the identity: the avatar is cleared, the name replaced, the
        // noble icon hidden and a fixed frame shown. Each branch sets these views itself because
        // rows are recycled.
        if (item.getIs_shadow() == 1) { // 隐身设置的用户
            helper.setImageDrawable(R.id.iv_user_info_common_avatar, null);
            helper.setText(R.id.tv_user_info_common_name, context.getString(R.string.mysterious_person));
            helper.setGone(R.id.iv_user_info_common_noble_class, true);
            helper.setVisible(R.id.iv_user_info_common_avatar_frame, true);
            helper.setImageResource(R.id.iv_user_info_common_avatar_frame, R.drawable.mysterious_person_tran);
        } else {
            // 普通用户显示
            ImageLoader.loadImageWithPlaceholder(context, item.getAvatar(), helper.getView(R.id.iv_user_info_common_avatar), R.drawable.icon_user_default_avatar);
            helper.setText(R.id.tv_user_info_common_name, item.getName());

            // A noble_id above 0 sets both the noble icon and the frame, and takes precedence over
            // the level frame.
            if (item.getNoble_id() > 0) { // 贵族
                helper.setVisible(R.id.iv_user_info_common_noble_class, true);
                helper.setImageResource(R.id.iv_user_info_common_noble_class, NobleIcons.getNobleSmallIcon(item.getNoble_id()));
                helper.setVisible(R.id.iv_user_info_common_avatar_frame, true);
                helper.setImageResource(R.id.iv_user_info_common_avatar_frame, NobleIcons.getNobleFrameIcon(item.getNoble_id()));
            } else {
                helper.setGone(R.id.iv_user_info_common_noble_class, true);
                // Without nobility, level 16 or higher gets the level-16 frame; for example, level
                // 15 shows no frame.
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
