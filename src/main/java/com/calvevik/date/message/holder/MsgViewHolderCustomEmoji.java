/*
 * Chat list row for a custom sticker message: it looks up one ImageView once, then on each bind
 * reads the sticker from the message attachment, logs it and loads it into that view.
 */
package com.calvevik.date.message.holder;

import android.widget.ImageView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.model.ChatCustomEmojiAttachment;

/**
 * 表情
 */
public class MsgViewHolderCustomEmoji extends MsgViewHolderBase {
    private ImageView mNimMessageItemCustomEmoji;

    public MsgViewHolderCustomEmoji(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        mNimMessageItemCustomEmoji = findViewById(R.id.nim_message_item_custom_emoji);
    }

    @Override
    protected void bindContentView() {
        // The cast assumes the adapter hands only ChatCustomEmojiAttachment messages to this
        // holder; any other attachment type throws ClassCastException.
        ChatCustomEmojiAttachment attachment = (ChatCustomEmojiAttachment) message.getAttachment();
        Logger.logSticker(attachment.getSticker());

        ImageLoader.loadImage(context, attachment.getSticker(), mNimMessageItemCustomEmoji);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_custom_emoji;
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
