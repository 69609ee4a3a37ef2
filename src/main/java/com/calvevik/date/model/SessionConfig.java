/*
 * Holds per-chat settings parsed by Gson, with over_time, chat_config and user_detail mapped
 * through SerializedName and the other fields matched by their names. The is-methods turn the
 * server's integer flags into booleans, each with its own threshold. freeTimes is the only state
 * the class changes itself: consumeFreeTimes lowers it, and lastFreeTimes and isFreeStatus read
 * it. Nested classes hold the other user's profile, per-kind prices and intimacy levels.
 */
package com.calvevik.date.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionConfig {

    public double percentage;

    /**
     * Filled from the over_time JSON key rather than from a key matching the field name.
     */
    @SerializedName("over_time")
    public long expiredDurationMills;

    @SerializedName("chat_config")
    public ChatConfig mChatConfig;

    @SerializedName("user_detail")
    public ChatUserDetail mChatUserDetail;

    /**
     * 付费消息免费次数
     */
    public int freeTimes;

    public int is_chat;

    public int is_charge;

    public int is_send_message;
    public int follow_intimacy;
    public int is_friend;
    public int intimacy;
    public String money;
    public String voice_free_flag;
    public String video_free_flag;
    public MsgGiftInfo push_gift_info;
    public int gift_ice;
    public int video_ice;

    public boolean is_follow;

    /**
     * Private, unlike the other fields; Gson still fills it by field name, and callers reach it
     * through the getter and setter.
     */
    private List<IntimacyConfigBean> intimacy_config;

    /**
     * No lower bound: from 1 it goes to 0, which ends the free state; from 0 it goes to -1, which
     * isFreeStatus also reports as not free.
     */
    public void consumeFreeTimes() {
        freeTimes--;
    }

    /**
     * True only at exactly one remaining, so a caller can act on the last free message before
     * consumeFreeTimes takes the count to 0.
     */
    public boolean lastFreeTimes() {
        return freeTimes == 1;
    }

    public boolean isFreeStatus() {
        return freeTimes > 0;
    }

    /**
     * Greeting is allowed for is_chat of 2 or more; 0 and 1 both mean no.
     */
    public boolean isGreet() {
        //是否可以打招呼
        return is_chat > 1;
    }

    /**
     * Every value from 2 upward counts as allowed, not only 2 itself.
     */
    public boolean isCharge() {
        // 是否能发送聊天消息 2是
        return is_charge >= 2;
    }

    /**
     * Same threshold as isGreet: is_send_message of 2 or more allows a reply, 1 does not.
     */
    public boolean isReply() {
        //判断后台是否可以回复
        return is_send_message > 1;
    }

    /**
     * Unlike the threshold checks above, only the exact value 1 counts, so a value of 2 is not a
     * friend.
     */
    public boolean isFriend() {
        //好友状态
        return is_friend == 1;
    }

    public List<IntimacyConfigBean> getIntimacy_config() {
        return intimacy_config;
    }

    public void setIntimacy_config(List<IntimacyConfigBean> intimacy_config) {
        this.intimacy_config = intimacy_config;
    }

    /**
     * Profile of the other chat user; sex of 2 marks female, and a value of 1 marks super status
     * and real-person certification.
     */
    public static final class ChatUserDetail {
        public String avatar;
        public String name;

        public int sex;

        public int is_real_auth;

        public int is_super;

        public boolean isSuper() {
            return is_super == 1;
        }

        public boolean isRealPersonCer() {
            return is_real_auth == 1;
        }

        public boolean isFemale() {
            return sex == 2;
        }

        @Override
        public String toString() {
            return "ChatUserDetail{" +
                    "mChatConfig=" +
                    ", sex=" + sex +
                    ", is_real_auth=" + is_real_auth +
                    ", is_super=" + is_super +
                    '}';
        }
    }

    /**
     * One intimacy level as a name, a message and a numeric value, as in the sample of a name with
     * value 1.
     */
    public static class IntimacyConfigBean {
        /**
         * msg :
         * name : 鲜花
         * value : 1
         */

        private String msg;
        private String name;
        private int value;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Prices per chat kind; only chat_money has a getter and setter, while voice_money and
     * video_money are read as public fields.
     */
    public static class ChatConfig {
        public int chat_money;
        public int voice_money;
        public int video_money;


        public int getChat_money() {
            return chat_money;
        }

        public void setChat_money(int chat_money) {
            this.chat_money = chat_money;
        }

        @Override
        public String toString() {
            return "ChatConfig{" +
                    "chat_money=" + chat_money +
                    ", voice_money=" + voice_money +
                    ", video_money=" + video_money +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "SessionConfig{" +
                "percentage=" + percentage +
                ", expiredTime=" + expiredDurationMills +
                ", mChatUserDetail=" + mChatUserDetail +
                ", freeTimes=" + freeTimes +
                ", is_chat=" + is_chat +
                ", is_charge=" + is_charge +
                ", is_send_message=" + is_send_message +
                ", is_friend=" + is_friend +
                '}';
    }
}
