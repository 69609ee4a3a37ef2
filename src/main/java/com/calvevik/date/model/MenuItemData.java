/*
 * Parcelable menu entry holding display text and an actionType integer; codes 1–3 are defined for
 * blacklist, remark and report.
 */
package com.calvevik.date.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 菜单数据
 */
public final class MenuItemData implements Parcelable {

    /**
     * 黑名单操作
     */
    public static final int ITEM_BLACKLIST = 1;

    /**
     * 备注
     */
    public static final int ITEM_ALIS = 2;

    /**
     * 举报
     */
    public static final int ITEM_REPORT = 3;

    @Override
    public String toString() {
        return "MenuItemData{" +
                "text='" + text + '\'' +
                ", actionType=" + actionType +
                '}';
    }

    public MenuItemData() {

    }

    /**
     * 要显示的文字
     */
    public String text;
    /**
     * 操作类型action
     * 控制不同的item触发不同的操作
     */
    public int actionType;

    /**
     * Reads text and then actionType, mirroring writeToParcel; changing the order on one side only
     * would swap the values.
     */
    protected MenuItemData(Parcel in) {
        text = in.readString();
        actionType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(actionType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<MenuItemData> CREATOR = new Creator<MenuItemData>() {
        @Override
        public MenuItemData createFromParcel(Parcel in) {
            return new MenuItemData(in);
        }

        @Override
        public MenuItemData[] newArray(int size) {
            return new MenuItemData[size];
        }
    };
}
