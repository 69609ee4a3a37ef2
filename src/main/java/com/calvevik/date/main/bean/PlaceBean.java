/*
 * Stores a place as province, city, numeric code and display text, and implements Parcelable so
 * all four fields can pass through an Android Parcel. Setters exist for province, city and code.
 */
package com.calvevik.date.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceBean implements Parcelable {

    /**
     * No setter exists, so within this class only the parcel constructor assigns it.
     */
    private String locVal;
    private String province;
    private String city;
    private int code;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public int getCode() {
        return code;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public PlaceBean() {
    }

    /**
     * Reads in the same order writeToParcel writes: locVal, province, city, code.
     */
    protected PlaceBean(Parcel in) {
        locVal = in.readString();
        province = in.readString();
        city = in.readString();
        code = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locVal);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeInt(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaceBean> CREATOR = new Creator<PlaceBean>() {
        @Override
        public PlaceBean createFromParcel(Parcel in) {
            return new PlaceBean(in);
        }

        @Override
        public PlaceBean[] newArray(int size) {
            return new PlaceBean[size];
        }
    };

    /** The display text; built from province and city when the server sent none. */
    public String getLocVal() {
        if (locVal != null && !locVal.isEmpty()) {
            return locVal;
        }
        // Example: province empty and city "X" gives "X"; both null gives an empty string.
        if (province == null || province.isEmpty()) {
            return city == null ? "" : city;
        }
        // Example: province "A" with city "A" gives "A", so the name is not doubled; city "B"
        // gives "A B".
        if (city == null || city.isEmpty() || city.equals(province)) {
            return province;
        }
        return province + " " + city;
    }
}
