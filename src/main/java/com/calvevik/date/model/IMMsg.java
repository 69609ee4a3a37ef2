/*
 * Serializable message record: sender, receiver, type and command codes, message id, body text,
 * and creation and expiry times, each held both as a long and as a string.
 */
package com.calvevik.date.model;

import java.io.Serializable;

public class IMMsg implements Serializable {
    public String from;
    public String to;
    public int type;
    public int command;
    public long msgId;
    public long createTimeStamp;
    public String createTime;
    public long expireTimeStamp;
    public String expireTime;
    public String msg;
}
