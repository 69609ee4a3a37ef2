package com.calvevik.date.message.model.list;

import android.content.Intent;
import android.view.View;

import com.calvevik.date.message.model.Container;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * The message list of the old chat fragment: the same panel, with the top row refresh and the
 * lifecycle calls that screen makes.
 */
public class MessageListPanelEx extends MessageListPanel {
    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote) {
        super(container, rootView, anchor, recordOnly, remote, false, null);
    }

    /** Redraws the first row (its header may change with the session's state). */
    public void refreshTopItem() {
        if (adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(0);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        refreshMessageList(false);
    }

    public void onResume() {
        refreshMessageList(false);
    }
}
