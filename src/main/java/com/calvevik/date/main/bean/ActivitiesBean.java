/*
 * Wraps a list of activity entries, each with an icon, an is_down flag, a long down_time, a url
 * and a rule. ListBean implements Parcelable so a single entry can be put in an Intent or Bundle.
 * The outer wrapper does not implement Parcelable.
 */
package com.calvevik.date.main.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class ActivitiesBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Parcelable {
        private String icon;
        private int is_down;
        private long down_time;
        private String url;
        private int rule;

        public String getIcon() {
            return icon;
        }

        public int getIs_down() {
            return is_down;
        }

        public long getDown_time() {
            return down_time;
        }

        public String getUrl() {
            return url;
        }

        public int getRule() {
            return rule;
        }

        /**
         * Declaring the Parcel constructor removes the implicit default one, so this no-argument
         * constructor is kept for building an entry without a parcel.
         */
        public ListBean() {
        }

        /**
         * Reads in exactly the write order: String, int, long, String, int. Parcels carry no field
         * names, so adding or reordering a field means changing both methods together.
         */
        protected ListBean(Parcel in) {
            icon = in.readString();
            is_down = in.readInt();
            down_time = in.readLong();
            url = in.readString();
            rule = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(icon);
            dest.writeInt(is_down);
            dest.writeLong(down_time);
            dest.writeString(url);
            dest.writeInt(rule);
        }

        /**
         * Zero, because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Must be public static final and named CREATOR so the Parcel framework can find it by
         * reflection.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }
}
