/*
 * Models the live room lists as a list of ListBean rows plus one follow summary. Each ListBean
 * implements MultiItemEntity, so a multi-type list adapter reads getItemType to pick the row's
 * layout. Only the item type, banner and follow summary have setters; the rest of the room data is
 * read-only. Rows carry a banner in bannerBean or a follow summary in myFollowListBean, and those
 * fields stay null unless set. The follow summary holds a list of ListBeanX avatars, a count and
 * an is_follow flag, all changeable in place.
 */
package com.calvevik.date.main.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class LiveRoomListBean {

    private List<ListBean> list;
    /**
     * This field has no setter in this class, and getFollowList may return null.
     */
    private ListBean.MyFollowListBean followList;

    public List<ListBean> getList() {
        return list;
    }

    public ListBean.MyFollowListBean getFollowList() {
        return followList;
    }

    /** A row of the live lists: item type 0 is a room, 1 the banner, 2 the followed anchors. */
    public static class ListBean implements MultiItemEntity {
        private int id;
        private String title;
        private String user_name;
        private String address;
        private int user_num;
        /**
         * top_num is text while user_num is an int, so the two counts are read differently.
         */
        private String top_num;
        private int pk_id;
        private String avatar;
        private GuestBean guest;
        private int user_age;
        private PlaceBean place;
        private int status;
        private int status_room;
        /**
         * itemType defaults to 0 until setItemType is called. A row built in code and never given
         * a type is therefore reported as type 0.
         */
        private int itemType;
        private MyFollowListBean myFollowListBean;
        /**
         * This is the only public field; it is read and written directly, without an accessor.
         */
        public boolean is_rp;
        private String theme;
        private List<UserListBean> user_list;
        private String distance;
        private TopicInfoBean topic_info;
        private String live_level;
        private int type;
        private String bg_icon;
        private String icon;
        /**
         * bannerBean is set only through setBannerBean and stays null on rows where that was never
         * called.
         */
        private BlindDateBannerBean bannerBean;
        private boolean is_same_city;
        private String unique_id;
        private String uid;
        private int chat_room_id;
        private String channel_name;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAddress() {
            return address;
        }

        public int getUser_num() {
            return user_num;
        }

        public String getTop_num() {
            return top_num;
        }

        public int getPk_id() {
            return pk_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public GuestBean getGuest() {
            return guest;
        }

        public int getUser_age() {
            return user_age;
        }

        public PlaceBean getPlace() {
            return place;
        }

        public int getStatus() {
            return status;
        }

        public int getStatus_room() {
            return status_room;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        public MyFollowListBean getMyFollowListBean() {
            return myFollowListBean;
        }

        public String getTheme() {
            return theme;
        }

        public List<UserListBean> getUser_list() {
            return user_list;
        }

        public String getDistance() {
            return distance;
        }

        public TopicInfoBean getTopic_info() {
            return topic_info;
        }

        public String getLive_level() {
            return live_level;
        }

        public int getType() {
            return type;
        }

        public String getBg_icon() {
            return bg_icon;
        }

        public String getIcon() {
            return icon;
        }

        public void setBannerBean(BlindDateBannerBean bannerBean) {
            this.bannerBean = bannerBean;
        }

        public BlindDateBannerBean getBannerBean() {
            return bannerBean;
        }

        public boolean isIs_same_city() {
            return is_same_city;
        }

        public String getUnique_id() {
            return unique_id;
        }

        public String getUid() {
            return uid;
        }

        public int getChat_room_id() {
            return chat_room_id;
        }

        public String getChannel_name() {
            return channel_name;
        }

        /**
         * Only the reference is stored, so this row and the outer followList can hold the same
         * MyFollowListBean, and an edit through one is seen through the other.
         */
        public void setMyFollowListBean(MyFollowListBean myFollowListBean) {
            this.myFollowListBean = myFollowListBean;
        }

        /**
         * count is not derived from list. For example, replacing list with three avatars leaves
         * count at its old value until setCount(3) is also called.
         */
        public static class MyFollowListBean {
            private List<ListBeanX> list;
            private int is_follow;
            private int count;

            public void setList(List<ListBeanX> list) {
                this.list = list;
            }

            public List<ListBeanX> getList() {
                return list;
            }

            public int getIs_follow() {
                return is_follow;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setIs_follow(int is_follow) {
                this.is_follow = is_follow;
            }

            /**
             * Holds just an avatar, with a setter so entries can be built in code.
             */
            public static class ListBeanX {
                private String avatar;

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }
            }
        }

        public static class UserListBean {
            private String avatar;

            public String getAvatar() {
                return avatar;
            }
        }

        /**
         * Mirrors the row's own avatar, name, age and place for a separate person. getGuest may
         * return null.
         */
        public static class GuestBean {
            private String avatar;
            private String user_name;
            private int user_age;
            private PlaceBean place;

            public String getAvatar() {
                return avatar;
            }

            public String getUser_name() {
                return user_name;
            }

            public int getUser_age() {
                return user_age;
            }

            public PlaceBean getPlace() {
                return place;
            }
        }

        /**
         * The start, end and topic strings are returned unparsed. Any conversion of the two colour
         * strings happens outside this class.
         */
        public static class TopicInfoBean {
            private String color_start;
            private String color_end;
            private String topic;

            public String getColor_start() {
                return color_start;
            }

            public String getColor_end() {
                return color_end;
            }

            public String getTopic() {
                return topic;
            }
        }
    }
}
