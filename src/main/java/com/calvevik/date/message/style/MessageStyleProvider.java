package com.calvevik.date.message.style;

import android.graphics.Color;

/**
 * Colours of chat-room messages: sender names, text, and notices from the room or its anchor.
 */
public class MessageStyleProvider {
    public int getNicknameColor() {
        return Color.parseColor("#FFFEE494");
    }

    public int getContentColor() {
        return Color.WHITE;
    }

    public int getNoticeColor() {
        return Color.parseColor("#FF27D1F2");
    }

    /** Anchor messages stand out from the audience's. */
    public int getContentColor(boolean fromAnchor) {
        return fromAnchor ? Color.parseColor("#FFFFB04B") : getContentColor();
    }
}
