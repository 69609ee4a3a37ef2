/*
 * Shows a chat room text message as badges, then a clickable sender nick, then the message body.
 * bindContent reads isShadow and is_manager from the remote extension. updateContent then builds
 * the nick span, reads userLevel, userNobleId and isGuard, and lets UserBadgeSpans append badges
 * to the cleared TextView. It appends the text and finally picks the row background from the noble
 * level. The level and flag fields are reset on every bind, so values from an earlier message
 * never carry over.
 */
package com.calvevik.date.chatroom.message;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.chatroom.format.SenderNickResolver;
import com.calvevik.date.chatroom.format.UserBadgeSpans;
import com.calvevik.date.eventbus.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Map;

/**
 * 文本消息
 */

public class TextMessageItem extends BaseChatRoomMessageHolder {

    private TextView contentView;
    private int nobleLevel;
    private String guardFlag;
    private int userLevel;
    /**
     * Shadow flag of the current message, 0 when isShadow is absent; the click span reads it at
     * click time.
     */
    private int shadowFlag;

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_message_item_text;
    }

    @Override
    protected void initChildViews() {
        contentView = findView(R.id.tv_chatroom_message_item_text_content);
        // Returning true consumes long presses on the text, so they are not handled further.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Supplies the body text placed after the nick; here it is the raw message content.
     */
    protected String updateStatusViews() {
        return message.getContent();
    }


    @Override
    protected void bindContent() {
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        shadowFlag = 0;
        if (remoteExtension != null && remoteExtension.containsKey("isShadow")) {
            shadowFlag = (int) remoteExtension.get("isShadow");
        }
        // Only an is_manager value of exactly 1 passes isAdmin as true; this method always passes
        // isAnchor as false.
        if (remoteExtension != null && remoteExtension.containsKey("is_manager")
                && (int) remoteExtension.get("is_manager") == 1) {
            updateContent(false, true);
        } else {
            updateContent(false, false);
        }
    }


    private void updateContent(boolean isAnchor, boolean isAdmin) {
        String senderNick;
        if (shadowFlag == 0) {
            senderNick = SenderNickResolver.resolveSenderNick(message);
        } else {
            senderNick = context.getText(R.string.mysterious_person).toString();
        }
        senderNick = senderNick + ":";

        String content = senderNick + " " + updateStatusViews();
        SpannableString ss = new SpannableString(content);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MsgEvent msgEvent = new MsgEvent();
                // Posts a MsgEvent of type 17 carrying the sender account and shadow flag through
                // the default EventBus, then reports the click to Sensors Data tracking.
                msgEvent.setType(17);
                msgEvent.setUserId(message.getFromAccount());
                msgEvent.setIsShadow(shadowFlag);
                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Shadowed senders get a color_FE5441 nick and others get color_fee494, with no
                // underline.
                ds.setColor(ContextCompat.getColor(context,
                        shadowFlag == 0 ? R.color.color_fee494 : R.color.color_FE5441));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the nick, its colon and the following space: for nick Ann the content
        // starts with "Ann: " and the span is 0 to 5.
        ss.setSpan(clickableSpan, 0, senderNick.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Badges and the message are appended, so clearing first keeps a reused view from showing
        // the previous message.
        contentView.setText("");

        userLevel = 0;
        nobleLevel = 0;
        guardFlag = null;
        Map remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null) {
            Logger.log(remoteExtension.toString());
            if (remoteExtension.containsKey("userLevel")) {
                userLevel = (int) remoteExtension.get("userLevel");
            }
            // The noble level is taken only when positive, so zero or negative values stay 0.
            if (remoteExtension.containsKey("userNobleId") && (int) remoteExtension.get("userNobleId") > 0) {
                nobleLevel = (int) remoteExtension.get("userNobleId");
            }
            if (remoteExtension.containsKey("isGuard")) {
                guardFlag = (int) remoteExtension.get("isGuard") + "";
            }
        }

        // Badges are appended before ss, so they appear ahead of the nick.
        UserBadgeSpans.appendBadges(context, contentView, isAnchor, nobleLevel, userLevel, guardFlag, isAdmin);

        Logger.log(nobleLevel + "================" + userLevel);

        contentView.append(ss);
        // LinkMovementMethod is what routes taps to the ClickableSpan.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        bindClickListeners();
    }


    // 按贵族等级设置消息背景
    private void bindClickListeners() {

        // Levels 0 and 1 share the default bubble; a level above 6 matches no case and leaves the
        // background as it was.
        switch (nobleLevel) {
            case 0:
            case 1:
                contentLayout.setBackgroundResource(R.drawable.chatroom_message_bg_shape);
                break;
            case 2:
                contentLayout.setBackgroundResource(R.drawable.chatroom_message_viscount_bg);
                break;
            case 3:
                contentLayout.setBackgroundResource(R.drawable.chatroom_message_earl_bg);
                break;
            case 4:
                contentLayout.setBackgroundResource(R.drawable.chatroom_message_marquis_bg);
                break;
            case 5:
                contentLayout.setBackgroundResource(R.drawable.chatroom_message_duke_bg);
                break;
            case 6:
                contentLayout.setBackgroundResource(R.drawable.chatroom_message_king_bg);
                break;
        }
    }


}
