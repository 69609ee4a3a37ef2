/*
 * Lists the selectable price levels for chat, video and voice. Each list holds ChatMoneyBean
 * entries with an id, a level and a value. toString prints all three lists.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class ChargeSettingListBean {

    private List<ChatMoneyBean> chat_money;

    private List<ChatMoneyBean> video_money;

    private List<ChatMoneyBean> voice_money;

    public List<ChatMoneyBean> getChat_money() {
        return chat_money;
    }

    public void setChat_money(List<ChatMoneyBean> chat_money) {
        this.chat_money = chat_money;
    }

    public List<ChatMoneyBean> getVideo_money() {
        return video_money;
    }

    public void setVideo_money(List<ChatMoneyBean> video_money) {
        this.video_money = video_money;
    }

    public List<ChatMoneyBean> getVoice_money() {
        return voice_money;
    }

    public void setVoice_money(List<ChatMoneyBean> voice_money) {
        this.voice_money = voice_money;
    }

    @Override
    public String toString() {
        // String concatenation uses each list's own toString. ChatMoneyBean has no toString of its
        // own, so entries print in Object's default form, and a null list prints as "null".
        return "ChargeSettingListBean{" +
                "chat_money=" + chat_money +
                ", video_money=" + video_money +
                ", voice_money=" + voice_money +
                '}';
    }

    /**
     * One price step, holding an id, a level and an integer value, all ints that default to 0.
     */
    public static class ChatMoneyBean {

        private int id;
        private int level;
        private int value;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
