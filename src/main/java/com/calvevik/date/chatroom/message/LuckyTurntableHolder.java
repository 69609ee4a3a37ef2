/*
 * Turns a turntable result attachment into one multi-colour HTML line and makes the row tappable.
 * The line names the player, the spin count and wheel, the receiver, the gift, the amount and the
 * drawn gift. Names and values from the attachment are HTML-escaped before being wrapped in font
 * tags; string resources are inserted as they are. A tap posts a type 89 MsgEvent carrying the
 * attachment's URL.
 */
package com.calvevik.date.chatroom.message;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.chatroom.model.LuckyTurntableAttachment;
import com.calvevik.date.eventbus.MsgEvent;

import org.greenrobot.eventbus.EventBus;

public class LuckyTurntableHolder extends BaseChatRoomMessageHolder {

    private TextView attentionView;
    /**
     * Kept in a field so the click listener reads the attachment from the most recent bind.
     */
    private LuckyTurntableAttachment turntableAttachment;

    @Override
    protected void initChildViews() {
        attentionView = findView(R.id.tv_chatroom_message_item_attention);
        attentionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected void bindContent() {
        // White is the base colour; the font tags in the HTML recolour their own parts.
        attentionView.setTextColor(context.getResources().getColor(R.color.white));
        turntableAttachment = (LuckyTurntableAttachment) message.getAttachment();
        // Send type 19 picks the lucky_turntable name and event send type 3; any other value picks
        // magic_wheel and 4.
        int sendType = turntableAttachment.getSend_type();
        // Values from the attachment pass through escapeHtml, so characters such as < or & in a
        // name show literally instead of being read as markup by Html.fromHtml.
        String message = "<font color='#F28138'>"
                + escapeHtml(turntableAttachment.getName())
                + "</font><font color='#FFFFFF'> "
                + String.format(context.getString(R.string.lottery_tips_1), turntableAttachment.getUse_times())
                + (sendType == 19 ? context.getString(R.string.lucky_turntable) : context.getString(R.string.magic_wheel))
                + context.getString(R.string.lottery_tips_2)
                + "</font><font color='#F28138'>"
                + escapeHtml(turntableAttachment.getToName())
                + "</font><font color='#FFFFFF'> "
                + context.getString(R.string.lottery_tips_3)
                + " </font><font color='#48DA64'>"
                + escapeHtml(turntableAttachment.getGiftName())
                + "</font><font color='#FFFFFF'> "
                + context.getString(R.string.lottery_tips_4)
                + " </font><font color='#48DA64'>"
                + escapeHtml(turntableAttachment.getAmount()) + context.getString(R.string.lottery_tips_5)
                + "</font><font color='#FFFFFF'> "
                + context.getString(R.string.lottery_tips_6)
                + escapeHtml(turntableAttachment.getDraw_gift_count()) + context.getString(R.string.lottery_tips_7)
                + escapeHtml(turntableAttachment.getDraw_gift_name()) + context.getString(R.string.lottery_tips_8)
                + "</font><br><font color='#00D3EE'>"
                + context.getString(R.string.lottery_tips_9)
                + "<< </font>";

        attentionView.setText(Html.fromHtml(message));
        // Each bind sets a new listener, replacing the one from the previous bind.
        attentionView.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onClickEvent(View v) {
                MsgEvent event = new MsgEvent();
                event.setType(89);
                event.setUrl(turntableAttachment.getUrl());
                // Same mapping as above: 19 becomes 3, anything else becomes 4.
                event.setSendType(turntableAttachment.getSend_type() == 19 ? 3 : 4);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * String.valueOf turns numbers into digits and null into the text null; htmlEncode then
     * escapes the HTML special characters.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    protected int getLayoutId() {
        // Shares the attention layout and its text view id with the other attention-style holders.
        return R.layout.chatroom_message_item_attention;
    }
}
