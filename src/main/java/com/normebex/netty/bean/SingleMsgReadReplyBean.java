/*
 * Holds the receipt sent back for a handled single-chat push; GroupMsgReadReplyBean extends it to
 * add the group.
 */
package com.normebex.netty.bean;

import java.math.BigInteger;

/**
 * Receipt for a handled single-chat push: {"cmd":101,"type":2,"status":1,"msgId":..}.
 */
public class SingleMsgReadReplyBean {
    private int cmd;
    private int type;
    private int status;
    /**
     * A BigInteger is used so that message ids outside the range of long still fit.
     */
    private BigInteger msgId;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsgId(BigInteger msgId) {
        this.msgId = msgId;
    }
}
