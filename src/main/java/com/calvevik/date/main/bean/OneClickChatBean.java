/*
 * Holds a list of entries, each with an id, avatar, name and a select flag. Entries implement
 * Parcelable, so they can be written into and read back from an Android Parcel; the outer holder
 * does not.
 */
package com.calvevik.date.main.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

public class OneClickChatBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Parcelable {
        private String id;
        private boolean select;
        private String avatar;
        private String name;

        public String getId() {
            return id;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public ListBean() {
        }

        /**
         * Reads fields in the exact order writeToParcel writes them; changing one side without the
         * other mixes up the values.
         */
        protected ListBean(Parcel in) {
            id = in.readString();
            // The boolean travels as one byte: 1 for true, 0 for false, and any nonzero byte reads
            // back as true.
            select = in.readByte() != 0;
            avatar = in.readString();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeByte((byte) (select ? 1 : 0));
            dest.writeString(avatar);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            // Zero means the entry holds no special objects such as file descriptors.
            return 0;
        }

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
