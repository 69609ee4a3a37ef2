/*
 * Handles the teamUp route by starting WelfareActivity with the context, a null second argument
 * and 3, ignoring the payload and always returning true.
 */
package com.calvevik.date.main.webview.bridge.actions;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.main.me.welfare.WelfareActivity;
import com.calvevik.date.main.webview.bridge.WebActionHandler;

/**
 * @desc 麦位组队
 */
public class WelfareAction implements WebActionHandler {
    @Override
    public boolean handle(Context context, JSONObject payload) {
        WelfareActivity.start(context, null, 3);
        return true;
    }
}
