/*
 * Shows a wish list notice as one line: a display name, a space, then the attachment's text. The
 * display name is the user's name, or mysterious_person when is_shadow is nonzero. Everything
 * after the name is orange. The name is a tappable span that posts a type 17 MsgEvent with the
 * user id and shadow flag.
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

import com.calvevik.date.R;
import com.calvevik.date.chatroom.model.OpenFinishWishListAttachment;
import com.calvevik.date.eventbus.MsgEvent;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class WishListHolder extends BaseChatRoomMessageHolder {

    private TextView blacklistView;

    @Override
    protected void initChildViews() {
        blacklistView = findView(R.id.tv_chatroom_message_item_blacklist);
    }

    @Override
    protected void bindContent() {
        // The cast requires an OpenFinishWishListAttachment; there is no null check.
        OpenFinishWishListAttachment attachment = (OpenFinishWishListAttachment) message.getAttachment();
        String name;
        if (attachment.getIs_shadow() == 0) {
            name = attachment.getName();
        } else {
            name = context.getText(R.string.mysterious_person).toString();
        }
        String text = name + " " + attachment.getText();
        SpannableString styledText = new SpannableString(text);
        // The orange range starts right after the name, so it covers the space and the text. For
        // example, name Ann with text opened list gives a 15-character line and a span from 3 to
        // 15.
        styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF8839)), name.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The clickable range is 0 to the name's length, so it does not overlap the orange range.
        styledText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 此处如果要对widget进行其他操作，则使用上下文的context进行操作
                MsgEvent event = new MsgEvent();
                event.setType(17);
                event.setUserId(attachment.getUid());
                event.setIsShadow(attachment.getIs_shadow());
                EventBus.getDefault().post(event);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // A normal user's name draws yellow, a shadow user's draws color_FE5441.
                ds.setColor(ContextCompat.getColor(context, attachment.getIs_shadow() == 0 ? R.color.color_fee494 : R.color.color_FE5441));
                //去掉下划线，updateDrawState为该span设置下划线的本质方法
                ds.setUnderlineText(false);
            }
        }, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Unlike its sibling holders, this one sets the text directly, with no badges appended
        // first.
        blacklistView.setText(styledText);
        // Routes taps to the name's ClickableSpan.
        blacklistView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_message_item_blacklist;
    }
}
