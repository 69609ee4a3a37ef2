/*
 * Wraps a list of user entries for a multi-type list adapter. Each ListBean implements
 * MultiItemEntity from BaseRecyclerViewAdapterHelper and reports its type field as the item type,
 * which the adapter uses to choose a row layout. Entries carry profile values, photos and a nested
 * RoomBean. Setters let callers change is_date, is_follow and type in place after loading.
 */
package com.calvevik.date.main.bean;

import com.calvevik.date.main.http.user.model.Photo;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class HomePageListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements MultiItemEntity {
        private String avatar;
        private String name;
        private int noble_id;
        private int age;
        private int sex;
        private String city;
        /**
         * A numeric distance and a ready-made distanceStr are both held, and neither is computed
         * from the other here.
         */
        private int distance;
        private String distanceStr;
        private int height;
        private String recommend;
        private int is_follow;
        private List<Photo> photos;
        private int is_date;
        private int is_online;
        private String id;
        /**
         * Null until filled, so callers check it before reading the room's name or id.
         */
        private RoomBean room;
        /**
         * Defaults to 0 until setType is called, so an entry nobody sets reports item type 0.
         */
        private int type;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getNoble_id() {
            return noble_id;
        }

        public int getAge() {
            return age;
        }

        public int getSex() {
            return sex;
        }

        public String getCity() {
            return city;
        }

        public int getDistance() {
            return distance;
        }

        public String getDistanceStr() {
            return distanceStr;
        }

        public int getHeight() {
            return height;
        }

        public String getRecommend() {
            return recommend;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public List<Photo> getPhotos() {
            return photos;
        }

        public int getIs_date() {
            return is_date;
        }

        public int getIs_online() {
            return is_online;
        }

        public String getId() {
            return id;
        }

        public RoomBean getRoom() {
            return room;
        }

        /**
         * Changing is_date or is_follow in place lets a list update a row's state without
         * replacing the entry.
         */
        public void setIs_date(int is_date) {
            this.is_date = is_date;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }

        /**
         * Returns the type field, so the adapter's layout choice follows the latest setType call.
         */
        @Override
        public int getItemType() {
            return type;
        }

        public static class RoomBean {
            private String name;
            private int id;

            public String getName() {
                return name;
            }

            public int getId() {
                return id;
            }
        }
    }
}
