/*
 * Binds one row per invitable friend: the avatar with a default placeholder, the name, an optional
 * age and province, and an invite/cancel button. Both bind paths, the full bind and the payload
 * refresh, draw the button through updateInviteButton from the item's invite_status. Taps on the
 * button go to the adapter's child-click listener, so the screen that owns the adapter handles the
 * invite itself.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.PKInviteFriendsBean;

import java.util.List;

public class PKInviteFriendsAdapter extends BaseQuickAdapter<PKInviteFriendsBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public PKInviteFriendsAdapter(Context context) {
        super(R.layout.item_pk_invite_friends);
        // Registering the button id sends its taps to the child-click listener set on this
        // adapter, not to a listener inside the row.
        addChildClickViewIds(R.id.tv_pk_invite_friends_invite_or_cancel);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PKInviteFriendsBean.ListBean item) {

        ImageLoader.loadWithPlaceholder(context,
                item.getAvatar(), (ImageView) helper.getView(R.id.iv_pk_invite_friends_avatar), R.drawable.icon_user_default_avatar);

        helper.setText(R.id.tv_pk_invite_friends_name,
                item.getUser_name());

        // An age of 0 or less counts as unknown and removes the age view from layout, so the
        // location shifts into its place.
        if (item.getAge() > 0) {
            helper.setVisible(R.id.tv_pk_invite_friends_age, true);
            helper.setText(R.id.tv_pk_invite_friends_age,
                    item.getAge() + context.getString(R.string.sui));
        } else {
            helper.setGone(R.id.tv_pk_invite_friends_age, true);
        }

        // A null or empty province hides the location view in the same way.
        if (!TextUtils.isEmpty(item.getProvince())) {
            helper.setVisible(R.id.tv_pk_invite_friends_location, true);
            helper.setText(R.id.tv_pk_invite_friends_location,
                    item.getProvince());
        } else {
            helper.setGone(R.id.tv_pk_invite_friends_location, true);
        }

        TextView inviteOrCancel = helper.getView(R.id.tv_pk_invite_friends_invite_or_cancel);
        updateInviteButton(inviteOrCancel, item.getInvite_status());
    }

    /**
     * An inviteStatus of 1 marks the button selected and shows the cancel label. Any other value,
     * including unexpected codes, shows the invite label unselected. The selected flag lets a
     * state-list background change the button's look.
     */
    private void updateInviteButton(TextView inviteOrCancel, int inviteStatus) {
        if (inviteStatus == 1) {
            inviteOrCancel.setSelected(true);
            inviteOrCancel.setText(R.string.cancel_invitation);
        } else {
            inviteOrCancel.setSelected(false);
            inviteOrCancel.setText(R.string.invite_pk);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, PKInviteFriendsBean.ListBean item, List<?> payloads) {
        // Only the payload string "update_invite_status" triggers work, and it redraws just the
        // button. The other views keep what the last full bind set, so a toggled invite does not
        // reload the avatar.
        for (int i = 0; i < payloads.size(); i++) {
            if ("update_invite_status".equals((String)payloads.get(i))) {
                TextView inviteOrCancel = helper.getView(R.id.tv_pk_invite_friends_invite_or_cancel);
                updateInviteButton(inviteOrCancel, item.getInvite_status());
            }
        }
    }
}
