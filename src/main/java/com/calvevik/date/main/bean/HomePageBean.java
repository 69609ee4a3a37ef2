/*
 * The outer class has no fields and only scopes ListBean. ListBean is a user entry with an avatar,
 * name, age, city, recommend text, sex, and three int flags: is_follow, is_date and is_online.
 * Unlike HomePageListBean.ListBean, sex here is a String and there are no setters.
 */
package com.calvevik.date.main.bean;

public class HomePageBean {

    public static class ListBean {
        private String avatar;
        private String name;
        private int age;
        private String city;
        private String recommend;
        /**
         * A String here, so comparing it with the int sex of other beans needs a conversion.
         */
        private String sex;
        private int is_follow;
        private int is_date;
        private int is_online;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getAge() {
            return age;
        }

        public String getCity() {
            return city;
        }

        public String getRecommend() {
            return recommend;
        }

        public String getSex() {
            return sex;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public int getIs_date() {
            return is_date;
        }

        public int getIs_online() {
            return is_online;
        }
    }
}
