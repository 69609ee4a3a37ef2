/*
 * Binds a speed-match list with two row types: type 1 is a caller card and type 2 is an empty
 * placeholder with a fixed text and image. A caller card shows the avatar, a nickname marked
 * selected for VIP, a per-minute price whose wording depends on the signed-in user, a video or
 * voice call icon chosen by the constructor's type, and an optional tag. The call button and the
 * card are registered as child-click targets for the hosting screen.
 */
package com.calvevik.date.main.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.SpeedMatchBean;
import com.calvevik.date.main.http.user.model.UserInfo;

public class SpeedMatchAdapter extends BaseMultiItemQuickAdapter<SpeedMatchBean, BaseViewHolder> implements LoadMoreModule {

    /**
     * 2 selects the video call icon; any other value selects the voice icon.
     */
    private final int callType;

    public SpeedMatchAdapter(int type) {
        super();
        callType = type;
        addItemType(2, R.layout.item_speed_match_empty_layout);
        addItemType(1, R.layout.item_speed_match_call_layout);
        // Ids registered here are delivered to the adapter's item child click listener.
        addChildClickViewIds(new int[]{R.id.item_call_tv});
        addChildClickViewIds(new int[]{R.id.item_speed_match_cl});
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, SpeedMatchBean item) {
        // The row type is read from the item's own position.
        if (getItemViewType(getItemPosition(item)) == 1) {
            ImageView ivHead = helper.getView(R.id.item_speed_match_avatar_riv);
            Glide.with(getContext()).load(item.avatar).placeholder(R.drawable.icon_dynamic_placeholder).into(ivHead);
            TextView nickNameTv = helper.getView(R.id.item_nickname_tv);
            nickNameTv.setSelected(item.isVip());
            nickNameTv.setText(item.nickName);
            TextView priceTv = helper.getView(R.id.item_price_tv);
            String priceText = item.coin + getContext().getString(R.string.flower_minute);
            UserInfo userInfo = UserSession.getInstance().getUser();
            // Female users get the formatted female_flower_minute text with the coin count. Other
            // users, and a null session user, get the coin count followed by flower_minute.
            priceTv.setText(userInfo != null && userInfo.isFemale() ? getContext().getString(R.string.female_flower_minute, item.coin) : priceText);
            TextView callTv = helper.getView(R.id.item_call_tv);
            if (callType == 2) {
                callTv.setCompoundDrawablesRelativeWithIntrinsicBounds(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.icon_match_video), null, null, null);
            } else {
                callTv.setCompoundDrawablesRelativeWithIntrinsicBounds(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.icon_match_voice), null, null, null);
            }
            callTv.setSelected(true);
            TextView labelTv = helper.getView(R.id.item_label_tv);
            FrameLayout labelFl = helper.getView(R.id.item_label_fl);
            // The tag frame is hidden when tagName is null or empty, and shown otherwise.
            if (TextUtils.isEmpty(item.tagName)) {
                labelFl.setVisibility(View.GONE);
            } else {
                labelFl.setVisibility(View.VISIBLE);
                labelTv.setText(item.tagName);
            }
        } else {
            helper.setText(R.id.empty_tv, R.string.dt_speed_match_no_data);
            ImageView ivPic = helper.getView(R.id.empty_iv);
            // The empty-state background is a local drawable loaded through Glide with centre crop
            // and no fade.
            Glide.with(ivPic).asDrawable().load(Integer.valueOf(R.drawable.icon_list_empty_bg)).centerCrop().dontAnimate().into(ivPic);
        }
    }
}
