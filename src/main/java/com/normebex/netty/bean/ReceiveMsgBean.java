/*
 * Holds a server push frame's command, type and JSON-string message; it has setters only and no
 * getters.
 */
package com.normebex.netty.bean;

/**
 * A server push frame: {"command":12,"type":..,"msg":"<json>"}.
 */
public class ReceiveMsgBean {
    private int command;
    private int type;
    private String msg;

    public void setCommand(int command) {
        this.command = command;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
