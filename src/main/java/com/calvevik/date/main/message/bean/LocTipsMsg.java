/*
 * Locally built tip messages, each with a type code, text and an optional gift configuration. The
 * two factories fix the type to TEMP_GREET_TIPS or LONG_GREET_TIPS. The no-arg constructor leaves
 * type at 0, which matches neither constant. GiftConfig is a plain value holder filled entirely
 * through its constructor.
 */
package com.calvevik.date.main.message.bean;

/**
 * 本地提示tips消息
 */
public class LocTipsMsg {
    public static final int TEMP_GREET_TIPS = 1;
    public static final int LONG_GREET_TIPS = 2;
    public int type;
    public String content;
    /**
     * Neither constructor sets this, so it stays null until assigned, and toString then prints
     * "null".
     */
    public GiftConfig mGiftConfig;//礼物配置

    public LocTipsMsg(int type, String content) {
        this.type = type;
        this.content = content;
    }

    /**
     * Leaves type 0, content null and mGiftConfig null; the caller must assign them.
     */
    public LocTipsMsg() {
    }

    public static LocTipsMsg newTempTips(String content) {
        return new LocTipsMsg(TEMP_GREET_TIPS, content);
    }

    public static LocTipsMsg newLongTips(String content) {
        return new LocTipsMsg(LONG_GREET_TIPS, content);
    }

    @Override
    public String toString() {
        return "LocTipsMsg{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", mGiftConfig=" + mGiftConfig +
                '}';
    }

    public static final class GiftConfig {
        public String icon;
        public String name;
        public int number;
        public int is_avg_view;
        public int coin;
        public String url;

        public GiftConfig(String icon, String name, int number, int is_avg_view, int coin, String url) {
            this.icon = icon;
            this.name = name;
            this.number = number;
            this.is_avg_view = is_avg_view;
            this.coin = coin;
            this.url = url;
        }

        @Override
        public String toString() {
            return "GiftConfig{" +
                    "icon='" + icon + '\'' +
                    ", name='" + name + '\'' +
                    ", number=" + number +
                    ", is_avg_view=" + is_avg_view +
                    ", coin=" + coin +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
