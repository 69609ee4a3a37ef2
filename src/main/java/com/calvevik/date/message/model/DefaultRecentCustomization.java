/*
 * Builds the one-line preview text for a recent conversation from the type of its last message.
 * There are two overloads, one for the app's RecentContactBean and one for the SDK's
 * RecentContact. Text messages show their own content, tips show their content with bracket-quote
 * wrappers removed, and notifications go through NotificationDigest. Other known kinds map to
 * fixed string resources, and anything unmatched gets the custom-message string.
 */
package com.calvevik.date.message.model;

import android.text.TextUtils;

import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.main.message.bean.RecentContactBean;
import com.calvevik.date.message.util.NotificationDigest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class DefaultRecentCustomization extends RecentCustomization {

    @Override
    public String getDefaultDigest(RecentContactBean recent) {
        // Works only from fields already on the bean, so unlike the RecentContact overload no
        // message lookup is needed here.
        switch (recent.msgType) {
            case text:
                return recent.content;
            case image:
                return MainApplication.getInstance().getString(R.string.message_picture);
            case video:
                return MainApplication.getInstance().getString(R.string.message_video);
            case audio:
                return MainApplication.getInstance().getString(R.string.message_voice);
            case location:
                return MainApplication.getInstance().getString(R.string.message_location);
            case file:
                return MainApplication.getInstance().getString(R.string.message_file);
            case tip:
                // Every occurrence of [" and "] is removed, not only the ones at the ends: content
                // ["Hi"] becomes Hi"] after the first replace and Hi after the second. Empty or
                // null content falls back to the generic notify string.
                if (!TextUtils.isEmpty(recent.content)) {
                    String messageStr = recent.content;
                    messageStr = messageStr.replaceAll("\\[\"", "");
                    messageStr = messageStr.replaceAll("\"\\]", "");
                    return messageStr;
                } else return MainApplication.getInstance().getString(R.string.message_notify);
            case notification:
                // The attachment is cast to NotificationAttachment, so a notification-typed bean
                // must carry that attachment type or a ClassCastException is thrown.
                return NotificationDigest.getDigest(recent.getContactId(), recent.fromAccount, (NotificationAttachment) recent.mMsgAttachment);
            case robot:
                return MainApplication.getInstance().getString(R.string.message_robot);
            default:
                return MainApplication.getInstance().getString(R.string.message_custom);
        }
    }

    @Override
    public String getDefaultDigest(RecentContact recent) {
        switch (recent.getMsgType()) {
            case text:
                return recent.getContent();
            case image:
                return MainApplication.getInstance().getString(R.string.message_picture);
            case video:
                return MainApplication.getInstance().getString(R.string.message_video);
            case audio:
                return MainApplication.getInstance().getString(R.string.message_voice);
            case location:
                return MainApplication.getInstance().getString(R.string.message_location);
            case file:
                return MainApplication.getInstance().getString(R.string.message_file);
            case tip:
                // The contact does not hold the tip text, so the last message is fetched by its
                // uuid through MsgService. A null or empty result falls back to the notify string.
                List<String> uuidList = new ArrayList<String>();
                uuidList.add(recent.getRecentMessageId());
                List<IMMessage> tips = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuidList);

                if (tips != null && tips.size() > 0) {
                    String messageStr = tips.get(0).getContent();
                    // Same stripping as in the bean overload, but guarded so that empty or null
                    // content is returned unchanged instead of being replaced by the notify
                    // string.
                    if (!TextUtils.isEmpty(messageStr)) {
                        messageStr = messageStr.replaceAll("\\[\"", "");
                        messageStr = messageStr.replaceAll("\"\\]", "");
                    }

                    return messageStr;
                } else return MainApplication.getInstance().getString(R.string.message_notify);
            case notification:
                return NotificationDigest.getDigest(recent.getContactId(), recent.getFromAccount(), (NotificationAttachment) recent.getAttachment());
            case robot:
                return MainApplication.getInstance().getString(R.string.message_robot);
            default:
                return MainApplication.getInstance().getString(R.string.message_custom);
        }
    }
}
