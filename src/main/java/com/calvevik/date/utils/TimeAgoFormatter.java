/*
 * Turns the time between a Date and now into a short relative string. The string is a count
 * followed directly, with no space, by a unit string from the application's resources, and a null
 * date returns null.
 */
package com.calvevik.date.utils;

import com.calvevik.date.R;
import com.calvevik.base.BaseApplication;

import java.util.Date;

/**
 * 描述: 时间差显示
 */

public class TimeAgoFormatter {
    public static String formatTimeAgo(Date dateCreated) {
        if (dateCreated == null) {
            return null;
        } else {
            long normalizedTimestamp = (new Date()).getTime();
            long timeDiff = normalizedTimestamp - dateCreated.getTime();

            // Each threshold is strict, so exactly one day (86,400,000 ms) falls to the hour
            // branch and reads 24. Years use 372 days and months use 31 days: for example, 40 days
            // is 3,456,000,000 ms, which gives 1 month.
            if (timeDiff > 32140800000l) {    // 32 140 800 000　372天
                long month = timeDiff / 32140800000l;
                return month + BaseApplication.getInstance().getString(R.string.year_ago);
            }
            if (timeDiff > 2678400000L) {    // 2 678 400 000　31天
                long month = timeDiff / 2678400000L;
                return month + BaseApplication.getInstance().getString(R.string.num_month_ago);
            } else if (timeDiff > 86400000L) {   //86 400 000 　1天
                long day = timeDiff / 86400000L;
                return day + BaseApplication.getInstance().getString(R.string.day_ago);
            } else if (timeDiff > 3600000L) {     // 3 600 000  1小时
                long hour = timeDiff / 3600000L;
                return hour + BaseApplication.getInstance().getString(R.string.hour_ago);
            } else if (timeDiff > 60000L) {     //  60 000　1分钟
                long minute = timeDiff / 60000L;
                return minute + BaseApplication.getInstance().getString(R.string.minute_ago);
            } else {
                // This branch is also reached for future dates, whose difference is negative.
                return BaseApplication.getInstance().getString(R.string.just);
            }
        }
    }
}
