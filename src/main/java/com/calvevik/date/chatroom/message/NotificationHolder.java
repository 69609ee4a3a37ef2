/*
 * Renders a chat room system notification as a single line, taking its text from
 * ChatRoomNotificationFormatter. Member enter and exit notices stay plain. For temporary mute add
 * or remove, and for kicks, the first target's nickname at the start of the line is coloured and
 * made tappable; a tap posts a type 17 MsgEvent with that target's id. The mute case skips the
 * link when the current account is among the targets. Both cases also read level, noble and guard
 * values from the notification extension into fields.
 */
package com.calvevik.date.chatroom.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.format.ChatRoomNotificationFormatter;
import com.calvevik.date.eventbus.MsgEvent;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class NotificationHolder extends BaseChatRoomMessageHolder {

    /**
     * Notification content view, looked up directly from itemView by id.
     */
    protected TextView contentView;
    /**
     * Written from the extension in the mute and kick cases. A key missing from the extension
     * leaves the value from an earlier bind, and the same holds for guardState and nobleId.
     */
    private int userLevel;
    private String guardState;
    private int nobleId;

    @Override
    protected void initChildViews() {
        contentView = itemView.findViewById(R.id.tv_chatroom_message_item_notification_content);
        // Returning true consumes the long press.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected void bindContent() {
        ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) message.getAttachment();
        // Logs the whole attachment serialised as JSON with Gson.
        Logger.print(new Gson().toJson(attachment));
        showNotification(false, attachment);
    }

    private void showNotification(boolean longClick, ChatRoomNotificationAttachment attachment) {
        // 通知内容
        String text = ChatRoomNotificationFormatter.format(attachment);

        // A null or empty formatted text leaves the row blank.
        if (text == null || text.equals("")) {
            contentView.setText("");
            return;
        }
        SpannableString styledInText = new SpannableString(text);
        // Member enter and exit notices get no spans and fall through to the plain append below.
        if (attachment.getType() == NotificationType.ChatRoomMemberIn || attachment.getType() == NotificationType.ChatRoomMemberExit) {
        } else {
            if (attachment.getType() == NotificationType.ChatRoomMemberTempMuteAdd ||
                    attachment.getType() == NotificationType.ChatRoomMemberTempMuteRemove) {
                Map<String, Object> map = attachment.getExtension();
                if (map != null) {
                    Logger.print(map.toString());
                    // The extension map is serialised and reparsed with fastjson so that its
                    // nested user entry can be read as a JSONObject.
                    String content = JsonUtils.toJson(map);
                    Logger.print(content);

                    JSONObject object = JSON.parseObject(content);
                    if (object.containsKey("user")) {
                        // The user entry is read back as text and parsed again as its own JSON
                        // object; level, noble_id and is_guard are read from it only when present.
                        JSONObject jsonObject = JSON.parseObject(object.getString("user"));
                        if (jsonObject.containsKey("level")) {
                            userLevel = jsonObject.getIntValue("level");
                        }
                        if (jsonObject.containsKey("noble_id")) {
                            nobleId = jsonObject.getIntValue("noble_id");
                        }
                        if (jsonObject.containsKey("is_guard")) {
                            guardState = jsonObject.getIntValue("is_guard") + "";
                        }
                    }
                }
                // The link is added only when the current account is not one of the targets. The
                // span assumes the formatted text begins with the first target's nickname, so its
                // range is 0 to that nickname's length.
                if (!attachment.getTargets().contains(AppFacade.getAccountId())) {
                    styledInText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fee494)), 0, attachment.getTargetNicks().get(0).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledInText.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // 此处如果要对widget进行其他操作，则使用上下文的context进行操作
                            MsgEvent event = new MsgEvent();
                            event.setType(17);
                            // The first target's id is sent; no shadow flag is set on this event.
                            event.setUserId(attachment.getTargets().get(0));
                            EventBus.getDefault().post(event);
                            SensorsDataAutoTrackHelper.trackViewOnClick(widget);

                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(ContextCompat.getColor(context, R.color.color_fee494));
                            //去掉下划线，updateDrawState为该span设置下划线的本质方法
                            ds.setUnderlineText(false);
                        }
                    }, 0, attachment.getTargetNicks().get(0).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    contentView.append(" ");
                }
            } else if (attachment.getType() == NotificationType.ChatRoomMemberKicked) {
                Map<String, Object> map = attachment.getExtension();
                if (map != null) {
                    Logger.print(map.toString());
                    // Here the extension values are read straight from the map. Each cast needs
                    // the value to be stored as an Integer; any other boxed type throws
                    // ClassCastException.
                    if (map.containsKey("userLevel")) {
                        userLevel = (int) map.get("userLevel");
                    }
                    if (map.containsKey("nobleId")) {
                        nobleId = (int) map.get("nobleId");
                    }
                    if (map.containsKey("is_guard")) {
                        guardState = ((int) map.get("is_guard")) + "";
                    }
                }
                // Kicks always get the link, whoever the target is, with the same 0-to-nickname
                // range as the mute case.
                styledInText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fee494)), 0, attachment.getTargetNicks().get(0).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledInText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // 此处如果要对widget进行其他操作，则使用上下文的context进行操作
                        MsgEvent event = new MsgEvent();
                        event.setType(17);
                        event.setUserId(attachment.getTargets().get(0));
                        EventBus.getDefault().post(event);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(context, R.color.color_fee494));
                        //去掉下划线，updateDrawState为该span设置下划线的本质方法
                        ds.setUnderlineText(false);
                    }
                }, 0, attachment.getTargetNicks().get(0).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                contentView.append(" ");
            }
        }
        // The view is cleared before the styled text is appended, so earlier content, including
        // any space appended above, does not remain.
        contentView.setText("");
        contentView.append(styledInText);
        // Needed for the ClickableSpan to receive taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getLayoutId() {
        // Uses a separate notification layout with its own text view id.
        return R.layout.chatroom_message_item_notification;
    }
}
