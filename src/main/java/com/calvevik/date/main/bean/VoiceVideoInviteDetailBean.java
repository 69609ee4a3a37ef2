/*
 * Carries the details of a call invite as plain fields with getters and setters: top-level call
 * data (channel name, RTC token, room id, chat type, free-time and credit values), a chat
 * configuration, and two nested user records. Nothing is computed or checked, so each getter
 * returns exactly what was last set or bound. Until filled, object fields are null and int or long
 * fields are 0. No field carries a serialization annotation, so a mapper that binds by field name
 * needs the keys spelled exactly like these snake_case names, and renaming a field changes the key
 * it reads.
 */
package com.calvevik.date.main.bean;

public class VoiceVideoInviteDetailBean {

    /**
     * The top-level avatar, user_name, sex and uid repeat values also found in the nested user
     * records, but nothing here keeps the copies in sync; setting one leaves the other unchanged.
     */
    private String avatar;
    private String channel_name;
    /**
     * Null unless a chat configuration was supplied, so callers must check it before reading the
     * follow text or the balance.
     */
    private ChatConfigBean chat_config;
    private int chat_room_id;
    /**
     * Held as a raw int with no named constants, so callers branch on specific values themselves.
     * A missing value reads as 0.
     */
    private int chat_type;
    private String cid;
    private int credit_low;
    /**
     * free_second and is_free are independent ints and nothing ties them together; a record can
     * have is_free 0 with a nonzero free_second.
     */
    private int free_second;
    private int is_free;
    private OtherUserBean otherUser;
    /**
     * Stored exactly as given; this class neither refreshes nor expires the token.
     */
    private String rtc_token;
    private int sex;
    private String uid;
    /**
     * This id is an int, capped at 2147483647, while user_unique_id below is a long. A value above
     * that cap fits only in the long field.
     */
    private int unique_id;
    private UserBean user;
    private String user_name;
    private long user_unique_id;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public ChatConfigBean getChat_config() {
        return chat_config;
    }

    public void setChat_config(ChatConfigBean chat_config) {
        this.chat_config = chat_config;
    }

    public int getChat_room_id() {
        return chat_room_id;
    }

    public void setChat_room_id(int chat_room_id) {
        this.chat_room_id = chat_room_id;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getCredit_low() {
        return credit_low;
    }

    public void setCredit_low(int credit_low) {
        this.credit_low = credit_low;
    }

    public int getFree_second() {
        return free_second;
    }

    public void setFree_second(int free_second) {
        this.free_second = free_second;
    }

    public int getIs_free() {
        return is_free;
    }

    public void setIs_free(int is_free) {
        this.is_free = is_free;
    }

    public OtherUserBean getOtherUser() {
        return otherUser;
    }

    public void setOtherUser(OtherUserBean otherUser) {
        this.otherUser = otherUser;
    }

    public String getRtc_token() {
        return rtc_token;
    }

    public void setRtc_token(String rtc_token) {
        this.rtc_token = rtc_token;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(int unique_id) {
        this.unique_id = unique_id;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public long getUser_unique_id() {
        return user_unique_id;
    }

    public void setUser_unique_id(long user_unique_id) {
        this.user_unique_id = user_unique_id;
    }

    /**
     * Nested configuration with two unrelated values: a follow text and an integer balance.
     */
    public static class ChatConfigBean {

        private String chat_follow;
        /**
         * An int balance cannot hold fractional amounts, and a missing value reads as 0, the same
         * as a real zero balance.
         */
        private int man_money_balance;

        public String getChat_follow() {
            return chat_follow;
        }

        public void setChat_follow(String chat_follow) {
            this.chat_follow = chat_follow;
        }

        public int getMan_money_balance() {
            return man_money_balance;
        }

        public void setMan_money_balance(int man_money_balance) {
            this.man_money_balance = man_money_balance;
        }
    }

    /**
     * Holds the same profile fields as UserBean except place. Its unique_id is an int rather than
     * a long, so copying a UserBean id into it needs an explicit narrowing cast that wraps values
     * above 2147483647.
     */
    public static class OtherUserBean {

        private int age;
        private String avatar;
        private int height;
        /**
         * The is_* values are ints, not booleans, so any mapping from them to yes or no is left to
         * the caller; absent keys read as 0.
         */
        private int is_guard;
        private int is_online;
        private int is_shadow;
        private int is_super;
        private int level;
        private int link_level;
        private int live_level;
        private String name;
        private int noble_id;
        private int sex;
        private int unique_id;
        private String user_id;

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getIs_guard() {
            return is_guard;
        }

        public void setIs_guard(int is_guard) {
            this.is_guard = is_guard;
        }

        public int getIs_online() {
            return is_online;
        }

        public void setIs_online(int is_online) {
            this.is_online = is_online;
        }

        public int getIs_shadow() {
            return is_shadow;
        }

        public void setIs_shadow(int is_shadow) {
            this.is_shadow = is_shadow;
        }

        public int getIs_super() {
            return is_super;
        }

        public void setIs_super(int is_super) {
            this.is_super = is_super;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getLink_level() {
            return link_level;
        }

        public void setLink_level(int link_level) {
            this.link_level = link_level;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNoble_id() {
            return noble_id;
        }

        public void setNoble_id(int noble_id) {
            this.noble_id = noble_id;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getUnique_id() {
            return unique_id;
        }

        public void setUnique_id(int unique_id) {
            this.unique_id = unique_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }

    /**
     * Profile record with the same fields as OtherUserBean plus a nested place and a long
     * unique_id.
     */
    public static class UserBean {

        private int age;
        private String avatar;
        private int height;
        private int is_guard;
        private int is_online;
        private int is_shadow;
        private int is_super;
        private int level;
        private int link_level;
        private int live_level;
        private String name;
        private int noble_id;
        /**
         * Null when no place was provided, so reading city or province requires a null check
         * first.
         */
        private PlaceBean place;
        private int sex;
        /**
         * A long here, unlike the int unique_id in OtherUserBean and at the top level, so values
         * wider than 32 bits keep their full width.
         */
        private long unique_id;
        private String user_id;

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getIs_guard() {
            return is_guard;
        }

        public void setIs_guard(int is_guard) {
            this.is_guard = is_guard;
        }

        public int getIs_online() {
            return is_online;
        }

        public void setIs_online(int is_online) {
            this.is_online = is_online;
        }

        public int getIs_shadow() {
            return is_shadow;
        }

        public void setIs_shadow(int is_shadow) {
            this.is_shadow = is_shadow;
        }

        public int getIs_super() {
            return is_super;
        }

        public void setIs_super(int is_super) {
            this.is_super = is_super;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getLink_level() {
            return link_level;
        }

        public void setLink_level(int link_level) {
            this.link_level = link_level;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNoble_id() {
            return noble_id;
        }

        public void setNoble_id(int noble_id) {
            this.noble_id = noble_id;
        }

        public PlaceBean getPlace() {
            return place;
        }

        public void setPlace(PlaceBean place) {
            this.place = place;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public long getUnique_id() {
            return unique_id;
        }

        public void setUnique_id(long unique_id) {
            this.unique_id = unique_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        /**
         * Location record whose numeric code and city and province names are set separately;
         * nothing checks that the code matches the names.
         */
        public static class PlaceBean {

            private String city;
            private int code;
            private String province;

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }
        }
    }
}
