/*
 * Shows a picture message through the thumbnail base class with the picture item layout, and opens
 * WatchMessagePictureActivity for the message when tapped.
 */
package com.calvevik.date.message.holder;

import com.calvevik.date.R;
import com.calvevik.date.main.message.session.WatchMessagePictureActivity;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 图片消息
 */

public class MsgViewHolderPicture extends MsgViewHolderThumbBase {

    public MsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void onItemClick(int position) {
        // A tap on a row with no message or no attachment does nothing.
        if (message == null) return;
        if (message.getAttachment() != null) {
            WatchMessagePictureActivity.start(context, message);
        }
    }

    @Override
    protected String thumbFromSourceFile(String path) {
        // The source file path is used as the thumbnail as is.
        return path;
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }
}
