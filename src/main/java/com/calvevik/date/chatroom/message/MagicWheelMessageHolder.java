/*
 * Renders a lottery result as one HTML-formatted line with the player's name, the use count, prize
 * details and a closing prompt, each part in its own font color. send_type picks the
 * lucky_turntable or magic_wheel wording. Tapping the text posts a MsgEvent of type 89 carrying
 * the attachment url and a send type derived from the same field. The bound attachment is kept in
 * a field, so the click listener reads the message currently shown.
 */
package com.calvevik.date.chatroom.message;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.chatroom.model.MagicWheelAttachment;
import com.calvevik.date.eventbus.MsgEvent;

import org.greenrobot.eventbus.EventBus;

// 转盘抽奖
public class MagicWheelMessageHolder extends BaseChatRoomMessageHolder {

    private TextView textView;
    private MagicWheelAttachment wheelAttachment;

    @Override
    protected void initChildViews() {
        textView = findView(R.id.tv_chatroom_message_item_attention);
        // 消费长按事件
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    @Override
    protected void bindContent() {
        wheelAttachment = (MagicWheelAttachment) message.getAttachment();
        int resId;
        // send_type 19 selects the lucky_turntable string; any other value falls back to
        // magic_wheel.
        if (wheelAttachment.getSend_type() == 19) {
            resId = R.string.lucky_turntable;
        } else {
            resId = R.string.magic_wheel;
        }
        // Values from the attachment pass through TextUtils.htmlEncode so characters such as < or
        // & show as text instead of being read as markup. String.valueOf turns a null value into
        // the text null instead of throwing. Resource strings are inserted without encoding.
        String content =
                "<font color='#F28138'>" +
                TextUtils.htmlEncode(String.valueOf(wheelAttachment.getName())) +
                "</font><font color='#FFFFFF'> " +
                 String.format(context.getString(R.string.lottery_tips_1), wheelAttachment.getUse_times()) +
                        context.getString(resId) +
                        context.getString(R.string.lottery_tips_2) +
                "</font><font color='#F28138'>" +
                TextUtils.htmlEncode(String.valueOf(wheelAttachment.getToName())) +
                "</font><font color='#FFFFFF'> " +
                        context.getString(R.string.lottery_tips_3) +
                " </font><font color='#48DA64'>" +
                TextUtils.htmlEncode(String.valueOf(wheelAttachment.getGiftName())) +
                "</font><font color='#FFFFFF'> " +
                        context.getString(R.string.lottery_tips_4) +
                " </font><font color='#48DA64'>" +
                TextUtils.htmlEncode(String.valueOf(wheelAttachment.getAmount())) +"" + context.getString(R.string.lottery_tips_5) +
                "</font><font color='#FFFFFF'> " +
                        context.getString(R.string.lottery_tips_6) +
                        TextUtils.htmlEncode(String.valueOf(wheelAttachment.getDraw_gift_count())) + context.getString(R.string.lottery_tips_7) +
                        TextUtils.htmlEncode(String.valueOf(wheelAttachment.getDraw_gift_name()))
                        + context.getString(R.string.lottery_tips_8) + "</font><br>" +
                "<font color='#00D3EE'>" + context.getString(R.string.lottery_tips_9) + "<<" + " </font>";
        // Html.fromHtml turns the font tags into color spans and br into a line break.
        textView.setText(Html.fromHtml(content));
        textView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                MsgEvent event = new MsgEvent();
                event.setType(89);
                event.setUrl(wheelAttachment.getUrl());
                // Maps send_type 19 to 3 and every other value to 4.
                event.setSendType(wheelAttachment.getSend_type() == 19 ? 3 : 4);
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_message_item_attention;
    }
}
