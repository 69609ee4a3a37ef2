/*
 * Holds a single room id string, rid, and prints it through toString.
 */
package com.calvevik.date.main.http.live.model;

public class RoomBean {
    public String rid;

    @Override
    public String toString() {
        return "RoomBean{" +
                "rid='" + rid + '\'' +
                '}';
    }
}
