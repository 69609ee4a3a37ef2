/*
 * Carries the result of entering a live room: the room's info, the entering user's standing, and
 * flags such as coin, chat permission and comment limit. Every field is private, and only getters
 * are shown. InfoBean nests a PkInfoBean, which nests an OtherInfoBean, giving a three-level tree.
 * Only getUser guards against null. getInfo and the other object getters can return null, so
 * callers check them before reading deeper.
 */
package com.calvevik.date.main.bean;

public class IsEnterLiveBean {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    /**
     * is_super is kept as text, while is_first and is_manager are booleans, so each flag is tested
     * in its own way.
     */
    private String is_super;
    private boolean is_first;
    private UserBean user;
    private String noble_url;
    /**
     * allow_chat is an int, not a boolean like is_first, so callers compare its number rather than
     * test it for truth.
     */
    private int allow_chat;
    private int coin;
    private int comment_limit;
    private boolean is_manager;

    public String getIs_super() {
        return is_super;
    }

    public boolean isIs_first() {
        return is_first;
    }

    /** The entering user's level, noble and guard state; empty when the answer has none. */
    public UserBean getUser() {
        // Each call on a null user builds a new UserBean whose four ints all read 0. Nothing is
        // stored back, so changes made to that object are lost on the next call.
        return user == null ? new UserBean() : user;
    }

    public String getNoble_url() {
        return noble_url;
    }

    public int getAllow_chat() {
        return allow_chat;
    }

    public int getCoin() {
        return coin;
    }

    public int getComment_limit() {
        return comment_limit;
    }

    public boolean isIs_manager() {
        return is_manager;
    }

    /**
     * This class has no setters. A UserBean made by getUser keeps level, noble_id, is_guard and
     * is_shadow at 0.
     */
    public static class UserBean {
        private int level;
        private int noble_id;
        private int is_guard;
        private int is_shadow;

        public int getLevel() {
            return level;
        }

        public int getNoble_id() {
            return noble_id;
        }

        public int getIs_guard() {
            return is_guard;
        }

        public int getIs_shadow() {
            return is_shadow;
        }
    }

    /**
     * Room details for the entry. The ids are split between ints (id, team_id, chat_room_id) and
     * Strings (aid, uid, unique_id), so matching them against other beans needs a type conversion.
     */
    public static class InfoBean {
        private int type;
        private PkInfoBean pk_info;
        private int chat_room_id;
        private String aid;
        private String private_audio_uid;
        private int id;
        private int team_id;
        /**
         * Both fees are held as text, so any arithmetic on them requires parsing first.
         */
        private String live_call_fee;
        private String live_private_fee;
        private String avatar;
        private String user_name;
        private String user_unique_id;
        private String rtc_token;
        private String channel_name;
        private String uid;
        private String unique_id;

        public int getType() {
            return type;
        }

        public PkInfoBean getPk_info() {
            return pk_info;
        }

        public int getChat_room_id() {
            return chat_room_id;
        }

        public String getAid() {
            return aid;
        }

        public String getPrivate_audio_uid() {
            return private_audio_uid;
        }

        public int getId() {
            return id;
        }

        public int getTeam_id() {
            return team_id;
        }

        public String getLive_call_fee() {
            return live_call_fee;
        }

        public String getLive_private_fee() {
            return live_private_fee;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_unique_id() {
            return user_unique_id;
        }

        public String getRtc_token() {
            return rtc_token;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public String getUid() {
            return uid;
        }

        public String getUnique_id() {
            return unique_id;
        }

        /**
         * The start time is a long and the status an int. getPk_info returns null when this object
         * is absent.
         */
        public static class PkInfoBean {
            private OtherInfoBean other_info;
            private long start_time;
            private int status;

            public OtherInfoBean getOther_info() {
                return other_info;
            }

            public long getStart_time() {
                return start_time;
            }

            public int getStatus() {
                return status;
            }

            public static class OtherInfoBean {
                private String user_id;
                /**
                 * unique_id is a long here but a String in the enclosing InfoBean, so the two
                 * don't compare directly.
                 */
                private long unique_id;

                public String getUser_id() {
                    return user_id;
                }

                public long getUnique_id() {
                    return unique_id;
                }
            }
        }
    }
}
