/*
 * Chat list row for a shared post. It finds a title, text and avatar view once, then on each bind
 * reads the share attachment, fills the views from its sender data and text, and keeps the
 * attachment in a field. A tap reads that stored attachment to open the post detail screen, so a
 * click relies on a bind having run first.
 */
package com.calvevik.date.message.holder;

import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.PostDetailActivity;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.model.DynamicShareAttachment;

public class MsgViewHolderDynamicShare extends MsgViewHolderBase {
    private TextView mTvShareTitle;
    private TextView mTvShareContent;
    private ImageView mIvShareAvatar;
    /**
     * Set in bindContentView and read in onItemClick; it holds the attachment of the message bound
     * most recently.
     */
    private DynamicShareAttachment dynamicShare;

    public MsgViewHolderDynamicShare(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        mTvShareTitle = findViewById(R.id.nim_message_item_dynamic_title);
        mTvShareContent = findViewById(R.id.nim_message_item_dynamic_content);
        mIvShareAvatar = findViewById(R.id.nim_message_item_dynamic_avatar);
    }

    @Override
    protected void bindContentView() {
        dynamicShare = (DynamicShareAttachment) message.getAttachment();
        if (dynamicShare != null) {
            // The sender's name, read from the from object, fills the dynamic_share_title format
            // string.
            mTvShareTitle.setText(context.getString(R.string.dynamic_share_title, dynamicShare.getFrom().getString("name")));
            mTvShareContent.setText(dynamicShare.getText());

            ImageLoader.load(context, dynamicShare.getFrom().getString("avatar"), mIvShareAvatar, R.drawable.default_icon);
        }
    }

    @Override
    protected void onItemClick(int position) {
        // The numeric id is turned into a string, so 42 gives "42", and is passed along with the
        // sender's user_id and name.
        PostDetailActivity.start(context, String.valueOf(dynamicShare.getId()),
                dynamicShare.getFrom().getString("user_id"), dynamicShare.getFrom().getString("name"));
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_share_dynamic;
    }
}
