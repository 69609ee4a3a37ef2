/*
 * Announces that a user was made room manager. The line is the anchor_will string, a space, the
 * target's display name, a space, and set_for_room_manager. The display name becomes the you
 * string when the target is the current account. The name is a tappable span that posts a type 17
 * MsgEvent with the target id and a shadow flag of 0.
 */
package com.calvevik.date.chatroom.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.model.RoomManagerAttachment;
import com.calvevik.date.eventbus.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class RoomManagerHolder extends BaseChatRoomMessageHolder {

    private TextView textContentView;

    @Override
    protected void initChildViews() {
        textContentView = findView(R.id.tv_chatroom_message_item_text_content);
        // The base colour is set once when the views are created; the clickable span draws the
        // name in its own yellow.
        textContentView.setTextColor(ContextCompat.getColor(context, R.color.color_FE5441));
        // Returning true consumes the long press.
        textContentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected void bindContent() {
        // The cast requires a RoomManagerAttachment; there is no null check.
        RoomManagerAttachment attachment = (RoomManagerAttachment) message.getAttachment();
        String toNick = getToDisplayName(attachment.getToId(), attachment.getToName());
        String text = context.getText(R.string.anchor_will).toString()
                + " " + toNick + " "
                + context.getText(R.string.set_for_room_manager).toString();

        SpannableString styledInText = new SpannableString(text);
        // The span starts at the fixed index 4, which matches the name's position only when
        // anchor_will is three characters long, since one space follows it. For example, a
        // three-character prefix plus the space puts the name at 4, and a five-character name ends
        // at 9.
        styledInText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 此处如果要对widget进行其他操作，则使用上下文的context进行操作
                MsgEvent event = new MsgEvent();
                event.setType(17);
                event.setUserId(attachment.getToId());
                // Shadow is always 0 here because the target is shown by name.
                event.setIsShadow(0);
                EventBus.getDefault().post(event);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.color_fee494));
                //去掉下划线，updateDrawState为该span设置下划线的本质方法
                ds.setUnderlineText(false);
            }
        }, 4, toNick.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textContentView.setText("");
        textContentView.append(styledInText);
        textContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns the you string when uid equals the current account id, otherwise nick unchanged; a
     * null uid compares unequal and gives nick.
     */
    private String getToDisplayName(String uid, String nick) {
        if (AppFacade.getAccountId().equals(uid)) {
            return context.getText(R.string.you).toString();
        }
        return nick;
    }

    @Override
    protected int getLayoutId() {
        // Uses the text layout, which must hold tv_chatroom_message_item_text_content.
        return R.layout.chatroom_message_item_text;
    }
}
