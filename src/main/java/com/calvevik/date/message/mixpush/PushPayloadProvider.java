package com.calvevik.date.message.mixpush;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/**
 * 第三方推送附加字段的接口，按需组装厂商通道推送的附加字段
 */
public interface PushPayloadProvider {

    /**
     * 返回需要厂商通道透传的参数
     *
     * @param message 推送IM消息
     * @return 需要透传的自定义参数
     */
    Map<String, Object> buildPushPayload(IMMessage message);

    /**
     * 返回厂商推送所显示的内容
     *
     * @param message 推送IM消息
     * @return 需要显示的推送内容
     */
    String getPushContent(IMMessage message);
}
