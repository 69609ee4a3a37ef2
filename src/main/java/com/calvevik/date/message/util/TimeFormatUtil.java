/*
 * Turns millisecond timestamps and durations into display strings. getRelativeTime and
 * formatChatTime both compare a timestamp against local midnight of the current day, taken from
 * the default Calendar. From that they pick a today, yesterday or day-before label, a weekday name
 * (through isSameWeek and getWeekdayName) or a full date, and formatChatTime can pass today's
 * times on to getDayPeriodTime. The duration helpers split a count of seconds or milliseconds into
 * zero-padded hours, minutes and seconds. Labels and date patterns are string resources, read
 * through the passed Context or MainApplication.getAppContext(), and no method keeps state between
 * calls.
 */
package com.calvevik.date.message.util;

import android.content.Context;

import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

    /**
     * Gives "N" plus minute_before under an hour, "N" plus hour_before under a day, and a
     * calendar-based label otherwise. For example, 150 minutes ago gives toHours = 2, so the
     * result is "2" followed by hour_before.
     */
    public static String getRelativeTime(long lastMsgTime, Context context) {
        // Elapsed milliseconds since the message; a timestamp in the future makes this negative.
        long l = new Date().getTime() - lastMsgTime;

        // Negative differences also land here; toMinutes then gives zero or less, and the next
        // line shows them as 1. A message 30 s old likewise gives 0 minutes, shown as 1.
        if (l < 60 * 60 * 1000) {
            long personalTime = toMinutes(l);
            personalTime = personalTime > 0 ? personalTime : 1;

            return personalTime + context.getString(R.string.minute_before);
        } else if (l < 60 * 60 * 24 * 1000) {
            long personalTime = toHours(l);
            personalTime = personalTime > 0 ? personalTime : 1;

            return personalTime + context.getString(R.string.hour_before);
        } else {
            // Reached only when at least 24 hours have passed.
            StringBuilder dateTime = new StringBuilder();
            Date lastMsgDate = new Date(lastMsgTime);
            Date today = new Date();
            Calendar calendar = Calendar.getInstance();
            // Zeroing these four fields moves the calendar from now to local midnight at the start
            // of today.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date zeroToday = calendar.getTime();// 当天时间0点0分0秒
            // One day is taken as a fixed 86,400,000 ms, and two days as 172,800,000 ms, before
            // today's midnight.
            Date yesterday = new Date(zeroToday.getTime() - 1000 * 60 * 60 * 24);//昨天
            Date beforeYesterday = new Date(zeroToday.getTime() - 1000 * 60 * 60 * 24 * 2);//前天

            // "Not before" means on or after, and the checks run newest first, so each branch
            // covers one day band.
            if (!lastMsgDate.before(zeroToday)) {
                //今天
                dateTime.append(context.getString(R.string.time_today));
            } else if (!lastMsgDate.before(yesterday)) {
                //昨天
                dateTime.append(context.getString(R.string.time_yesterday));
            } else if (!lastMsgDate.before(beforeYesterday)) {
                //前天
                dateTime.append(context.getString(R.string.time_before_yesterday));
            } else {
                //更早
                if (isSameYear(lastMsgDate, today)) {
                    // Dates older than the day before yesterday use the month_day pattern within
                    // the current year and year_month_day otherwise; both patterns come from the
                    // application context, not the passed one.
                    SimpleDateFormat fmt = new SimpleDateFormat(MainApplication.getAppContext().getString(com.calvevik.date.R.string.month_day), Locale.getDefault());
                    dateTime.append(fmt.format(lastMsgDate));
                } else {
                    SimpleDateFormat fmt = new SimpleDateFormat(MainApplication.getAppContext().getString(com.calvevik.date.R.string.year_month_day), Locale.getDefault());
                    dateTime.append(fmt.format(lastMsgDate));
                }
                // Returns early, so these older dates get no clock time.
                return dateTime.toString();

            }

            // Day labels get a 24-hour time appended with no space between them, e.g. the
            // yesterday label followed directly by "21:07".
            SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateTime.append(fmt.format(lastMsgDate));

            return dateTime.toString();
        }
    }

    /**
     * Only the YEAR fields are compared, both in the default time zone.
     */
    private static boolean isSameYear(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);

        int issameYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);

        return issameYear == 0;
    }

    private static long toSeconds(long time) {
        return time / 1000;

    }

    /**
     * Each step truncates; for example 5,399,999 ms becomes 5,399 s, then 89 min, then 1 h in
     * toHours.
     */
    private static long toMinutes(long time) {
        return toSeconds(time) / 60;

    }

    private static long toHours(long time) {
        return toMinutes(time) / 60;
    }

    //当天  上午/下午时间
    //非当天  日期/星期 时间
    public static String formatChatTime(long lastMsgTime, boolean isToday) {
        // Uses the same midnight-based day bands as getRelativeTime, then a weekday name for
        // earlier days in the same week, then yyyy-MM-dd. It appends a space and HH:mm, e.g.
        // yesterday at 21:07 gives the yesterday label plus " 21:07".
        StringBuilder dateTime = new StringBuilder();
        Date lastMsgDate = new Date(lastMsgTime);
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date zeroToday = calendar.getTime();// 当天时间0点0分0秒
        Date yesterday = new Date(zeroToday.getTime() - 1000 * 60 * 60 * 24);//昨天
        Date beforeYesterday = new Date(zeroToday.getTime() - 1000 * 60 * 60 * 24 * 2);//前天
        // The label is kept apart from dateTime because the isToday path returns it without the
        // time.
        String dateStr = "";
        if (!lastMsgDate.before(zeroToday)) {
            //今天
            dateStr += MainApplication.getAppContext().getString(R.string.today);
        } else if (!lastMsgDate.before(yesterday)) {
            //昨天
            dateStr += MainApplication.getAppContext().getString(R.string.yesterday);
        } else if (!lastMsgDate.before(beforeYesterday)) {
            //前天
            dateStr += MainApplication.getAppContext().getString(R.string.the_day_before_yesterday);
        } else if (isSameWeek(lastMsgDate, today)) {
            //一星期内  周一
            dateStr += getWeekdayName(lastMsgDate);
        } else {
            //更早   日期
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateStr += fmt.format(lastMsgDate);
        }
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dateTime.append(dateStr).append(" ").append(fmt.format(lastMsgDate));
        // With isToday set, today's messages get the period-of-day form, and any other day gets
        // only its label with no time.
        if (isToday) {
            boolean second = !lastMsgDate.before(zeroToday);
            return second ? getDayPeriodTime(lastMsgDate) : dateStr;
        } else {
            return dateTime.toString();

        }
    }

    /**
     * Sorts HOUR_OF_DAY into bands: 0–4 is early_morning, 5–11 morning, 12–17 afternoon and 18–23
     * night.
     */
    public static String getDayPeriodTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // KK runs 0–11 and serves the morning bands, so 00:30 shows "00:30". hh runs 1–12 for the
        // later bands, so 12:10 shows "12:10" and 13:05 shows "01:05".
        SimpleDateFormat fmt = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat fmt1 = new SimpleDateFormat("hh:mm", Locale.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 5) {
            return MainApplication.getAppContext().getString(R.string.early_morning) + " " + fmt.format(date);
        } else if (hour >= 5 && hour < 12) {
            return MainApplication.getAppContext().getString(R.string.morning) + " " + fmt.format(date);
        } else if (hour >= 12 && hour < 18) {
            return MainApplication.getAppContext().getString(R.string.afternoon) + " " + fmt1.format(date);
        } else if (hour >= 18 && hour < 24) {
            return MainApplication.getAppContext().getString(R.string.night) + " " + fmt1.format(date);
        }
        return "";
    }

    public static String getWeekdayName(Date date) {
        // Sunday comes first to match Calendar's DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
        // The resources are read again on every call.
        String[] weekDays = new String[]{MainApplication.getAppContext().getString(R.string.Sunday),
                MainApplication.getAppContext().getString(R.string.Monday), MainApplication.getAppContext().getString(R.string.Tuesday),
                MainApplication.getAppContext().getString(R.string.Wednesday), MainApplication.getAppContext().getString(R.string.Thursday),
                MainApplication.getAppContext().getString(R.string.Friday), MainApplication.getAppContext().getString(R.string.Saturday)};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Subtracting 1 maps DAY_OF_WEEK 1–7 onto indexes 0–6.
        return weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }


    /**
     * Dates in the same year compare WEEK_OF_YEAR directly. Dates one year apart are compared only
     * when the earlier one is in December (MONTH 11), since late-December days can carry week 1 of
     * the next year. Dates further apart never match.
     */
    public static boolean isSameWeek(Date date1, Date date2) {
        boolean isSameWeek = false;
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);

        if (subYear == 0) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                isSameWeek = true;
        } else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {

            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                isSameWeek = true;
        } else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {

            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
                isSameWeek = true;
        }
        return isSameWeek;
    }


    /**
     * Divides as a float, rounds half up and narrows through intValue; for example 1500 ms gives 2
     * and 1499 ms gives 1.
     */
    public static long roundToSeconds(long milliseconds) {
        float seconds = milliseconds / 1000f;
        return new BigDecimal(seconds).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }


    /***
     * 格式化录音时间
     * 最多支持99:59:59   超过则显示默认的99:59:59
     *
     * */
    public static String formatDuration(int timeSecond) {
        // Zero or negative input shows as "00:00".
        if (timeSecond <= 0) {
            return "00:00";
        }
        // Under an hour the result is mm:ss, e.g. 125 s gives "02:05".
        int minute = timeSecond / 60;
        if (minute < 60) {
            int second = timeSecond % 60;
            return padTwoDigits(minute) + ":" + padTwoDigits(second);
        }
        // For example 3725 s gives hour 1, minute 62 % 60 = 2 and second 5, so "01:02:05". More
        // than 99 hours is capped.
        int hour = minute / 60;
        if (hour > 99) {
            return "99:59:59";
        }
        minute = minute % 60;
        int second = timeSecond - hour * 3600 - minute * 60;
        return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    /**
     * Only 0–9 get a leading zero; 7 gives "07", while 123 or a negative number is returned as is.
     */
    public static String padTwoDigits(int number) {
        return (number >= 0 && number < 10) ? "0" + number : number + "";
    }


    /**
     * Takes milliseconds, truncates to whole seconds and raises anything under 1 s to 1, so 0
     * shows "00:00:01". For example 3,725,000 ms gives "01:02:05"; hours above 99 print every
     * digit.
     */
    public static String formatHhMmSs(long createTime) {
        StringBuilder hhMmSs = new StringBuilder();
        int second = (int) (createTime / 1000);
        if (second < 1) {
            second = 1;
        }
        int hours = second / 3600;
        if (hours != 0) {
            if (hours < 10) {
                hhMmSs.append("0");
                hhMmSs.append(hours);
                hhMmSs.append(":");
            } else {
                hhMmSs.append(hours);
                hhMmSs.append(":");
            }
        } else {
            hhMmSs.append("00");
            hhMmSs.append(":");
        }
        second -= hours * 3600;
        int minute = second / 60;
        if (minute != 0) {
            if (minute < 10) {
                hhMmSs.append("0");
                hhMmSs.append(minute);
                hhMmSs.append(":");
            } else {
                hhMmSs.append(minute);
                hhMmSs.append(":");
            }
        } else {
            hhMmSs.append("00");
            hhMmSs.append(":");
        }
        second -= minute * 60;
        if (second != 0) {
            if (second < 10) {
                hhMmSs.append("0");
                hhMmSs.append(second);
            } else {
                hhMmSs.append(second);
            }
        } else {
            hhMmSs.append("00");
        }
        return hhMmSs.toString();
    }

    /**
     * Splits the time the same way but prints only non-zero hours and minutes, each followed by
     * its resource suffix, and drops the seconds. 3,725,000 ms gives "1" hour_time "2"
     * minute_time, and anything under a minute gives an empty string.
     */
    public static String formatHourMinute(long createTime) {
        StringBuilder hourminute = new StringBuilder();
        int second = (int) (createTime / 1000);
        if (second < 1) {
            second = 1;
        }
        int hours = second / 3600;
        if (hours != 0) {
            hourminute.append(hours);
            hourminute.append(MainApplication.getAppContext().getString(R.string.hour_time));
        }
        second -= hours * 3600;
        int minute = second / 60;
        if (minute != 0) {
            hourminute.append(minute);
            hourminute.append(MainApplication.getAppContext().getString(R.string.minute_time));
        }

        return hourminute.toString();
    }
}
