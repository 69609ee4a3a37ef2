package com.calvevik.date.message.newemoji;

/**
 * One built-in emoji: the text tag put into messages ("[微笑]") and the glyph drawn for it.
 */
public class DefaultEmojiBean {
    private final String tag;
    private final String glyph;

    public DefaultEmojiBean(String tag, String glyph) {
        this.tag = tag;
        this.glyph = glyph;
    }

    public String getTag() {
        return tag;
    }

    public String getGlyph() {
        return glyph;
    }
}
