/*
 * Binds the profile header row (view type 5) of the user-detail list. It shows the remark,
 * nickname, slogan, noble level icon, age or gender badge, online state and location, VIP state
 * and user ID. Anyone can tap the user ID to copy it to the clipboard. Tapping the online/slogan
 * area opens basic info editing, but that view is registered only on the viewer's own profile.
 * convert sets the visibility of each optional part on every bind, and it delegates the age/gender
 * badge to bindSexAge.
 */
package com.calvevik.date.main.me.adapter.userdetail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.main.bean.UserDetailItem;
import com.calvevik.date.main.bean.UserDetailMultiEntity;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.NobleIcons;

public class UserDetailInfoProvider extends BaseItemProvider<UserDetailMultiEntity> {

    /**
     * The user ID view is registered for every viewer; the slogan area is registered only for the
     * owner.
     */
    public UserDetailInfoProvider(boolean isMySelf) {
        if (isMySelf) {
            addChildClickViewIds(R.id.user_detail_online_slogan_cl);
        }
        addChildClickViewIds(R.id.tv_info_deng_ta);
    }

    @Override
    public int getItemViewType() {
        return 5;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_detail_info_layout;
    }

    @Override
    public void onChildClick(BaseViewHolder helper, View view, UserDetailMultiEntity data, int position) {
        super.onChildClick(helper, view, data, position);
        int id = view.getId();
        if (id == R.id.user_detail_online_slogan_cl) {
            //仅自己
            AnalyticsUtils.trackEvent(MobEventIds.mobEvent24);
            CommActivity.startBasicInfo(context);
        } else if (id == R.id.tv_info_deng_ta) {
            UserDetailItem userDetailItem = (UserDetailItem) data;
            //复制用户ID
            final ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Nothing is copied or toasted when the ID is empty or the clipboard service is
            // unavailable.
            if (!TextUtils.isEmpty(userDetailItem.userId) && cmb != null) {
                cmb.setPrimaryClip(ClipData.newPlainText("userId", userDetailItem.userId));
                String obtainResources = context.getResources().getString(R.string.user_detail_copy_success);
                ToastUtils.showToast(obtainResources);
            }
        }
    }

    /**
     * 个人详情呈现的UI
     */
    @Override
    public void convert(BaseViewHolder baseViewHolder, UserDetailMultiEntity entity) {
        UserDetailItem userDetailItem = (UserDetailItem) entity;

        TextView userNameTv = baseViewHolder.getView(R.id.tv_info_name);
        TextView userAgeTv = baseViewHolder.getView(R.id.frag_user_detail_user_age_tv);
        ImageView userSexIv = baseViewHolder.getView(R.id.iv_user_detail_sex);
        ImageView userVipIv = baseViewHolder.getView(R.id.user_info_vip_iv);
        ImageView userLevelIv = baseViewHolder.getView(R.id.user_info_level_iv);
        TextView userIdTv = baseViewHolder.getView(R.id.tv_info_deng_ta);
        TextView locTv = baseViewHolder.getView(R.id.tv_info_loc_tv);
        TextView onlineTv = baseViewHolder.getView(R.id.user_detail_online_tv);
        TextView signTv = baseViewHolder.getView(R.id.user_detail_slogan_tv);
        ImageView sloganEditIv = baseViewHolder.getView(R.id.user_detail_slogan_edit_iv);
        View onlineSloganView = baseViewHolder.getView(R.id.user_detail_online_slogan_cl);
        View divideView = baseViewHolder.getView(R.id.tv_info_divide_v);
        TextView remarkNameTv = baseViewHolder.getView(R.id.tv_info_remark_name_tv);

        //备注
        if (TextUtils.isEmpty(userDetailItem.remark)) {
            remarkNameTv.setVisibility(View.GONE);
        } else {
            remarkNameTv.setVisibility(View.VISIBLE);
            remarkNameTv.setText(getContext().getString(R.string.dt_remark_info, userDetailItem.remark));
        }
        //签名
        if (TextUtils.isEmpty(userDetailItem.slogan) && !userDetailItem.isMyself) {
            // The area is hidden only when a visitor views an empty slogan. The owner always sees
            // it, together with an edit icon, so an empty slogan can still be tapped and filled
            // in.
            onlineSloganView.setVisibility(View.GONE);
        } else {
            onlineSloganView.setVisibility(View.VISIBLE);
            signTv.setText(userDetailItem.slogan);
            sloganEditIv.setVisibility(userDetailItem.isMyself ? View.VISIBLE : View.GONE);
        }

        userNameTv.setText(userDetailItem.nickname);

        //贵族等级
        userLevelIv.setVisibility(View.GONE);
        // The level icon appears only when level is non-empty, flag equals "1", and the app
        // config's custom charge is 1. The level must parse as an integer; otherwise parseInt
        // throws NumberFormatException.
        if (!TextUtils.isEmpty(userDetailItem.level) && !TextUtils.isEmpty(userDetailItem.flag)
                && TextUtils.equals(userDetailItem.flag, "1")) {
            AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
            if (appConfig != null && appConfig.getCustomCharge() == 1) {
                userLevelIv.setVisibility(View.VISIBLE);
                // sex 1 passes true to NobleIcons.getLevelIcon, and every other value, including
                // 0, passes false.
                if (userDetailItem.sex == 1) {
                    userLevelIv.setImageResource(NobleIcons.getLevelIcon(Integer.parseInt(userDetailItem.level), true));
                } else {
                    userLevelIv.setImageResource(NobleIcons.getLevelIcon(Integer.parseInt(userDetailItem.level), false));
                }
            }
        }
        bindSexAge(userDetailItem.age, userDetailItem.sex, userSexIv, userAgeTv);

        onlineTv.setVisibility(userDetailItem.isOnline() ? View.VISIBLE : View.GONE);
        // The divider shows unless there is no location and the user is offline. For example, an
        // online user with location X shows "X · " followed by the online label. An offline user
        // with no location has both the location and the divider hidden.
        divideView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(userDetailItem.loc)) {
            locTv.setVisibility(View.GONE);
            if (!userDetailItem.isOnline()) {
                divideView.setVisibility(View.GONE);
            }
        } else {
            if (userDetailItem.isOnline()) {
                locTv.setText(userDetailItem.loc + " · ");
            } else {
                locTv.setText(userDetailItem.loc);
            }
            locTv.setVisibility(View.VISIBLE);
        }
        // The name view's selected state follows the VIP flag, so any state-based styling it
        // carries switches with it. The VIP icon follows the same flag.
        userNameTv.setSelected(userDetailItem.isVip);
        userVipIv.setVisibility(userDetailItem.isVip ? View.VISIBLE : View.GONE);

        //用户ID
        userIdTv.setText(context.getString(R.string.date_user_id_is, userDetailItem.userId));
    }

    /**
     * Shows either the age badge or the gender icon, never both. A non-zero age shows the age on a
     * sex-specific background; for example, age 25 with sex 2 gives the ff79b9 shape, selected
     * state true and the text 25. An age of 0 shows only the gender icon. Sex values other than 1
     * and 2 leave the background, selected state or icon image as the recycled view last had them.
     */
    private void bindSexAge(int age, int sex, ImageView sexIcon, TextView tvAge) {
        if (age != 0) {
            tvAge.setVisibility(View.VISIBLE);
            sexIcon.setVisibility(View.GONE);
            if (sex == 1) {
                tvAge.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                tvAge.setSelected(false);
            } else if (sex == 2) {
                tvAge.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                tvAge.setSelected(true);
            }
            tvAge.setText(String.valueOf(age));
        } else {
            tvAge.setVisibility(View.GONE);
            sexIcon.setVisibility(View.VISIBLE);
            if (sex == 1) {
                sexIcon.setImageResource(R.drawable.sex_male_with_background);
            } else if (sex == 2) {
                sexIcon.setImageResource(R.drawable.sex_female_with_background);
            }
        }
    }
}
