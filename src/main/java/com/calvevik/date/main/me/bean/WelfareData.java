/*
 * Holds only the name string of a welfare privilege entry.
 */
package com.calvevik.date.main.me.bean;

/**
 * 福利特权
 *
 */

public class WelfareData {

    public String name;

}
