/*
 * Gson model of an RTM peer message: an integer messageType plus one flat PeerMessage payload that
 * carries the fields of every message kind. Nested beans hold PK info, level details, both sides'
 * gift ranks and PK results. Which fields are filled depends on the message; the others keep Java
 * defaults (0, false or null) after parsing. Payload fields are public and read directly, while
 * the nested beans are private with getters only, so only Gson fills them.
 */
package com.vellarex.live.agora.rtm.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * An RTM peer message: {"messageType": n, "data": {...}}. Only @Expose fields are sent (RtmManager
 * serialises with excludeFieldsWithoutExposeAnnotation); messageJson keeps the raw text received.
 */
public class PeerMessageData {

    /**
     * A missing key parses as 0, and nothing here tells that apart from a real type 0.
     */
    @Expose
    public int messageType;

    /**
     * Null when the JSON has no data object, so readers must check it before touching the payload.
     */
    @Expose
    public PeerMessage data;

    /** The JSON text the message was parsed from; not sent. */
    public String messageJson;

    public static class PeerMessage {
        @Expose
        public int rid;
        @Expose
        public String uid;
        @Expose
        public String user_id;
        @Expose
        public int type;
        @Expose
        public int status;
        @Expose
        public String name;
        @Expose
        public String avatar;
        /**
         * Kept as the String that was sent; no numeric parsing happens in this model.
         */
        @Expose
        public String money;
        @Expose
        public long time;
        @Expose
        public int position;
        @Expose
        public int inviteId;
        @Expose
        public int inviteCount;
        /**
         * The "Peed" spelling in these two keys must stay as it is, because correcting it would
         * stop them matching the JSON keys.
         */
        @Expose
        public String fromPeedId;
        @Expose
        public String toPeedId;
        @Expose
        public String guestUniqueId;
        @Expose
        public String receive_id;
        @Expose
        public String click_uid;
        @Expose
        public String noble_id;
        /**
         * A String here, while LevelDetailBean.isShadow is an int, so the two are parsed and
         * compared differently.
         */
        @Expose
        public String is_shadow;
        @Expose
        public int voice_status;
        @Expose
        public int voice_switch;
        @Expose
        public int pkId;
        @Expose
        public int pkType;
        @Expose
        public String pkInviteUserId;
        @Expose
        public int is_again;
        @Expose
        public int is_mute_opponent;
        @Expose
        public long start_time;
        @Expose
        public String up_reward;
        @Expose
        public String disableLinkMicReason;
        /**
         * Private with getters and no setters, so these nested objects can only be filled through
         * Gson's reflection.
         */
        @Expose
        private InfoBean info;
        @Expose
        private LevelDetailBean levelDetail;
        @Expose
        private PKInfoBean pkInfo;
        /**
         * Null rather than empty when the JSON has no pk_result array.
         */
        @Expose
        private List<PkResultBean> pk_result;
        @Expose
        private String new_guard_uid;

        public InfoBean getInfo() {
            return info;
        }

        public LevelDetailBean getLevelDetail() {
            return levelDetail;
        }

        public PKInfoBean getPkInfo() {
            return pkInfo;
        }

        public List<PkResultBean> getPk_result() {
            return pk_result;
        }

        public String getNew_guard_uid() {
            return new_guard_uid;
        }

        /** PK gift ranks of both sides; the app re-reads each side as its own bean through Gson. */
        public static class InfoBean {
            /**
             * Typed Object, so Gson leaves each side in its generic form (a LinkedTreeMap for a
             * JSON object, Double for a number) until the app re-reads it as a concrete bean.
             */
            @Expose
            private Object current;
            @Expose
            private Object other;

            public Object getCurrent() {
                return current;
            }

            public Object getOther() {
                return other;
            }
        }

        public static class LevelDetailBean {
            @Expose
            private String userId;
            @Expose
            private int userLevel;
            @Expose
            private String name;
            @Expose
            private String avatar;
            @Expose
            private int isShadow;
            @Expose
            private int rid;
            @Expose
            private int nobleLevel;

            public String getUserId() {
                return userId;
            }

            public int getUserLevel() {
                return userLevel;
            }

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getIsShadow() {
                return isShadow;
            }

            public int getRid() {
                return rid;
            }

            public int getNobleLevel() {
                return nobleLevel;
            }
        }

        public static class PKInfoBean {
            /**
             * status, is_ready and is_winner are raw ints; this class defines no constants for
             * their values.
             */
            @Expose
            private int pk_id;
            @Expose
            private int status;
            @Expose
            private int is_ready;
            @Expose
            private long start_time;
            @Expose
            private int is_winner;
            @Expose
            private int is_mute_opponent;
            @Expose
            private String channel_name;
            /**
             * The opposing side's user, channel and source and destination RTC tokens; null when
             * the JSON omits other_info.
             */
            @Expose
            private OtherInfoBean other_info;

            public int getPk_id() {
                return pk_id;
            }

            public int getStatus() {
                return status;
            }

            public int getIs_ready() {
                return is_ready;
            }

            public long getStart_time() {
                return start_time;
            }

            public int getIs_winner() {
                return is_winner;
            }

            public int getIs_mute_opponent() {
                return is_mute_opponent;
            }

            public String getChannel_name() {
                return channel_name;
            }

            public OtherInfoBean getOther_info() {
                return other_info;
            }

            public static class OtherInfoBean {
                /**
                 * A long, while the other ids in this model are Strings or ints, so it is read and
                 * compared as a number.
                 */
                @Expose
                private long unique_id;
                @Expose
                private String user_id;
                @Expose
                private String channel_name;
                @Expose
                private String src_rtc_token;
                @Expose
                private String dest_rtc_token;

                public long getUnique_id() {
                    return unique_id;
                }

                public String getUser_id() {
                    return user_id;
                }

                public String getChannel_name() {
                    return channel_name;
                }

                public String getSrc_rtc_token() {
                    return src_rtc_token;
                }

                public String getDest_rtc_token() {
                    return dest_rtc_token;
                }
            }
        }

        /**
         * One entry per user in the PK result list, with is_winner as a raw int flag.
         */
        public static class PkResultBean {
            @Expose
            private String uid;
            @Expose
            private int is_winner;

            public String getUid() {
                return uid;
            }

            public int getIs_winner() {
                return is_winner;
            }
        }
    }
}
