/*
 * Holds a list of selectable items plus an out_count integer. Each ForbiddenDateItem carries an
 * id, text and a selected flag, and it is Parcelable so it can be passed between Android
 * components.
 */
package com.calvevik.date.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ForbiddenDate {

    public List<ForbiddenDateItem> list;
    public int out_count;

    public static class ForbiddenDateItem implements Parcelable {
        public String id;
        public String text;
        public boolean selected;

        public ForbiddenDateItem() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other would scramble the fields.
         */
        protected ForbiddenDateItem(Parcel in) {
            id = in.readString();
            text = in.readString();
            // The flag travels as a byte: true is written as 1, and any nonzero byte reads back as
            // true.
            selected = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(text);
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android's Parcelable contract requires this static CREATOR to rebuild single items and
         * arrays from a Parcel.
         */
        public static final Creator<ForbiddenDateItem> CREATOR = new Creator<ForbiddenDateItem>() {
            @Override
            public ForbiddenDateItem createFromParcel(Parcel in) {
                return new ForbiddenDateItem(in);
            }

            @Override
            public ForbiddenDateItem[] newArray(int size) {
                return new ForbiddenDateItem[size];
            }
        };
    }

}
