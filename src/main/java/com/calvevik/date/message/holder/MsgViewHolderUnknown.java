/*
 * Renders messages that have no dedicated holder using a fixed layout and binds no content; the
 * avatar is hidden only in chat-room sessions.
 */
package com.calvevik.date.message.holder;

import com.calvevik.date.R;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class MsgViewHolderUnknown extends MsgViewHolderBase {

    public MsgViewHolderUnknown(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected boolean isShowHeadImage() {
        if (message.getSessionType() == SessionTypeEnum.ChatRoom) {
            return false;
        }
        return true;
    }

    @Override
    protected void inflateContentView() {

    }

    @Override
    protected void bindContentView() {

    }


    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_unknown;
    }
}
