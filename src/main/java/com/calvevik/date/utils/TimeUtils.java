/*
 * Time helpers for the UI: a click throttle on one shared timestamp, day-boundary arithmetic, a
 * relative "time ago" label and fixed-pattern formatters. The labels and the month-day pattern
 * come from BaseApplication's string resources, so formatRelativeTime needs the application
 * instance. Most formatters use the default time zone, but formatMinuteSecond and formatDuration
 * pin GMT+0. Each call builds its own SimpleDateFormat.
 */
package com.calvevik.date.utils;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.base.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Shared by every caller of isClickAllowed, so taps on different views throttle one another.
     */
    private static long lastActionTime;

    /**
     * The timestamp moves on every call, even a refused one. After an allowed call, calls 600 ms
     * and then 800 ms later are both refused, because each gap is under 1000 ms.
     */
    public static boolean isClickAllowed() {
        boolean isAllowed = false;
        long currentMillis = System.currentTimeMillis();
        if (currentMillis - lastActionTime >= 1000) {
            isAllowed = true;
        }
        lastActionTime = currentMillis;
        return isAllowed;
    }

    public static long getTodayStartMillis() { // 北京时间次日0点的时间戳（毫秒）
        final long TIME_ZONE = 28800;
        long totalSecond = System.currentTimeMillis() / 1000;
        // Adds 28800 s (8 hours) to find the seconds past midnight in UTC+8, subtracts them, then
        // adds a day, giving the next UTC+8 midnight. Example: 100000 s gives 128800 % 86400 =
        // 42400, then 100000 - 42400 = 57600, plus 86400 = 144000 s.
        return (totalSecond - (totalSecond + TIME_ZONE) % (60 * 60 * 24) + 60 * 60 * 24) * 1000;
    }

    private static final int MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

    /**
     * The range check rejects pairs a day or more apart. The day numbers then catch pairs that
     * straddle local midnight, such as 23:30 and 00:30.
     */
    public static boolean isSameDay(long now, long compare) {
        long delta = now - compare;
        return delta < MILLIS_PER_DAY && delta > -MILLIS_PER_DAY && getEpochDay(now) == getEpochDay(compare);
    }

    private static long getEpochDay(long time) {
        // getOffset is taken at that instant, so daylight saving is included and the day number
        // follows the local calendar date.
        return (time + TimeZone.getDefault().getOffset(time)) / MILLIS_PER_DAY;
    }

    public static String formatRelativeTime(Long time) {
        Date date = null;
        try {
            date = new Date(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar current = Calendar.getInstance();

        Calendar today = Calendar.getInstance();    //今天

        today.set(Calendar.YEAR, current.get(Calendar.YEAR));
        today.set(Calendar.MONTH, current.get(Calendar.MONTH));
        today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
        //  Calendar.HOUR——12小时制的小时数 Calendar.HOUR_OF_DAY——24小时制的小时数
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        Calendar yesterday = Calendar.getInstance();    //昨天

        yesterday.set(Calendar.YEAR, current.get(Calendar.YEAR));
        yesterday.set(Calendar.MONTH, current.get(Calendar.MONTH));
        // Calendar is lenient by default, so on the 1st of a month a day of 0 or -1 rolls back
        // into the previous month.
        yesterday.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH) - 1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);

        Calendar beforYesterday = Calendar.getInstance();   //前天

        beforYesterday.set(Calendar.YEAR, current.get(Calendar.YEAR));
        beforYesterday.set(Calendar.MONTH, current.get(Calendar.MONTH));
        beforYesterday.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH) - 2);
        beforYesterday.set(Calendar.HOUR_OF_DAY, 0);
        beforYesterday.set(Calendar.MINUTE, 0);
        beforYesterday.set(Calendar.SECOND, 0);

        Calendar yearCurrent = Calendar.getInstance();      //今年
        yearCurrent.set(Calendar.YEAR, current.get(Calendar.YEAR));
        yearCurrent.set(Calendar.MONTH, 0);
        yearCurrent.set(Calendar.DAY_OF_MONTH, 0);
        yearCurrent.set(Calendar.HOUR_OF_DAY, 0);
        yearCurrent.set(Calendar.MINUTE, 0);
        yearCurrent.set(Calendar.SECOND, 0);

        current.setTime(date);

        // Values below 10^12 are taken as seconds and scaled. current is reset so the date
        // comparisons below use the scaled time too.
        if (time < 1000000000000L) {
            // 秒级时间戳转换为毫秒
            time *= 1000;
            date = new Date(time);
            current.setTime(date);
        }
        long currentTimeMillis = System.currentTimeMillis();
        long messageWeekTimeMillis = time;
        long duration = messageWeekTimeMillis;

        // duration still holds the raw timestamp here, so this rejects zero or negative times, not
        // future ones.
        if (duration <= 0) {
            return "";
        }
        duration = currentTimeMillis - messageWeekTimeMillis;

        // Times after today's midnight use elapsed bands: just now under 1 minute, one minute
        // under 2, whole minutes under 50, one hour under 90 minutes, whole hours under 24 (150
        // minutes gives 2), else the today label. A future time has a negative duration and gets
        // the first label.
        if (current.after(today)) {
            if (duration < 60 * 1000) {
                return BaseApplication.getInstance().getString(R.string.just);
            } else if (duration < 2 * 60 * 1000) {
                return BaseApplication.getInstance().getString(R.string.one_minute_ago);
            } else if (duration < 50 * 60 * 1000) {
                duration /= (60 * 1000);
                return duration + BaseApplication.getInstance().getString(R.string.minute_ago);
            } else if (duration < 90 * 60 * 1000) {
                return BaseApplication.getInstance().getString(R.string.one_hour_ago);
            } else if (duration < 24 * 60 * 60 * 1000) {
                duration /= (60 * 60 * 1000);
                return duration + BaseApplication.getInstance().getString(R.string.hour_ago);
            } else {
                return BaseApplication.getInstance().getString(R.string.today);
            }
        } else if (current.before(today) && current.after(yesterday)) {
            String youtime = new SimpleDateFormat("HH:mm").format(date);
            return BaseApplication.getInstance().getString(R.string.yesterday) + " " + youtime;
        } else if (current.before(yesterday) && current.after(beforYesterday)) {
            String youtime = new SimpleDateFormat("HH:mm").format(date);
            return BaseApplication.getInstance().getString(R.string.the_day_before_yesterday) + " " + youtime;
        } else {
            // Also reached by a time exactly on one of the midnights, since it is neither before
            // nor after that boundary.
            String feedTime = new SimpleDateFormat(BaseApplication.getInstance().getString(R.string.month_day)).format(date);
            return feedTime;
        }
    }

    public static String formatHourMinute(Long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String date = sdf.format(new Date(times));
        return date;
    }

    /**
     * mm is the minute of the hour, so 83,000 ms prints 01:23 and 3,723,000 ms prints 02:03.
     */
    public static String formatMinuteSecond(Long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        String date = sdf.format(new Date(times));
        return date;
    }

    public static String formatDate(Long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(times));
        return date;
    }

    public static String formatDateDots(Long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String date = sdf.format(new Date(times));
        return date;
    }

    public static String formatDateSlashes(Long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String date = sdf.format(new Date(times));
        return date;
    }



    /**
     * Example: 3,723,000 ms is an hour or more and prints 01:02:03, while 83,000 ms prints 01:23.
     */
    public static String formatDuration(Long times) {
        SimpleDateFormat sdf;
        // GMT+0 keeps the elapsed millis from being shifted by the local offset.
        if (times >= 60 * 60 * 1000) {
            sdf = new SimpleDateFormat("HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("mm:ss");
        }
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        String date = sdf.format(new Date(times));
        return date;
    }

    /**
     * Pattern s is the second of the minute without padding, so 83,000 ms prints 23.
     */
    public static String formatSeconds(Long times) {
        SimpleDateFormat sdf = new SimpleDateFormat("s");
        String date = sdf.format(new Date(times));
        return date;
    }

    public static String formatDateTime(long timeMillis){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatDate = simpleDateFormat.format(new Date(timeMillis));
        return formatDate;
    }

    /**
     * Rounds to the nearest second before splitting, so 59,600 ms prints 01:00. Minutes are not
     * capped, so 6,000,000 ms prints 100:00.
     */
    public static String formatMillisAsClock(long millis){
        String formatTime = "";
        long totalSeconds = Math.round(millis / 1000d);
        long minutes = totalSeconds / 60;
        int seconds = (int) (totalSeconds % 60);
        formatTime += (minutes < 10 ? "0" : "") + minutes + ":";
        if (seconds < 10){
            formatTime += "0";
        }
        formatTime += seconds;
        return formatTime;
    }

    public static int getCurrentYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Milliseconds are ignored, so at minute 58, second 30 this gives 60,000 + 29,000 = 89,000 ms.
     */
    public static long getMillisUntilHourEnd(){
        Calendar c = Calendar.getInstance();
        return (59 - c.get(Calendar.MINUTE)) * 60 * 1000 + (59 - c.get(Calendar.SECOND)) * 1000;
    }

    /**
     * Example: 125 seconds splits into 2 minutes and 5 seconds and prints 02:05. Under 60 seconds
     * the minute part is 0 and the input itself is the second part, so 45 prints 00:45.
     */
    public static String formatSecondsAsClock(int seconds) {
        int mine = seconds / 60;
        String text = "";
        if (mine < 1) {
            text = addMinuteZero(mine) + ":" + addMinuteZero(seconds);
        } else {
            int second = seconds - mine * 60;
            Logger.log(mine + "****" +second);
            text = addMinuteZero(mine) + ":" + addMinuteZero(second);
        }
        return text;
    }

    /**
     * Pads only 0 to 9 with a leading zero; any other value is printed as is.
     */
    private static String addMinuteZero(int minute) {
        if (minute >= 0 && minute < 10) {
            return "0" + minute;
        }
        return minute + "";
    }


    /**
     * Today's date in the default time zone.
     */
    public static String getTodayDate() {
        return  new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
