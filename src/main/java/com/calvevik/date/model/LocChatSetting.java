/*
 * Per-chat record of which local tip bubbles have been added: two greeting-tip message ids and
 * flags for the greeting, paid, intimacy, first-send and risk tips. It also holds a real-person
 * certification state, a reply flag and a first-video-call switch, all public and mutable, with
 * toString printing every field.
 */
package com.calvevik.date.model;

/**
 * 为本地消息气泡配置
 */
public class LocChatSetting {
    //女方认证状态
    public int femaleRealPersonCerState;
    //消息答复状态
    public boolean isReply;

    /**
     * The only field that starts as true; the rest start false, 0 or null.
     */
    public boolean isEnabledFirstVideoCall = true;

    /**
     * 是否已经添加了真人气泡
     */
    public boolean isAlreadyAddRealPersonMsg() {
        // Read from the certification state, not from a separate flag: any value above 0 counts as
        // added, and 0 or below does not.
        return femaleRealPersonCerState > 0;
    }

    /**
     * 临时打招呼气泡消息ID
     */
    public String tempGreetTipsMsgUuid;
    /**
     * 经常性打招呼气泡消息ID
     */
    public String longGreetTipsMsgUuid;
    /**
     * 是否需要设置常驻招呼气泡
     */
    public boolean isAlreadyAddGreetMsg;
    /**
     * 是否添加了vip气泡消息
     */
    public boolean isAlreadyAddPaidMsg;
    /**
     * 亲密度达到某个值后关注对方气泡
     */
    public boolean isAfterIntimacyIsReachedAttentionMsg;

    /**
     * 亲密度达到指定值后  客户获得权益 关注免费消息
     */
    public boolean isIntimacyReachedAttentionFreeMsg;
    /**
     * 是否第一次发走提示
     */
    public boolean isFirstSendMsgPrompt;

    /**
     * 是否已经添加了风险提示
     */
    public boolean isAlreadyAddRiskTips;

    @Override
    public String toString() {
        return "LocChatSetting{" +
                "tempGreetTipsMsgUuid='" + tempGreetTipsMsgUuid + '\'' +
                ", longGreetTipsMsgUuid='" + longGreetTipsMsgUuid + '\'' +
                ", isAlreadyAddGreetMsg=" + isAlreadyAddGreetMsg +
                ", isAlreadyAddPaidMsg=" + isAlreadyAddPaidMsg +
                ", isAfterIntimacyIsReachedAttentionMsg=" + isAfterIntimacyIsReachedAttentionMsg +
                ", isIntimacyReachedAttentionFreeMsg=" + isIntimacyReachedAttentionFreeMsg +
                ", isFirstSendMsgPrompt=" + isFirstSendMsgPrompt +
                ", isAlreadyAddRiskTips=" + isAlreadyAddRiskTips +
                ", femaleRealPersonCerState=" + femaleRealPersonCerState +
                ", isEnabledFirstVideoCall=" + isEnabledFirstVideoCall +
                ", isReply=" + isReply +
                '}';
    }
}
