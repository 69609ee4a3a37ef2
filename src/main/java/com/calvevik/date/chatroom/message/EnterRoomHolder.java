/*
 * Renders one chat room row for a member attachment, in one of four forms chosen by enterType.
 * Type 0 is an entry line. Types 1, 2 and 3 are one-line notices built from the
 * gift_global_attachment, hour_list_members_attachment and red_packet_msg_attachment strings.
 * Other values leave the view untouched. Each branch builds a SpannableString that starts with a
 * display name: the member's name, or the mysterious_person string when the shadow flag is
 * nonzero. It then clears the TextView, lets UserBadgeSpans.appendBadges write first, and appends
 * the text. Only type 0 makes the name tappable; a tap posts a type 17 MsgEvent.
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

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.chatroom.format.UserBadgeSpans;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.NobleIcons;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天室成员进场及广播类提示，按 enterType 区分展示
 */
public class EnterRoomHolder extends BaseChatRoomMessageHolder {

    /**
     * The single TextView of the attention layout; every enterType branch clears it and rebuilds
     * its content.
     */
    private TextView contentView;

    @Override
    protected void initChildViews() {
        contentView = findView(R.id.tv_chatroom_message_item_attention);
        // Returning true consumes the long press, so nothing further reacts to it.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected void bindContent() {
        // The cast requires the attachment to be a ChatRoomMemberInAttachment. A null attachment
        // returns at once, and the view keeps whatever it showed before.
        ChatRoomMemberInAttachment attachment = (ChatRoomMemberInAttachment) message.getAttachment();
        if (attachment == null) {
            return;
        }
        Logger.print(attachment.getId() + "****" + attachment.getName() + "***" + attachment.getUserNobleId() + "***" + attachment.getUserLevel());
        if (attachment.getEnterType() == 0) {
            String name = buildEnterText(attachment, attachment.getId(), attachment.getName());

            SpannableString styledInText = new SpannableString(name);
            // With a noble id above zero, the whole line takes color_FE5441 and the clickable name
            // draws in the same colour. Without one, only the name is coloured: yellow for a
            // normal member, color_FE5441 for a shadow one.
            if (attachment.getUserNobleId() > 0) {

                styledInText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FE5441)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The clickable range ends after the display name. That is the raw name's length
                // when the shadow flag is 0, otherwise the length of mysterious_person, which
                // matches the prefix buildEnterText put at index 0.
                styledInText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // 此处如果要对widget进行其他操作，则使用上下文的context进行操作
                        MsgEvent event = new MsgEvent();
                        // Type 17 carries the tapped member's id and shadow flag to subscribers on
                        // the default EventBus; the analytics call then records the tap on the
                        // widget.
                        event.setType(17);
                        event.setUserId(attachment.getId());
                        event.setIsShadow(attachment.getIsShadow());
                        EventBus.getDefault().post(event);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);

                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // updateDrawState replaces the default link colour a ClickableSpan would
                        // draw, so the name keeps the noble colour.
                        ds.setColor(ContextCompat.getColor(context, R.color.color_FE5441));
                        //去掉下划线，updateDrawState为该span设置下划线的本质方法
                        ds.setUnderlineText(false);
                    }
                }, 0, attachment.getIsShadow() == 0 ? attachment.getName().length() : context.getText(R.string.mysterious_person).toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                styledInText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // 此处如果要对widget进行其他操作，则使用上下文的context进行操作
                        MsgEvent event = new MsgEvent();
                        event.setType(17);
                        event.setUserId(attachment.getId());
                        event.setIsShadow(attachment.getIsShadow());
                        EventBus.getDefault().post(event);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);

                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(context, attachment.getIsShadow() == 0 ? R.color.color_fee494 : R.color.color_FE5441));
                        //去掉下划线，updateDrawState为该span设置下划线的本质方法
                        ds.setUnderlineText(false);
                    }
                }, 0, attachment.getIsShadow() == 0 ? attachment.getName().length() : context.getText(R.string.mysterious_person).toString().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Clearing first makes the badges and text land in an empty view instead of after the
            // previous content. Whatever appendBadges writes comes before the text, because append
            // runs after it.
            contentView.setText("");
            UserBadgeSpans.appendBadges(context, contentView, false, attachment.getUserNobleId(), attachment.getUserLevel(), attachment.getIsGuard());
            Logger.print(styledInText.toString());
            contentView.append(styledInText);
            // LinkMovementMethod routes taps on the TextView to the ClickableSpan; without it the
            // name does not respond.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (attachment.getEnterType() == 1) {
            // Types 1 to 3 set one base colour for the whole view and then recolour part of the
            // text with a span.
            contentView.setTextColor(context.getResources().getColor(R.color.color_fee494));

            String text = "";
            if (attachment.getIsShadow() == 0) {
                text += attachment.getName() + " " + String.format(context.getString(R.string.gift_global_attachment), attachment.getGlobalGiftName());
            } else {
                text += context.getText(R.string.mysterious_person).toString() + " "
                        + String.format(context.getString(R.string.gift_global_attachment), attachment.getGlobalGiftName());
            }
            SpannableString styledText = new SpannableString(text);
            // The colour runs from the first '[' after the name to the next ']' inclusive. With no
            // '[' there, the text stays uncoloured.
            int giftOpen = text.indexOf("[", text.length() - String.format(context.getString(R.string.gift_global_attachment), attachment.getGlobalGiftName()).length());
            if (giftOpen >= 0) {
                // SPAN_EXCLUSIVE_INCLUSIVE lets the span grow if text is inserted right at its
                // end.
                styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_FF8839)), giftOpen, text.indexOf("]", giftOpen) + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            contentView.setText("");
            UserBadgeSpans.appendBadges(context, contentView, false, attachment.getUserNobleId(), attachment.getUserLevel(), attachment.getIsGuard());
            contentView.append(styledText);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (attachment.getEnterType() == 2) {
            contentView.setTextColor(context.getResources().getColor(R.color.color_fee494));

            String text = "";
            if (attachment.getIsShadow() == 0) {
                text += attachment.getName() + " " + context.getString(R.string.hour_list_members_attachment);
            } else {
                text += context.getText(R.string.mysterious_person).toString() + " "
                        + context.getString(R.string.hour_list_members_attachment);
            }
            SpannableString styledText = new SpannableString(text);
            // Same bracket rule as the gift broadcast.
            int hourOpen = text.indexOf("[", text.length() - context.getString(R.string.hour_list_members_attachment).length());
            if (hourOpen >= 0) {
                styledText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_FF8839)), hourOpen, text.indexOf("]", hourOpen) + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            contentView.setText("");
            UserBadgeSpans.appendBadges(context, contentView, false, attachment.getUserNobleId(), attachment.getUserLevel(), attachment.getIsGuard());
            contentView.append(styledText);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());

        } else if (attachment.getEnterType() == 3) {
            contentView.setTextColor(context.getResources().getColor(R.color.color_fee494));

            // The owner's nickname is formatted into a sub-text first, so the same string can be
            // found again inside the full line.
            String redPacketText = context.getString(R.string.red_packet_msg_sub_text_attachment, attachment.redPacketOwnerNickname);

            String text = "";
            if (attachment.getIsShadow() == 0) {
                text += attachment.getName() + " " + context.getString(R.string.red_packet_msg_attachment, redPacketText);
            } else {
                text += context.getText(R.string.mysterious_person).toString() + " " + context.getString(R.string.red_packet_msg_attachment, redPacketText);
            }
            SpannableString styledText = new SpannableString(text);
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.color_FF8839));
            // indexOf returns the first occurrence of the sub-text anywhere in the line, the name
            // included. The span then covers exactly the sub-text's length from there.
            int startDexRedPacketText = text.indexOf(redPacketText);
            styledText.setSpan(span, startDexRedPacketText, startDexRedPacketText + redPacketText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            contentView.setText("");
            UserBadgeSpans.appendBadges(context, contentView, false, attachment.getUserNobleId(), attachment.getUserLevel(), attachment.getIsGuard());
            contentView.append(styledText);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());

        }

    }

    /**
     * Builds the entry line from the display name, a space, and one of two endings. The ending is
     * the noble name from NobleIcons followed by noble_to_shine when the noble id is above zero,
     * otherwise join_the_live_room. The display name is mysterious_person for a nonzero shadow
     * flag and nick otherwise. For example, nick Ann with no noble id gives Ann, a space, then
     * join_the_live_room.
     */
    private String buildEnterText(ChatRoomMemberInAttachment attachment, String id, String nick) {
        String text;
        boolean isNinFang = PreferenceStore.getBoolean("is_personal_live");
        if (attachment.getUserNobleId() > 0) {
            text = (isNinFang ? (attachment.getIsShadow() != 0 ? context.getText(R.string.mysterious_person).toString() : nick) : (attachment.getIsShadow() != 0 ? context.getText(R.string.mysterious_person).toString() : nick)) + " " + NobleIcons.getNobleName(context, attachment.getUserNobleId()) + MainApplication.getInstance().getString(R.string.noble_to_shine);
        } else {
            text = (isNinFang ? (attachment.getIsShadow() != 0 ? context.getText(R.string.mysterious_person).toString() : nick) : (attachment.getIsShadow() != 0 ? context.getText(R.string.mysterious_person).toString() : nick)) + " " + MainApplication.getInstance().getString(R.string.join_the_live_room);
        }
        return text;
    }


    @Override
    protected int getLayoutId() {
        // Same layout and text view id as HourListAttentionHolder and LuckyTurntableHolder use.
        return R.layout.chatroom_message_item_attention;
    }
}
