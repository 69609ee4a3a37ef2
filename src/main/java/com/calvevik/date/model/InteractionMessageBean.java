/*
 * Read-only holder of the interaction message list. Each ListBean carries a subtype, related user,
 * video and post ids, a time, text and image fields, and the acting user as a FromBean. There are
 * no setters or value-taking constructors, so every field stays null or zero until something
 * outside fills it.
 */
package com.calvevik.date.model;

import java.util.List;

public class InteractionMessageBean {

    /**
     * Null when nothing has filled it, so callers should test it with ListUtils.isEmpty rather
     * than calling isEmpty on it directly.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int sub_type;
        private String user_id;
        private int video_id;
        private int post_id;
        private String video_comment;
        private long ctime;
        private FromBean from;
        private String msg;
        private String image;
        private String text;

        public int getSub_type() {
            return sub_type;
        }

        public String getUser_id() {
            return user_id;
        }

        public int getVideo_id() {
            return video_id;
        }

        public int getPost_id() {
            return post_id;
        }

        public String getVideo_comment() {
            return video_comment;
        }

        public long getCtime() {
            return ctime;
        }

        public FromBean getFrom() {
            return from;
        }

        public String getMsg() {
            return msg;
        }

        public String getImage() {
            return image;
        }

        public String getText() {
            return text;
        }

        /**
         * The user behind the interaction: id, avatar and display name.
         */
        public static class FromBean {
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
}
