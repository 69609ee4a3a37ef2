/*
 * Binds rows of the speed-match hall with a multi-item quick adapter. Type 1 rows show a user
 * card: avatar, name, age or sex badge, detail line, verification mark, free-time tag, call or
 * answer button and price. Type 2 rows show an empty-state image. The avatar and call button are
 * registered as child click views, so the owner handles their taps through the library's
 * child-click listener. LoadMoreModule adds load-more support.
 */
package com.calvevik.date.main.home.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.SpeedMatchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * function: 速配大厅适配器
 */

public class SpeedMatchListAdapter extends BaseMultiItemQuickAdapter<SpeedMatchBean, BaseViewHolder> implements LoadMoreModule {

    /**
     * Maps item type 1 to the invite card layout and type 2 to the empty layout.
     */
    public SpeedMatchListAdapter() {
        addItemType(1, R.layout.item_speed_match_invite_layout);
        addItemType(2, R.layout.item_speed_match_empty_layout);
        addChildClickViewIds(R.id.item_recommend_avatar_riv);
        addChildClickViewIds(R.id.item_recommend_call_tv);
    }

    @Override
    protected void convert(BaseViewHolder helper, SpeedMatchBean item) {
        // The row type is looked up from the item's position in the adapter's data.
        int itemType = getItemViewType(getItemPosition(item));
        if (itemType == 1) {
            //用户头像
            Glide.with(getContext()).load(item.avatar).placeholder(R.drawable.icon_user_default_avatar).into((ImageView) helper.getView(R.id.item_recommend_avatar_riv));
            //用户昵称
            TextView tv_nickname = helper.getView(R.id.item_recommend_nickname_tv);
            tv_nickname.setText(item.nickName);

            //user_age_tv:性别和年龄背景切换
            TextView user_age_tv = helper.getView(R.id.user_age_tv);

            //用户性别
            ImageView iv_user_sex = helper.getView(R.id.iv_user_sex);
            bindAgeAndSex(item.age, item.sex, iv_user_sex, user_age_tv);

            //用户信息
            TextView tv_info = helper.getView(R.id.item_recommend_user_info_tv);
            // Only fields that are present are joined with "丨". For example, a city, age 25,
            // height 170 and no job give the city, then 25 with the age-unit string, then 170cm.
            List<String> infoList = new ArrayList<>(4);
            if (!TextUtils.isEmpty(item.cityName)) {
                infoList.add(item.cityName);
            }
            if (item.age > 0) {
                infoList.add(item.age + getContext().getString(R.string.sui));
            }
            if (item.height > 0) {
                infoList.add(item.height + "cm");
            }
            if (!TextUtils.isEmpty(item.job)) {
                infoList.add(item.job);
            }
            // The unknown placeholder is shown when none of the four fields is set.
            if (infoList.size() == 0) {
                tv_info.setText(getContext().getString(R.string.unknow));
            } else {
                String content = TextUtils.join("丨", infoList);
                tv_info.setText(content);
            }

            //认证标识
            ImageView iv_auth = helper.getView(R.id.item_recommend_real_auth_iv);
            if (item.authStatus == 1) {//已认证
                iv_auth.setVisibility(View.VISIBLE);
            } else {//未认证
                iv_auth.setVisibility(View.GONE);
            }

            //免费时长角标
            TextView free_tv = helper.getView(R.id.item_free_times_tv);
            // feeTime must be a numeric string. Any value above 0 shows the tag, with feeTime
            // formatted into the reminder text.
            if (Double.parseDouble(item.feeTime) > 0) {
                free_tv.setVisibility(View.VISIBLE);
                free_tv.setText(getContext().getString(R.string.recharge_reminder_hint, item.feeTime));
            } else {
                free_tv.setVisibility(View.GONE);//不显示
            }

            //是否被邀请用户通话或者接听
            TextView call_tv = helper.getView(R.id.item_recommend_call_tv);

            // An invited user gets the answer label with the view unselected; otherwise the call
            // label is shown with the view selected.
            if (item.isSpeedMatchInvite()) {
                call_tv.setSelected(false);
                call_tv.setText(getContext().getString(R.string.dt_answer));
            } else {
                call_tv.setSelected(true);
                call_tv.setText(getContext().getString(R.string.dt_call));
            }

            //用户通话费用
            TextView charge_val_tv = helper.getView(R.id.charge_val_tv);
            charge_val_tv.setText(item.coin + getContext().getString(R.string.flower_minute));
        } else if (itemType == 2) {//空页面图片
            ImageView empty_iv = helper.getView(R.id.empty_iv);
            // Loads the empty-state drawable centre-cropped and without animation.
            Glide.with(empty_iv).asDrawable().load(R.drawable.icon_list_empty_bg).centerCrop().dontAnimate().into(empty_iv);
        }
    }

    /**
     * Age 0 hides the age text and shows the sex icon. Any other age shows the number on a
     * background chosen by sex, with selected true for female (sex 2) and false for male (sex 1).
     */
    private void bindAgeAndSex(int age, int sex, ImageView sexIv, TextView ageTv) {
        if (age == 0) {//性别
            ageTv.setVisibility(View.GONE);
            sexIv.setVisibility(View.VISIBLE);
            if (sex == 1) {//男
                sexIv.setImageResource(R.drawable.sex_male_with_background);
            } else if (sex == 2) {//女
                sexIv.setImageResource(R.drawable.sex_female_with_background);
            }
        } else {//年龄
            ageTv.setVisibility(View.VISIBLE);
            sexIv.setVisibility(View.GONE);
            if (sex == 1) {//男
                ageTv.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                ageTv.setSelected(false);
            } else if (sex == 2) {//女
                ageTv.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                ageTv.setSelected(true);
            }
            ageTv.setText(String.valueOf(age));
        }

    }
}
