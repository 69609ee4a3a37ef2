/*
 * Holds one heartbeat's numeric command and string payload, which HeartbeatHandler turns into JSON
 * with Gson before sending.
 */
package com.normebex.netty.bean;

public class HeartbeatMsgBean {
    private int cmd;
    private String hbbyte;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getHbbyte() {
        return hbbyte;
    }

    public void setHbbyte(String hbbyte) {
        this.hbbyte = hbbyte;
    }
}
