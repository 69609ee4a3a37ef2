/*
 * Holds the details for starting a call: an RTC token and channel name, several ids, a free-time
 * allowance, a low-credit flag and the other user's brief profile. It has getters only, so a
 * loaded instance is read-only.
 */
package com.calvevik.date.main.message.bean;

public class CreateCallBean {

    private String rtc_token;
    private String chat_type;
    private int cid;
    /**
     * is_free, free_second and credit_low are ints, so an absent value reads as 0, not null.
     */
    private int is_free;
    private int free_second;
    private int credit_low;
    private int chat_room_id;
    private String channel_name;
    private OtherUserBean otherUser;
    private int user_unique_id;

    public String getRtc_token() {
        return rtc_token;
    }

    public String getChat_type() {
        return chat_type;
    }

    public int getCid() {
        return cid;
    }

    public int getIs_free() {
        return is_free;
    }

    public int getFree_second() {
        return free_second;
    }

    public int getCredit_low() {
        return credit_low;
    }

    public int getChat_room_id() {
        return chat_room_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public OtherUserBean getOtherUser() {
        return otherUser;
    }

    public int getUser_unique_id() {
        return user_unique_id;
    }

    /**
     * The other party's id, avatar and name; getOtherUser returns null if this was never filled.
     */
    public static class OtherUserBean {
        private String user_id;
        private String avatar;
        private String name;

        public String getUser_id() {
            return user_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }
    }
}
