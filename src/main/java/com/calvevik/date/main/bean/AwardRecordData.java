/*
 * Award history payload. Gson maps the keys gift_icon, gift_name and ctime onto icon, mGiftName
 * and time, while number uses its own field name as the key.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AwardRecordData {
    public static final class AwardRecord {
        @SerializedName("gift_icon")
        public String icon;
        @SerializedName("gift_name")
        public String mGiftName;
        @SerializedName("ctime")
        public String time;
        public int number;
    }

    public List<AwardRecord> list;
}
