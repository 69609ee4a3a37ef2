/*
 * Renders a gift notice as user badges plus "sender send_to receiver giftName", with sender and
 * receiver as separate tappable spans. Each name is replaced by the mysterious_person string when
 * its isShadow flag is nonzero, and its span color follows the same flag. Tapping a name posts a
 * MsgEvent of type 17 on the default EventBus with that user's id and flag. The gift name stays
 * plain text.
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

import com.calvevik.date.R;
import com.calvevik.date.chatroom.format.UserBadgeSpans;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.eventbus.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

//赠送礼物提醒消息
public class GiftMessageHolder extends BaseChatRoomMessageHolder {

    private TextView textView;

    @Override
    protected void initChildViews() {
        // Same lookup as findView, scoped to the current row view. The long-click listener returns
        // true, so a long press on the text counts as handled and does nothing further.
        textView = itemView.findViewById(R.id.tv_chatroom_message_item_gift);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    @Override
    protected void bindContent() {
        final GiftAttachment attachment = (GiftAttachment) message.getAttachment();
        String name = attachment.getIsShadow() == 0 ? attachment.getName() : context.getText(R.string.mysterious_person).toString();
        String toName = attachment.getToIsShadow() == 0 ? attachment.getToName() : context.getText(R.string.mysterious_person).toString();
        String text = name + " " + context.getText(R.string.send_to).toString() + " " + toName + " " + attachment.getGiftName();

        int nameStart = 0;
        int nameEnd = name.length();
        // The offset counts the two spaces around send_to plus the length of send_to itself.
        int toNameStart = name.length() + context.getText(R.string.send_to).length() + 2;
        // Example: sender "Ann" (3) and a send_to string of 4 characters give toNameStart = 3 + 4
        // + 2 = 9. Receiver "Bob" then spans 9 to 12, stopping before the space and the gift name.
        int toNameEnd = toNameStart + toName.length();

        SpannableString spanStr = new SpannableString(text);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final MsgEvent event = new MsgEvent();
                event.setType(17);
                event.setUserId(attachment.getId());
                event.setIsShadow(attachment.getIsShadow());
                EventBus.getDefault().post(event);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, attachment.getIsShadow() == 0 ? R.color.color_fee494 : R.color.color_FE5441));
                ds.setUnderlineText(false);
            }
        }, nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final MsgEvent event = new MsgEvent();
                event.setType(17);
                event.setUserId(attachment.getToId());
                event.setIsShadow(attachment.getToIsShadow());
                EventBus.getDefault().post(event);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, attachment.getToIsShadow() == 0 ? R.color.color_fee494 : R.color.color_FE5441));
                ds.setUnderlineText(false);
            }
        }, toNameStart, toNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The badges and names are appended, so the view is cleared first; otherwise a recycled
        // row would keep the previous message. LinkMovementMethod makes the two name spans respond
        // to taps.
        textView.setText("");
        UserBadgeSpans.appendBadges(context, textView, false, attachment.getUserNobleId(), attachment.getUserLevel(), attachment.getIsGuard());
        textView.append(spanStr);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_message_item_gift;
    }
}
