/*
 * Binds each friend record into one reusable row: the avatar through Glide, an identity badge, an
 * age tag or a sex icon, the name, city, height and a selection checkbox. The mode passed to the
 * constructor only decides whether the checkbox is hidden. Most fields are set on both branches in
 * every bind, so recycled rows do not keep another friend's values.
 */
package com.calvevik.date.main.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.FriendBean;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.viewholder.BaseFriendVewHolder;

public class BaseFriendAdapter extends BaseQuickAdapter<FriendBean, BaseFriendVewHolder>{
    /**
     * Fixed at construction. A value of 1 hides the checkbox, and any other value leaves the
     * checkbox visibility as the layout or an earlier bind set it.
     */
    private int mode;
    public BaseFriendAdapter(int mode){
        super(R.layout.item_comm_friend_layout);
        this.mode = mode;
    }

    @Override
    protected void convert(BaseFriendVewHolder helper, FriendBean friendBean) {
        // The default avatar shows while loading and when the load fails, so a missing avatar URL
        // still draws a picture.
        Glide.with(getContext())
                .load(friendBean.getAvatar())
                .dontAnimate().centerCrop()
                .placeholder(R.drawable.icon_user_default_avatar)
                .error(R.drawable.icon_user_default_avatar)
                .into(helper.avatarView);

        // The badge shows when the id is in the friend hub or getIs_super equals 1. Calling
        // setGone with false makes it visible.
        if (LiveDataHub.isFriend(friendBean.getId()) || friendBean.getIs_super()==1){
            helper.setGone(R.id.iv_talk_identity,false);
        }else {
            helper.setGone(R.id.iv_talk_identity,true);
        }
        // A nonzero age shows the age tag and hides the sex icon. A zero age does the reverse, so
        // the sex is still shown, as an icon.
        if (Integer.valueOf(friendBean.getAge()) != 0) {
            helper.setGone(R.id.tv_item_friend_age, false);
            helper.setGone(R.id.iv_item_friend_sex, true);
            // Sex 1 and sex 2 each pick a tag background and a selected state. Other sex values
            // keep what the recycled view already had.
            if (friendBean.getSex() == 1) {
                helper.getView(R.id.tv_item_friend_age).setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                ((TextView) helper.getView(R.id.tv_item_friend_age)).setSelected(false);
            } else if (friendBean.getSex() == 2) {
                helper.getView(R.id.tv_item_friend_age).setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                ((TextView) helper.getView(R.id.tv_item_friend_age)).setSelected(true);
            }
            ((TextView) helper.getView(R.id.tv_item_friend_age)).setText(friendBean.getAge() + "");
        } else {
            helper.setGone(R.id.tv_item_friend_age, true);
            helper.setGone(R.id.iv_item_friend_sex, false);
            if (friendBean.getSex() == 1) {
                ((ImageView) helper.getView(R.id.iv_item_friend_sex)).setImageResource(R.drawable.sex_male_with_background);
            } else if (friendBean.getSex() == 2) {
                ((ImageView) helper.getView(R.id.iv_item_friend_sex)).setImageResource(R.drawable.sex_female_with_background);
            }
        }
        helper.nameView.setText(friendBean.getName());

        // An empty or null city hides the info line instead of leaving a blank gap.
        if (!TextUtils.isEmpty(friendBean.getCity())) {
            helper.infoView.setVisibility(View.VISIBLE);
            helper.infoView.setText(friendBean.getCity());
        }else{
            helper.infoView.setVisibility(View.GONE);

        }
        helper.tagView.setText(friendBean.getCtime());
        String height = friendBean.getHeight();
        // Height is hidden when it is empty or "0". Otherwise the unit string is appended, so
        // "175" shows as 175 followed by the height_unit text.
        if (!TextUtils.isEmpty(height) && !"0".equals(height)) {
            helper.dateView.setVisibility(View.VISIBLE);
            helper.dateView.setText(height + getContext().getString(R.string.height_unit));
        } else {
            helper.dateView.setVisibility(View.GONE);
        }
        // The checked state follows the record's select flag on every bind, so a recycled checkbox
        // does not carry another row's state.
        if(friendBean.isSelect()){
            helper.checkBox.setChecked(true);
        }else{
            helper.checkBox.setChecked(false);
        }
        if(mode == 1){
            helper.checkBox.setVisibility(View.GONE);
        }
        // The creation time set above stays hidden, because the tag view is made gone at the end
        // of every bind.
        helper.tagView.setVisibility(View.GONE);

    }
}
