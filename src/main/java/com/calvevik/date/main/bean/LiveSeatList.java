/*
 * Wraps a seat list with a kick flag. toString relies on the list's own toString, which prints
 * each seat through LiveSeatInfo.toString.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class LiveSeatList {
    //列表
    public List<LiveSeatInfo> list;
    //1开启 0关闭
    public int is_kick;

    @Override
    public String toString() {
        return "LiveSeatList{" +
                "list=" + list +
                ", is_kick=" + is_kick +
                '}';
    }
}
