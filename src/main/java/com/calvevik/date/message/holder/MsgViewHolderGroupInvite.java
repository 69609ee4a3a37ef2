/*
 * Shows a group invitation as the team's icon and name, using one layout for both directions. A
 * tap opens a dialog saying the function is unavailable instead of acting on the invite.
 */
package com.calvevik.date.message.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.dialog.IKnowDialog;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.model.GroupInviteAttachment;

public class MsgViewHolderGroupInvite extends MsgViewHolderBase {

    private ImageView mIvItemGroupInviteAvatar;
    private TextView mTvItemGroupInviteGroupName;
    /**
     * Holds the attachment from the last bindContentView call; it is null when the message carries
     * no attachment.
     */
    private GroupInviteAttachment attachment;

    public MsgViewHolderGroupInvite(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        mIvItemGroupInviteAvatar = findViewById(R.id.iv_item_group_invite_avatar);
        mTvItemGroupInviteGroupName = findViewById(R.id.tv_item_group_invite_group_name);
    }

    @Override
    protected void bindContentView() {
        attachment = (GroupInviteAttachment) message.getAttachment();
        // With no attachment, neither view is touched.
        if (attachment != null) {
            // The default user avatar drawable is passed as the placeholder for the team icon.
            ImageLoader.loadImageWithPlaceholder(context, attachment.getTeam_icon(), mIvItemGroupInviteAvatar, R.drawable.icon_user_default_avatar);
            mTvItemGroupInviteGroupName.setText(attachment.getTeam_name());
        }
    }

    @Override
    protected void onItemClick(int position) {
        // The position is ignored, so every tap opens the same prompt dialog.
        new IKnowDialog(context, context.getString(R.string.function_unavailable_prompt)).show();

    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_group_invite;
    }

    @Override
    protected int leftBackground() {
        // Both background hooks return 0, so sent and received invites get the same value from
        // this holder.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
