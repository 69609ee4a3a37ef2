/*
 * Binds each applicant row in the shared user-info layout, choosing between the real profile and a
 * mysterious-person placeholder from is_shadow. It fills in location, the age and sex badge,
 * height, the level badge and noble decorations. When showQueue is set each row shows its 1-based
 * place in the list; otherwise the queue text is hidden and a left spacer is shown. Taps on the
 * status text are delivered through the library's child-click listener.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.chatroom.bean.AudienceApplyBean;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;

public class AudienceApplyAdapter extends BaseQuickAdapter<AudienceApplyBean.ListBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;
    private boolean showQueue;

    public AudienceApplyAdapter(Context context, boolean showQueue) {
        super(R.layout.item_user_info_common);
        // Registers the status text as a child click target, so the host's child-click listener
        // receives taps on it for each row.
        addChildClickViewIds(R.id.tv_user_info_common_status);
        this.context = context;
        this.showQueue = showQueue;
    }

    @Override
    protected void convert(BaseViewHolder helper, AudienceApplyBean.ListBean item) {
        // 0 means the real identity is shown; any other value shows the placeholder avatar and
        // name, and later also hides the noble icon and avatar frame.
        if (0 == item.getIs_shadow()) {
            ImageLoader.loadAvatar(context, item.getAvatar(), helper.getView(R.id.iv_user_info_common_avatar), R.drawable.icon_user_default_avatar);
            helper.setText(R.id.tv_user_info_common_name, item.getName());
        } else {
            helper.setImageResource(R.id.iv_user_info_common_avatar, R.drawable.mysterious_person_tran);
            helper.setText(R.id.tv_user_info_common_name, context.getText(R.string.mysterious_person).toString());
        }
        if (showQueue) {
            // Layout position plus one, so the first row reads "1" and the fifth reads "5".
            helper.setText(R.id.tv_user_info_common_queue, helper.getLayoutPosition() + 1 + "");
            helper.setGone(R.id.space_user_info_common_item_left, true);
        } else {
            helper.setVisible(R.id.space_user_info_common_item_left, true);
            helper.setGone(R.id.tv_user_info_common_queue, true);
        }
        // An empty or null province hides the location text.
        if (!TextUtils.isEmpty(item.getProvince())) {
            helper.setVisible(R.id.tv_user_info_common_location, true);
            helper.setText(R.id.tv_user_info_common_location, item.getProvince());
        } else {
            helper.setGone(R.id.tv_user_info_common_location, true);
        }
        // A zero age hides the combined age badge and shows a standalone sex icon with its own
        // background; sex 1 gets the male drawables and any other value the female ones.
        if (item.getAge() != 0) {
            helper.setVisible(R.id.ll_user_info_common_sex_age, true);
            helper.setGone(R.id.iv_user_info_common_sex_without_age, true);
            helper.setText(R.id.tv_user_info_common_age, "" + item.getAge());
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
        // Example: a height of 172 is shown as "172cm"; zero hides the view.
        if (item.getHeight() != 0) {
            helper.getView(R.id.tv_user_info_common_height).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_user_info_common_height, item.getHeight() + "cm");
        } else {
            helper.getView(R.id.tv_user_info_common_height).setVisibility(View.GONE);
        }
        // Only status 1 changes the status text, setting it to the accept string; other statuses
        // leave it as the layout or an earlier binding left it.
        if (item.getStatus() == 1) {
            helper.setText(R.id.tv_user_info_common_status, context.getText(R.string.accept).toString());
        }
        LevelBadgeHelper.setUserLevelBadge(helper.getView(R.id.rl_user_info_common_level), helper.getView(R.id.tv_user_info_common_level), item.getLevel());
        if (0 == item.getIs_shadow()) {
            // A positive noble id takes precedence, showing both its small icon and its avatar
            // frame; without one, a level of 16 or more earns the level frame and lower levels
            // show none.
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
        } else {
            helper.setGone(R.id.iv_user_info_common_noble_class, true);
            helper.setGone(R.id.iv_user_info_common_avatar_frame, true);
        }
    }
}
