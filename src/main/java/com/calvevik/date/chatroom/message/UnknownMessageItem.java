/*
 * Chat room message holder that inflates the unknown-message layout, binds no child views, and
 * hides contentLayout on every bind so nothing of the message shows.
 */
package com.calvevik.date.chatroom.message;

import android.view.View;

import com.calvevik.date.R;

/**
 * Unknown
 */

public class UnknownMessageItem extends BaseChatRoomMessageHolder {

    @Override
    protected int getLayoutId() {
        return R.layout.nim_message_item_unknown;
    }

    @Override
    protected void initChildViews() {

    }

    @Override
    protected void bindContent() {
        contentLayout.setVisibility(View.GONE);
    }

}
