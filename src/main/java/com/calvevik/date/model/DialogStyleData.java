/*
 * Carries dialog styling across an Android Parcel. It holds a singleBtn flag, a title and message
 * with their colors, and text, color, background and selected state for a single button and for
 * left and right buttons. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them, and CREATOR lets the framework rebuild instances.
 */
package com.calvevik.date.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogStyleData implements Parcelable {
    public boolean singleBtn;
    public String title;
    public String msg;
    public int titleColor;
    public int msgColor;
    public int singleBtnColor;
    public int singleBtnBg;
    public boolean singleBtnSelected;
    public String singleBtnText;

    public String leftBtnText;
    public int leftBtnColor;
    public int leftBtnBg;
    public boolean leftBtnSelected;
    public String rightBtnText;

    public int rightBtnColor;
    public int rightBtnBg;
    public boolean rightBtnSelected;

    /**
     * For building in code; fields start as false, 0 or null.
     */
    public DialogStyleData() {
    }

    /**
     * Must mirror writeToParcel field for field: adding or moving a field on one side only shifts
     * every later read onto the wrong value.
     */
    protected DialogStyleData(Parcel in) {
        // Booleans travel as one byte, and any non-zero byte reads back as true.
        singleBtn = in.readByte() != 0;
        title = in.readString();
        msg = in.readString();
        titleColor = in.readInt();
        msgColor = in.readInt();
        singleBtnColor = in.readInt();
        singleBtnBg = in.readInt();
        singleBtnSelected = in.readByte() != 0;
        singleBtnText = in.readString();
        leftBtnText = in.readString();
        leftBtnColor = in.readInt();
        leftBtnBg = in.readInt();
        leftBtnSelected = in.readByte() != 0;
        rightBtnText = in.readString();
        rightBtnColor = in.readInt();
        rightBtnBg = in.readInt();
        rightBtnSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as 1 or 0, matching the reads in the Parcel constructor.
        dest.writeByte((byte) (singleBtn ? 1 : 0));
        dest.writeString(title);
        dest.writeString(msg);
        dest.writeInt(titleColor);
        dest.writeInt(msgColor);
        dest.writeInt(singleBtnColor);
        dest.writeInt(singleBtnBg);
        dest.writeByte((byte) (singleBtnSelected ? 1 : 0));
        dest.writeString(singleBtnText);
        dest.writeString(leftBtnText);
        dest.writeInt(leftBtnColor);
        dest.writeInt(leftBtnBg);
        dest.writeByte((byte) (leftBtnSelected ? 1 : 0));
        dest.writeString(rightBtnText);
        dest.writeInt(rightBtnColor);
        dest.writeInt(rightBtnBg);
        dest.writeByte((byte) (rightBtnSelected ? 1 : 0));
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field, named CREATOR, to rebuild single instances and typed
     * arrays.
     */
    public static final Creator<DialogStyleData> CREATOR = new Creator<DialogStyleData>() {
        @Override
        public DialogStyleData createFromParcel(Parcel in) {
            return new DialogStyleData(in);
        }

        @Override
        public DialogStyleData[] newArray(int size) {
            return new DialogStyleData[size];
        }
    };
}
