/*
 * Shows a blacklist notice: the user's name followed by the blacklist_by_anchor_message string.
 * The name is a tappable span that posts a MsgEvent of type 17 with the user id on the default
 * EventBus. The rest of the line is colored color_FF8839.
 */
package com.calvevik.date.chatroom.message;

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
import com.calvevik.date.chatroom.model.BlacklistAttachment;
import com.calvevik.date.eventbus.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class BlacklistMessageHolder extends BaseChatRoomMessageHolder {

    private TextView textView;
    @Override
    protected void initChildViews() {
        textView = findView(R.id.tv_chatroom_message_item_blacklist);
    }

    @Override
    protected void bindContent() {
        final BlacklistAttachment attachment = (BlacklistAttachment) message.getAttachment();
        String name = attachment.getName();
        String text = name + " " + context.getString(R.string.blacklist_by_anchor_message);

        // 点击事件
        int nameStart = 0;
        int nameEnd = name.length();

        SpannableString spanStr = new SpannableString(text);
        // The color span starts at nameEnd, so it covers the separating space and the message.
        // Example: name "Ann" gives a clickable range of 0 to 3 and a colored range from 3 to the
        // end.
        spanStr.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF8839)), nameEnd, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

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
                ds.setColor(ContextCompat.getColor(context, R.color.color_fee494));
                ds.setUnderlineText(false);
            }
        }, nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText replaces whatever a reused view showed before; LinkMovementMethod is needed for
        // the name span to receive taps.
        textView.setText(spanStr);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_message_item_blacklist;
    }
}
