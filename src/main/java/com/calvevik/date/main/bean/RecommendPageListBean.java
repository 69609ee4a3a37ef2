/*
 * Holds a list of recommended users, each with avatar, name, level, age, sex, city, a recommend
 * text, photos, auth texts, online and chat flags, a greet action and an id. Only greet_action and
 * is_chat have setters, so those two can change in place; the rest stay as set.
 */
package com.calvevik.date.main.bean;

import com.calvevik.date.main.http.user.model.Photo;
import java.util.List;

public class RecommendPageListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String avatar;
        private String name;
        private int level;
        private int age;
        private int sex;
        private String city;
        private String recommend;
        /**
         * A list of Photo objects from the user model package; null when unset.
         */
        private List<Photo> photos;
        /**
         * Both identity flags are strings here, while is_online and is_chat are ints.
         */
        private String is_identified;
        private String is_real_auth;
        private int is_online;
        private int is_chat;
        private int greet_action;
        private String id;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getLevel() {
            return level;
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

        public String getRecommend() {
            return recommend;
        }

        public List<Photo> getPhotos() {
            return photos;
        }

        public String getIs_identified() {
            return is_identified;
        }

        public String getIs_real_auth() {
            return is_real_auth;
        }

        public int getIs_online() {
            return is_online;
        }

        public int getIs_chat() {
            return is_chat;
        }

        public int getGreet_action() {
            return greet_action;
        }

        /**
         * Overwrites the value on this entry only.
         */
        public void setGreet_action(int greet_action) {
            this.greet_action = greet_action;
        }

        public String getId() {
            return id;
        }

        /**
         * Likewise changes the chat flag on this entry only.
         */
        public void setIs_chat(int is_chat) {
            this.is_chat = is_chat;
        }
    }
}
