/*
 * Implements every PushMessageListener callback with an empty body. It can be set as a listener
 * that ignores all pushes, or extended by a class that overrides only the events it needs and lets
 * the rest fall through to these no-ops.
 */
package com.calvevik.date.im;

import com.alibaba.fastjson.JSONObject;

public class EmptyPushListener implements PushMessageListener {

    @Override
    public void onUserGiftGlobal(JSONObject o) {

    }

    @Override
    public void onHourListTop1Reward(JSONObject o) {

    }

    @Override
    public void onShakeReward(JSONObject o) {

    }

    @Override
    public void onVideoCallInvite(JSONObject o) {

    }

    @Override
    public void onVideoCallAnswer(JSONObject o) {

    }

    @Override
    public void onVideoCallCancel(JSONObject o) {

    }

    @Override
    public void onVideoCallTime(JSONObject o) {

    }

    @Override
    public void onVideoCallServerCancel(JSONObject o) {

    }

    @Override
    public void onVideoCallAbnormalCancel(JSONObject o) {
    }

    @Override
    public void onOneToOneChatGift(JSONObject jo) {
    }

    @Override
    public void onCallFlowerNotEnoughTip(JSONObject jo) {
    }

    @Override
    public void onCallFlowerNotEnoughHangUp(JSONObject jo) {
    }

    @Override
    public void onChatMoreThanTenTip(JSONObject jo) {
    }

    @Override
    public void onVoiceVideoViolation(JSONObject jo) {
    }


}
