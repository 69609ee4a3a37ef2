package com.calvevik.date.main.webview.bridge;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * @desc webview路由跳转
 */
public interface WebActionHandler {
    /**
     * @param context 上下文
     * @param object  参数
     * @return 是否处理了
     */
    boolean handle(Context context, JSONObject object);
}
