/*
 * Callback contract between the chat UI parts and the screen that hosts them. It covers
 * input-panel expansion and collapse, sending IMMessage objects or group-send text and audio,
 * long-click and resend checks, and clicks on message footers, replies and mentions.
 */
package com.calvevik.date.message.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public interface ModuleProxy {
    // 当inputPanel展开更多选项界面时，调用
    void onInputPanelExpand();

    //当收起或展开键盘时，调用
    void shouldCollapseInputPanel();

    boolean sendMessage(IMMessage message);

    /**
     * 长按消息
     */
    boolean isLongClickEnabled();

    /**
     * 定时器
     */
    void onUpdateShockTime();

    void checkIsSendPaidMessage(long touser_id);

    /**
     * IM 更多的选项中
     *
     * @param type 类型
     */
    void openCallVoiceVideo(int type);

    /**
     * 检测男生重复发送
     */
    boolean checkMaleResendStatus();

    void onItemFooterClick(IMMessage message);

    void onAitMessage(String aitAlias , String account);

    void sendGroupSendAudioMessage(File audioFile , long audioLength);

    void sendGroupSendTextMessage(String text);

    void onItemReplayClick(String text);

    void setResendMessageRemoteExt(IMMessage imMessage);
}
