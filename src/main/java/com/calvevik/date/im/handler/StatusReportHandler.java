/*
 * Handles server send-status reports by logging them only; it dispatches no event, and no receipt
 * is sent for it.
 */
package com.calvevik.date.im.handler;

import android.util.Log;

/**
 * 消息状态报告处理器
 */
public class StatusReportHandler extends AbstractMessageHandler {

    private static final String TAG = StatusReportHandler.class.getSimpleName();

    @Override
    protected void process(String message) {
        Log.d(TAG, "收到消息状态报告，message=" + message);
    }
}
