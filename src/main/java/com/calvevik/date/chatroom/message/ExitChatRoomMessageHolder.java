/*
 * Shows that a user left the room as the user's name followed by the exit_blind_date_room string,
 * reusing the attention item layout and its text view. The name becomes the you string when the id
 * matches the signed-in account. It is tappable and posts a MsgEvent of type 17 with the user id
 * on the default EventBus. Unlike the follow notice, no isShadow flag is read or sent.
 */
package com.calvevik.date.chatroom.message;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.model.ExitChatRoomAttachment;
import com.calvevik.date.eventbus.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 退出聊天室消息提醒
 */
public class ExitChatRoomMessageHolder extends BaseChatRoomMessageHolder {

    private TextView textView;

    @Override
    protected void initChildViews() {
        textView = findView(R.id.tv_chatroom_message_item_attention);
    }

    @Override
    protected void bindContent() {
        final ExitChatRoomAttachment attachment = (ExitChatRoomAttachment) message.getAttachment();
        String name = attachment.getName();
        name = resolveName(attachment.getId(), name);
        String text = name + " " + context.getText(R.string.exit_blind_date_room).toString();

        // 点击事件
        int nameStart = 0;
        // nameEnd is measured on the resolved name, so for the current user the clickable span
        // covers the you string rather than the original name.
        int nameEnd = name.length();

        SpannableString spanStr = new SpannableString(text);
        // Covers the space and the exit text from nameEnd to the end; the name itself gets its
        // color from the clickable span's updateDrawState.
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FECF4A")), nameEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final MsgEvent event = new MsgEvent();
                event.setType(17);
                event.setUserId(attachment.getId());
                EventBus.getDefault().post(event);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.color_FFFCCC));
                ds.setUnderlineText(false);
            }
        }, nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText replaces earlier content of a reused view, and LinkMovementMethod lets the name
        // span receive taps.
        textView.setText(spanStr);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String resolveName(String account, String name) {
        name = AppFacade.getAccountId().equals(account) ? context.getText(R.string.you).toString() : name;
        return name;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_message_item_attention;
    }
}
