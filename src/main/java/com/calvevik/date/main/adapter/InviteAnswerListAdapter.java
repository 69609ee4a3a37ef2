/*
 * Lists friends who can be invited to a PK, one row each with an avatar, a name and an
 * invite/cancel button, and supports paging through LoadMoreModule. The button's selected state
 * and text follow the item's invite status. A partial rebind carrying the "update_invite_status"
 * payload refreshes only that button.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.PKInviteFriendsBean;

import java.util.List;

public class InviteAnswerListAdapter extends BaseQuickAdapter<PKInviteFriendsBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    private boolean inviteButtonEnabled;

    public InviteAnswerListAdapter(Context context, boolean inviteButtonEnabled) {
        super(R.layout.item_invite_answer_list);
        this.context = context;
        this.inviteButtonEnabled = inviteButtonEnabled;
        // The button always shows the invite state, but its taps reach the child-click listener
        // only when this flag was true at construction.
        if (inviteButtonEnabled) {
            addChildClickViewIds(new int[]{R.id.tv_invite_answer_invite_or_cancel});
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, PKInviteFriendsBean.ListBean item) {
        ImageLoader.loadAvatar(context, item.getAvatar(), (ImageView) helper.getView(R.id.iv_invite_answer_avatar), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.tv_invite_answer_name, item.getUser_name());
        setInviteButtonState((TextView) helper.getView(R.id.tv_invite_answer_invite_or_cancel), item.getInvite_status());
    }

    private void setInviteButtonState(TextView buttonView, int status) {
        // Status 1 selects the button and shows the cancel text; any other value, 0 included,
        // deselects it and shows the invite text.
        if (status == 1) {
            buttonView.setSelected(true);
            buttonView.setText(R.string.cancel_invitation);
        } else {
            buttonView.setSelected(false);
            buttonView.setText(R.string.invite_pk);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, PKInviteFriendsBean.ListBean item, List<?> payloads) {
        for (int i = 0; i < payloads.size(); i++) {
            if ("update_invite_status".equals((String) payloads.get(i))) {
                setInviteButtonState((TextView) helper.getView(R.id.tv_invite_answer_invite_or_cancel), item.getInvite_status());
            }
        }
    }
}
