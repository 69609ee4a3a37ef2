/*
 * Bundles a sign-in result: the per-day SignInConfigData list, the user's profile in the nested
 * SignInUser, a day count and a sign flag. The outer class only holds data, and the nested class
 * adds a toString.
 */
package com.calvevik.date.main.bean;

import java.util.List;

/**
 * 签到的基本信息
 *
 */
public class SignInData {
    /**
     * 配置信息列表
     */
    public List<SignInConfigData> list;
    /**
     * 签到的用户信息
     */
    public SignInUser user;
    /**
     * 签到天数
     */
    public int num;
    /**
     * 当前是否签到
     */
    public int sign;

    /**
     * Profile fields for the user. Flags such as is_online, is_guard and is_shadow are kept as
     * ints, not booleans.
     */
    public static final class SignInUser {
        public int age;
        public String avatar;
        public int height;
        public int is_guard;
        public int is_online;
        public int is_shadow;
        public int level;
        public int link_level;
        public int live_level;
        public String name;
        public int noble_id;
        /**
         * place is printed by toString through its own toString; a null place prints as null.
         */
        public PlaceBean place;
        public int sex;
        public String unique_id;
        public String user_id;

        @Override
        public String toString() {
            // The print order differs from the declaration order. String fields are quoted and
            // numbers are not.
            return "SignInUser{" +
                    "avatar='" + avatar + '\'' +
                    ", name='" + name + '\'' +
                    ", unique_id='" + unique_id + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", height=" + height +
                    ", age=" + age +
                    ", sex=" + sex +
                    ", is_online=" + is_online +
                    ", link_level=" + link_level +
                    ", level=" + level +
                    ", live_level=" + live_level +
                    ", is_shadow=" + is_shadow +
                    ", noble_id=" + noble_id +
                    ", is_guard=" + is_guard +
                    ", place=" + place +
                    '}';
        }
    }
}
