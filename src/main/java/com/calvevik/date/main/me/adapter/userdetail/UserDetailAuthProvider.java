/*
 * Binds the certification row of a user-detail list. It shows one badge for each check that passed
 * and, on the viewer's own profile, an action that opens the certification screen until both
 * checks are done. The host multi-type adapter sends items with view type 4 here and calls convert
 * to bind each row. Taps on registered child views reach onChildClick.
 */
package com.calvevik.date.main.me.adapter.userdetail;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.UserDetailItem;
import com.calvevik.date.main.bean.UserDetailMultiEntity;
import com.calvevik.date.main.me.CommActivity;
import androidx.core.content.ContextCompat;

public class UserDetailAuthProvider extends BaseItemProvider<UserDetailMultiEntity> {

    /**
     * The action view is registered for clicks only when the list shows the viewer's own profile,
     * so onChildClick never sees it on another user's profile.
     */
    public UserDetailAuthProvider(boolean isMySelf) {
        if (isMySelf) {
            addChildClickViewIds(R.id.user_auth_action_tv);
        }
    }

    @Override
    public void onChildClick(BaseViewHolder helper, View view, UserDetailMultiEntity data, int position) {
        super.onChildClick(helper, view, data, position);
        if (view.getId() == R.id.user_auth_action_tv) {
            CommActivity.startMyCertification(context);
        }
    }

    @Override
    public int getItemViewType() {
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_detail_cerification_layout;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UserDetailMultiEntity entity) {
        UserDetailItem userDetailItem = (UserDetailItem) entity;

        ImageView realNameIv = baseViewHolder.getView(R.id.user_detail_real_name_iv);
        ImageView realPersonIv = baseViewHolder.getView(R.id.user_detail_real_person_iv);
        ImageView phoneIv = baseViewHolder.getView(R.id.user_detail_phone_iv);

        //认证显示对应的项
        realNameIv.setVisibility(View.VISIBLE);
        realPersonIv.setVisibility(View.GONE);

        // This is true only when both checks pass, and it hides the owner's action later. For
        // example, real person true with real auth false leaves the action visible.
        boolean authComplete = userDetailItem.isRealPerson() && userDetailItem.isRealAuth();

        if (userDetailItem.isRealAuth()) {
            realNameIv.setVisibility(View.VISIBLE);
        } else {
            realNameIv.setVisibility(View.GONE);
        }

        if (userDetailItem.isRealPerson()) {
            realPersonIv.setVisibility(View.VISIBLE);
        } else {
            realPersonIv.setVisibility(View.GONE);
            // goneStartMargin takes effect only while the view that phoneIv is start-constrained
            // to is gone. This branch runs with the person badge gone and the name badge shown, so
            // it sets the sw_dp_7 gap for that layout.
            if (userDetailItem.isRealAuth()) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) phoneIv.getLayoutParams();
                layoutParams.goneStartMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_7);
                phoneIv.setLayoutParams(layoutParams);
            }
        }

        //认证信息显示
        TextView authActionTv = baseViewHolder.getView(R.id.user_auth_action_tv);
        // SRC_IN keeps the arrow's shape and fills it with the tint colour. The drawable then goes
        // in the end slot of the action text, and a null drawable leaves that slot empty.
        Drawable editDrawable = ContextCompat.getDrawable(context, R.drawable.ic_user_detail_arrow);
        if (editDrawable != null) {
            editDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_c3c3), PorterDuff.Mode.SRC_IN);
        }
        authActionTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, editDrawable, null);

        if (userDetailItem.isMyself) {
            authActionTv.setVisibility(authComplete ? View.GONE : View.VISIBLE);
        } else {
            authActionTv.setVisibility(View.GONE);
        }

    }
}
