/*
 * Turns a chat room notification attachment into one line of display text. The text starts with
 * the affected members' nicknames and is followed by a localized phrase chosen by notification
 * type. joinTargetNicks builds the nickname prefix, replacing the current account's own nick with
 * the localized "you" string. The concatParts overloads glue the pieces together and skip any null
 * or empty parts. Room-wide events such as close, info update, mute-all and bulk queue changes
 * carry no nickname prefix. Unknown types fall back to the attachment's own toString.
 */
package com.calvevik.date.chatroom.format;

import android.text.TextUtils;

import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.storage.PreferenceStore;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;

import java.util.List;

/**
 * 通知消息通知解析类
 */
public class ChatRoomNotificationFormatter {
    /**
     * A null attachment yields an empty string rather than null, so callers can display the result
     * directly.
     */
    public static String format(ChatRoomNotificationAttachment attachment) {
        if (attachment == null) {
            return "";
        }
        String result;
        // The nickname list is computed before the switch for every type, including room-wide
        // types that then ignore it.
        String nick = joinTargetNicks(attachment);
        switch (attachment.getType()) {
            case ChatRoomMemberIn:
                boolean isPersonalLiveRoom = PreferenceStore.getBoolean("is_personal_live");
                if(TextUtils.equals(attachment.getOperator(), AppFacade.getAccountId())){
                    result = concatParts(nick, (isPersonalLiveRoom ? " ":" ") + MainApplication.a().getString(R.string.join_the_live_room));
                }else {
                    result = concatParts(nick, (isPersonalLiveRoom ? " ":" ") + MainApplication.a().getString(R.string.join_the_live_room));
                }
                break;
            case ChatRoomMemberExit:
                // A leading space is prepended to the phrase for the exit, kicked and temp-mute
                // cases, while the blacklist, mute and manager cases append their phrase directly.
                result = concatParts(nick, " "+MainApplication.a().getString(R.string.exit_blind_date_room));
                break;
            case ChatRoomMemberBlackAdd:
                result = concatParts(nick, MainApplication.a().getString(R.string.the_admin_pulled_into_the_blacklist));
                break;
            case ChatRoomMemberBlackRemove:
                result = concatParts(nick, MainApplication.a().getString(R.string.the_admin_lifts_the_blacklist));
                break;
            case ChatRoomMemberMuteAdd:
                result = concatParts(nick, MainApplication.a().getString(R.string.mute_by_admin));
                break;
            case ChatRoomMemberMuteRemove:
                result = concatParts(nick, MainApplication.a().getString(R.string.unmute_by_admin));
                break;
            case ChatRoomManagerAdd:
                result = concatParts(nick, MainApplication.a().getString(R.string.appointed_admin_status));
                break;
            case ChatRoomManagerRemove:
                result = concatParts(nick, MainApplication.a().getString(R.string.dismissed_as_an_admin));
                break;
            case ChatRoomCommonAdd:
                result = concatParts(nick, MainApplication.a().getString(R.string.be_made_a_normal_member));
                break;
            case ChatRoomCommonRemove:
                result = concatParts(nick, MainApplication.a().getString(R.string.cancelled_ordinary_members));
                break;
            case ChatRoomClose:
                result = concatParts(MainApplication.a().getString(R.string.the_live_room_is_close));
                break;
            case ChatRoomInfoUpdated:
                result = concatParts(MainApplication.a().getString(R.string.live_room_information_has_been_updated));
                break;
            case ChatRoomMemberKicked:
                result = concatParts(nick, " "+MainApplication.a().getString(R.string.kick_out_room_one_hour_inaccessible));
                break;
            case ChatRoomMemberTempMuteAdd:
                result = concatParts(nick, " "+MainApplication.a().getString(R.string.has_been_mute_ten_minute));
                break;
            case ChatRoomMemberTempMuteRemove:
                result = concatParts(nick, " "+MainApplication.a().getString(R.string.has_been_lifted));
                break;
            case ChatRoomMyRoomRoleUpdated:
                result = concatParts(nick, MainApplication.a().getString(R.string.updated_own_character_info));
                break;
            case ChatRoomQueueChange:
                result = concatParts(nick, MainApplication.a().getString(R.string.change_in_the_wheat_sequence_queue));
                break;
            case ChatRoomRoomMuted:
                result = concatParts(MainApplication.a().getString(R.string.all_mute_admin_can_speak));
                break;
            case ChatRoomRoomDeMuted:
                result = concatParts(MainApplication.a().getString(R.string.lift_all_mute));
                break;
            case ChatRoomQueueBatchChange:
                result = concatParts(MainApplication.a().getString(R.string.bulk_changes));
                break;
            default:
                // Unmapped notification types produce the SDK object's toString, not a localized
                // message.
                result = attachment.toString();
                break;
        }

        return result;
    }

    /**
     * Targets and nicks are read as parallel lists, so index i of targets must exist for every
     * nick. For example, with targets [a, b], nicks [Ann, Bo] and current account b, the result is
     * "Ann," followed by the localized "you" string. If target nicks are null, the result is an
     * empty string.
     */
    private static String joinTargetNicks(ChatRoomNotificationAttachment attachment){
        StringBuilder builder = new StringBuilder();
        List<String> targets = attachment.getTargets();
        List<String> nicks = attachment.getTargetNicks();
        if (attachment.getTargetNicks() != null){
            for (int i=0;i < nicks.size();i++){
                builder.append(AppFacade.getAccountId().equals(targets.get(i)) ? MainApplication.a().getString(R.string.you) : nicks.get(i));
                builder.append(",");
            }
            // This drops the trailing comma left by the loop. The length check keeps an empty nick
            // list from deleting past the start.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        return builder.toString();
    }

    /**
     * Appends prefix, body and suffix in that order, skipping each one that is null or empty. With
     * all three empty, it returns "".
     */
    private static String concatParts(String prefix, String body, String suffix) {
        final StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(prefix)) builder.append(prefix);
        if (!TextUtils.isEmpty(body)) builder.append(body);
        if (!TextUtils.isEmpty(suffix)) builder.append(suffix);
        return builder.toString();
    }

    private static String concatParts(String body, String suffix) {
        return concatParts(null, body, suffix);
    }

    /**
     * Passes a null suffix, so the result is just the body, or "" if the body is empty.
     */
    private static String concatParts(String body) {
        return concatParts(null, body);
    }
}
