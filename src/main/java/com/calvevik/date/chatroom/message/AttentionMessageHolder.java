/*
 * Renders a chat-room notice that one user followed another as one line: user badges, then "first
 * followed second", where each name is a tappable span. A name is swapped for the
 * mysterious_person string when its isShadow flag is nonzero. It then becomes the you string when
 * its id equals the signed-in account. Tapping a name posts a MsgEvent of type 17 on the default
 * EventBus with that user's id and isShadow flag. The base holder's bind calls initChildViews
 * before bindContent, so textView is set before the text is built.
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
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.chatroom.format.UserBadgeSpans;
import com.calvevik.date.chatroom.model.AttentionAttachment;
import com.calvevik.date.eventbus.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 关注其他人提醒消息
 */
public class AttentionMessageHolder extends BaseChatRoomMessageHolder {

    private TextView textView;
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
        final AttentionAttachment attachment = (AttentionAttachment) message.getAttachment();

        Logger.log(attachment.getIsShadow() + "=====================");

        String finalName1 = attachment.getIsShadow() == 0 ? attachment.getName() : context.getText(R.string.mysterious_person).toString();
        // resolveName runs after the mysterious_person substitution, so the viewer's own entry
        // reads as the you string even when its isShadow flag is set.
        final String firstName = resolveName(attachment.getId(), finalName1);

        String finalName2 = attachment.getToUserIsShadow() == 0 ? attachment.getToName() : context.getText(R.string.mysterious_person).toString();
        String secondName = resolveName(attachment.getToId(), finalName2);

        String text = firstName + " " + context.getText(R.string.followed).toString() + " " + secondName;

        // 点击事件
        int firstNameStart = 0;
        // The second name starts after the first name, two single spaces and the followed text.
        // Example: "Ann" (3) and a followed string of 7 characters give 3 + 7 + 2 = 12, and "Bob"
        // then fills 12 to 15, the end of the text.
        int seconNameStart = firstName.length() + context.getText(R.string.followed).toString().length() + 2;
        int seconNameEnd = text.length();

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
                // The color follows the raw isShadow flag, not the displayed name, so a name shown
                // as you still gets color_FE5441 when the flag is nonzero.
                ds.setColor(ContextCompat.getColor(context, attachment.getIsShadow() == 0 ? R.color.color_fee494 : R.color.color_FE5441));
                ds.setUnderlineText(false);
            }

        }, firstNameStart, firstName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final MsgEvent event = new MsgEvent();
                event.setType(17);
                event.setUserId(attachment.getToId());
                event.setIsShadow(attachment.getToUserIsShadow());
                EventBus.getDefault().post(event);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, attachment.getToUserIsShadow() == 0 ? R.color.color_fee494 : R.color.color_FE5441));
                ds.setUnderlineText(false);
            }
        }, seconNameStart, seconNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The badges and the spanned text are both appended, so the view is cleared first;
        // otherwise a reused row would keep the previous message's text in front.
        textView.setText("");
        Logger.log(attachment.getUserNobleId() + "***" + attachment.getUserLevel() + "***" + attachment.getIsGuard());
        UserBadgeSpans.appendBadges(context, textView, false, attachment.getUserNobleId(), attachment.getUserLevel(), attachment.getIsGuard());
        textView.append(spanStr);
        // LinkMovementMethod routes taps on the text to the ClickableSpan objects; without it the
        // names are drawn in color but do not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String resolveName(String account, String name) {
        // Returns the you string when account equals the signed-in account id, else the name
        // unchanged; a null account never matches.
        name = AppFacade.getAccountId().equals(account) ? context.getText(R.string.you).toString() : name;
        return name;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_message_item_attention;
    }
}
