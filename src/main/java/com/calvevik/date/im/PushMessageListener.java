/*
 * Callback contract for push events: one method per event type, each given the parsed JSON object
 * of the message. PushEventDispatcher calls these on the main thread, and EmptyPushListener
 * implements all of them as no-ops.
 */
package com.calvevik.date.im;

import com.alibaba.fastjson.JSONObject;

public interface PushMessageListener {
    void onUserGiftGlobal(JSONObject o);

    void onHourListTop1Reward(JSONObject o);

    void onShakeReward(JSONObject o);

    void onVideoCallInvite(JSONObject o);

    void onVideoCallAnswer(JSONObject o);

    void onVideoCallCancel(JSONObject o);

    void onVideoCallTime(JSONObject o);

    void onVideoCallServerCancel(JSONObject o);

    void onVideoCallAbnormalCancel(JSONObject o);

    void onOneToOneChatGift(JSONObject jo);

    void onCallFlowerNotEnoughTip(JSONObject jo);

    void onCallFlowerNotEnoughHangUp(JSONObject jo);

    void onChatMoreThanTenTip(JSONObject jo);

    void onVoiceVideoViolation(JSONObject jo);
}
