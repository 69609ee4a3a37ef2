/*
 * Wraps a Parcelable leader record with id, level, name, age, sex and avatar, all stored as
 * strings. The outer class has no fields; the nested record can pass through an Android Parcel,
 * and its getters are its only public way to read the values.
 */
package com.calvevik.date.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TeamLeaderBean {

    public static class LeaderInfoBean implements Parcelable {
        private String id;
        private String level;
        private String name;
        private String age;
        private String sex;
        private String avatar;

        public String getId() {
            return id;
        }

        public String getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getAge() {
            return age;
        }

        public String getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public LeaderInfoBean() {
        }

        /**
         * Reads the six strings in the same order writeToParcel writes them; reordering either
         * side swaps values such as name and age without any error.
         */
        protected LeaderInfoBean(Parcel in) {
            id = in.readString();
            level = in.readString();
            name = in.readString();
            age = in.readString();
            sex = in.readString();
            avatar = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(level);
            dest.writeString(name);
            dest.writeString(age);
            dest.writeString(sex);
            dest.writeString(avatar);
        }

        @Override
        public int describeContents() {
            // Zero flags that the record holds no file descriptors.
            return 0;
        }

        public static final Creator<LeaderInfoBean> CREATOR = new Creator<LeaderInfoBean>() {
            @Override
            public LeaderInfoBean createFromParcel(Parcel in) {
                return new LeaderInfoBean(in);
            }

            @Override
            public LeaderInfoBean[] newArray(int size) {
                // Returns an array of nulls of the given size, as Creator expects.
                return new LeaderInfoBean[size];
            }
        };
    }
}
