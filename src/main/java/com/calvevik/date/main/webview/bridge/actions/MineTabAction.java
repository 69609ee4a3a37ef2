/*
 * Handles the mine route by posting a MsgEvent of type 92, whose content is the PageRoutes.mine
 * key, on the default EventBus; context and payload are unused, and it always returns true.
 */
package com.calvevik.date.main.webview.bridge.actions;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.webview.bridge.WebActionHandler;
import com.calvevik.date.main.webview.keys.PageRoutes;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 我的
 */
public class MineTabAction implements WebActionHandler {
    @Override
    public boolean handle(Context context, JSONObject payload) {
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(92);
        msgEvent.setContent(PageRoutes.mine);
        EventBus.getDefault().post(msgEvent);
        return true;
    }
}
