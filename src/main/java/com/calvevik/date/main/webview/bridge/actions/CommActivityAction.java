/*
 * Handles the mineMyFlower route by calling CommActivity.startConsumerRechargeType with 1 and the
 * context, ignoring the payload and always reporting the action as handled.
 */
package com.calvevik.date.main.webview.bridge.actions;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.webview.bridge.WebActionHandler;

/**
 * @desc 我的鲜花
 */
public class CommActivityAction implements WebActionHandler {
    @Override
    public boolean handle(Context context, JSONObject payload) {
        //进入我的鲜花
        CommActivity.startConsumerRechargeType(1, context);
        return true;
    }
}
