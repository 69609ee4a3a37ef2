/*
 * Wraps a single long timestamp field and nothing else.
 */
package com.calvevik.date.main.live.bean;

public class ServerTimestamp {
    public long timestamp;
}
