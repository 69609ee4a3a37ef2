/*
 * Binds group member rows, with paging through LoadMoreModule. Each row shows the avatar over a
 * default placeholder, the name, a sex and age badge, the city, the height and an owner label.
 * Each view is set on both branches of every test because holders are recycled and would otherwise
 * keep an earlier member's state.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.message.bean.GroupMemberBean;

public class GroupAllMemberAdapter extends BaseQuickAdapter<GroupMemberBean.ListBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;

    public GroupAllMemberAdapter(Context context) {
        super(R.layout.item_group_all_member);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMemberBean.ListBean item) {
        ImageLoader.loadImageWithPlaceholder(context, item.getAvatar(), (ImageView) helper.getView(R.id.iv_item_group_all_member_avatar), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.tv_item_group_all_member_name, item.getName());

        // A non-zero age shows the badge with the age text and hides the standalone sex icon. Age
        // 0 does the reverse.
        if (item.getAge() != 0) {
            helper.setVisible(R.id.ll_item_group_all_member_sex, true);
            helper.setGone(R.id.iv_item_group_all_member_without_age, true);
            helper.setText(R.id.tv_item_group_all_member_age, item.getAge() + "");
            // Sex 1 picks the male background and icon; any other value, including 0, picks the
            // female ones.
            if (item.getSex() == 1) {
                helper.setBackgroundResource(R.id.ll_item_group_all_member_sex, R.drawable.all_3ab2f9_eight_shape);
                helper.setImageResource(R.id.iv_item_group_all_member_sex, R.drawable.sex_male_without_background);
            } else {
                helper.setBackgroundResource(R.id.ll_item_group_all_member_sex, R.drawable.all_ff79b9_eight_shape);
                helper.setImageResource(R.id.iv_item_group_all_member_sex, R.drawable.sex_female_without_background);
            }
        } else {
            helper.setGone(R.id.ll_item_group_all_member_sex, true);
            helper.setVisible(R.id.iv_item_group_all_member_without_age, true);
            // Here the sex icon carries its own background because the badge is gone.
            if (item.getSex() == 1) {
                helper.setImageResource(R.id.iv_item_group_all_member_without_age, R.drawable.sex_male_with_background);
            } else {
                helper.setImageResource(R.id.iv_item_group_all_member_without_age, R.drawable.sex_female_with_background);
            }
        }

        // The row is shown whenever a place object exists, even if its city is null.
        if (item.getPlace() != null) {
            helper.setVisible(R.id.tv_item_group_all_member_location, true);
            helper.setText(R.id.tv_item_group_all_member_location, item.getPlace().getCity());
        } else {
            helper.setGone(R.id.tv_item_group_all_member_location, true);
        }

        // A height of 170 shows "170cm". Zero or negative hides the view but keeps its space,
        // unlike location, which uses setGone.
        if (item.getHeight() > 0) {
            helper.setVisible(R.id.tv_item_group_all_member_height, true);
            helper.setText(R.id.tv_item_group_all_member_height, item.getHeight() + "cm");
        } else {
            helper.setVisible(R.id.tv_item_group_all_member_height, false);
        }

        // Only is_owner equal to 1 shows the identity label; the label keeps its space when
        // hidden.
        if (item.getIs_owner() == 1) {
            helper.setVisible(R.id.tv_item_group_all_member_identity, true);
        } else {
            helper.setVisible(R.id.tv_item_group_all_member_identity, false);
        }
    }
}
