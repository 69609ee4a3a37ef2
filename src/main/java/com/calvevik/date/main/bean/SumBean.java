/*
 * Holds a total string with its date and ctime, identified by date alone.
 */
package com.calvevik.date.main.bean;

import java.util.Objects;

public class SumBean {
    public long ctime;
    public String date;
    public String total;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SumBean sumBean = (SumBean) o;
        // Only date is compared: two entries with the same date string but different total or
        // ctime are equal, so a HashSet keeps just one of them.
        return Objects.equals(date, sumBean.date);
    }

    @Override
    public int hashCode() {
        // Hashes only date to stay consistent with equals; a null date is allowed.
        return Objects.hash(date);
    }

    @Override
    public String toString() {
        return "SumBean{" +
                "ctime=" + ctime +
                ", date='" + date + '\'' +
                ", total='" + total + '\'' +
                '}';
    }
}
