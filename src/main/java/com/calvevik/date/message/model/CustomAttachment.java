/*
 * Base for custom attachments. It holds the outer type code, wraps the subclass's packData output
 * with CustomAttachParser.packData for sending, and forwards non-null data objects to parseData.
 */
package com.calvevik.date.message.model;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件基类，由子类实现 parseData(Json) 和 packData()
 */
public abstract class CustomAttachment implements MsgAttachment {
    protected int type;

    public CustomAttachment(int type) {
        this.type = type;
    }

    public void fromJson(JSONObject data) {
        // Null data skips parsing, which leaves subclass fields at their defaults.
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, packData());
    }

    public int getType() {
        return type;
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
