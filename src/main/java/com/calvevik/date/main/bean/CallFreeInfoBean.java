/*
 * Holds free-call info: a count as an int and a seconds value kept as a String, so the seconds
 * must be parsed before any arithmetic.
 */
package com.calvevik.date.main.bean;

public class CallFreeInfoBean {

    private int free_num;
    private String free_second;

    public int getFree_num() {
        return free_num;
    }

    public void setFree_num(int free_num) {
        this.free_num = free_num;
    }

    public String getFree_second() {
        return free_second;
    }

    public void setFree_second(String free_second) {
        this.free_second = free_second;
    }
}
