/*
 * Binds recently active users into item_user_info_common. Each row gets a rank number from its
 * position, location, a sex/age badge, height, an invite button styled by isInvite, and a level
 * badge. It ends with either a mysterious-person placeholder or the real avatar, name and a noble
 * or level frame. Taps on the invite button reach the list's child-click listener.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.RecentActiveUserBean;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;

public class RecentActiveUserAdapter extends BaseQuickAdapter<RecentActiveUserBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public RecentActiveUserAdapter(Context context) {
        super(R.layout.item_user_info_common);
        // Routes taps on the status button to the child-click listener rather than the item-click
        // listener.
        addChildClickViewIds(new int[]{R.id.tv_user_info_common_status});
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecentActiveUserBean.ListBean item) {
        // The number shown is layout position + 1, so the first row reads 1; it comes from the
        // row's position, not from the item data.
        helper.setText(R.id.tv_user_info_common_queue, (helper.getLayoutPosition() + 1) + "");

        // A null place hides the location; otherwise the province is shown, even when it is empty.
        if (item.getPlace() != null) {
            helper.setText(R.id.tv_user_info_common_location, item.getPlace().getProvince());
            helper.setGone(R.id.tv_user_info_common_location, false);
        } else {
            helper.setGone(R.id.tv_user_info_common_location, true);
        }

        //设置性别和年龄
        if (item.getAge() != 0) {
            // Age 0 means unknown. Sex 1 picks the male drawables and any other value the female
            // ones, in both the badge and the standalone icon.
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
            helper.setGone(R.id.ll_user_info_common_sex_age, true);
            helper.setVisible(R.id.iv_user_info_common_sex_without_age, true);
            //根据性别设置不同的背景图
            if (item.getSex() == 1) {
                helper.setImageResource(R.id.iv_user_info_common_sex_without_age, R.drawable.sex_male_with_background);
            } else {
                helper.setImageResource(R.id.iv_user_info_common_sex_without_age, R.drawable.sex_female_with_background);
            }
        }

        //设置身高
        if (item.getHeight() != 0) {
            // Height 0 hides the view; otherwise "cm" is appended, so 170 shows as "170cm".
            helper.getView(R.id.tv_user_info_common_height).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_user_info_common_height, item.getHeight() + "cm");
        } else {
            helper.getView(R.id.tv_user_info_common_height).setVisibility(View.GONE);
        }

        // Text, colour and background are all set in both branches: already-invited rows get the
        // gray style, and the rest get white text on the rose shape.
        if (item.isInvite()) {
            helper.setText(R.id.tv_user_info_common_status, context.getText(R.string.already_invite).toString());
            helper.setTextColor(R.id.tv_user_info_common_status, context.getResources().getColor(R.color.gray_text));
            helper.getView(R.id.tv_user_info_common_status).setBackgroundResource(R.drawable.all_gray_shape);
        } else {
            helper.setText(R.id.tv_user_info_common_status, context.getText(R.string.invite).toString());
            helper.setTextColor(R.id.tv_user_info_common_status, context.getResources().getColor(R.color.white));
            helper.getView(R.id.tv_user_info_common_status).setBackgroundResource(R.drawable.all_red_rose_shape);
        }

        //设置等级
        LevelBadgeHelper.setUserLevelBadge(helper.getView(R.id.rl_user_info_common_level), helper.getView(R.id.tv_user_info_common_level), item.getLevel());

        //神秘人处理
        if (item.getIsShadow() == 1) {
            // isShadow 1 clears the avatar, replaces the name, hides the noble icon and shows the
            // mysterious frame.
            helper.setImageDrawable(R.id.iv_user_info_common_avatar, null);
            helper.setText(R.id.tv_user_info_common_name, context.getString(R.string.mysterious_person));
            helper.setGone(R.id.iv_user_info_common_noble_class, true);
            helper.setVisible(R.id.iv_user_info_common_avatar_frame, true);
            helper.setImageResource(R.id.iv_user_info_common_avatar_frame, R.drawable.mysterious_person_tran);
        } else {
            ImageLoader.loadWithPlaceholder(context, item.getAvatar(),
                    (ImageView) helper.getView(R.id.iv_user_info_common_avatar), R.drawable.icon_user_default_avatar);
            helper.setText(R.id.tv_user_info_common_name, item.getName());

            // A noble frame takes precedence. Without one, level 16 or above gets the level frame
            // and lower levels get none.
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
