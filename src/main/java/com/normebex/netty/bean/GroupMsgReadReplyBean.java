package com.normebex.netty.bean;

/**
 * Receipt for a handled group-chat push; it also names the group.
 */
public class GroupMsgReadReplyBean extends SingleMsgReadReplyBean {
    private String groupId;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
