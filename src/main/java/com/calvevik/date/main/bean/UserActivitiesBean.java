/*
 * Read-only activity state: a flag, a surplus count, start and end times as longs and a flower
 * sum. Nothing in this class assigns the fields.
 */
package com.calvevik.date.main.bean;

public class UserActivitiesBean {

    private boolean activity_flag;
    private int surplus_num;
    private long start_time;
    private long end_time;
    private int sum_flower;

    public boolean isActivity_flag() {
        return activity_flag;
    }

    public int getSurplus_num() {
        return surplus_num;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getSum_flower() {
        return sum_flower;
    }
}
