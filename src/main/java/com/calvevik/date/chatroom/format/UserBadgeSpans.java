/*
 * Appends badge images for a chat room user to a TextView, in the order manager, noble, user
 * level, then guard. Each badge is a short placeholder string with an image span covering it,
 * followed by a plain space. A badge is skipped when its condition fails.
 */
package com.calvevik.date.chatroom.format;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.calvevik.date.R;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.view.CenteredImageSpan;
import com.calvevik.date.view.TextImageSpan;

public class UserBadgeSpans {

    /**
     * Appends user badges: noble level, user level, and guard status.
     *
     * @param context    for resources
     * @param target     TextView to append spans into (append order: noble -> level -> guard)
     * @param isNoble    true if user is noble
     * @param nobleId    noble level id (>0 to show)
     * @param userLevel  user level number (>0 to show)
     * @param isGuard    guard flag string ("1" to show)
     */
    public static void appendBadges(Context context, TextView target,
                                    boolean isNoble, int nobleId,
                                    int userLevel, String isGuard) {
        appendBadges(context, target, isNoble, nobleId, userLevel, isGuard, false);
    }

    /**
     * Badges are appended after the TextView's existing text. Calling this twice on the same view
     * appends a second set of badges.
     */
    public static void appendBadges(Context context, TextView target,
                                    boolean isNoble, int nobleId,
                                    int userLevel, String isGuard,
                                    boolean isManager) {
        if (isManager) {
            // The two placeholder characters only give the span something to cover. The drawable
            // is what gets shown in their place.
            SpannableString ms = new SpannableString("ma");
            ms.setSpan(new CenteredImageSpan(context, R.drawable.live_room_manager), 0, ms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.append(ms);
            target.append(" ");
        }

        // The noble icon is chosen by nobleId. The isNoble flag is not consulted.
        if (nobleId > 0) {
            SpannableString ns = new SpannableString("nb");
            ns.setSpan(new CenteredImageSpan(context, NobleIcons.getChatroomNobleIcon(nobleId)), 0, ns.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.append(ns);
            target.append(" ");
        }

        if (userLevel > 0) {
            SpannableString ls = new SpannableString("ul");
            // The level icon drawable is picked from userLevel, and the level number is drawn over
            // it in white. For example, userLevel 12 shows the icon for level 12 with the text
            // "12".
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), NobleIcons.getUserLevelIcon(userLevel), null);
            // The bounds must be set before the span uses the drawable. Width comes from the
            // minimum width and height from the intrinsic height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getIntrinsicHeight());
            ls.setSpan(new TextImageSpan(drawable, "" + userLevel, ContextCompat.getColor(context, R.color.white)), 0, ls.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.append(ls);
            target.append(" ");
        }

        // Only the exact string "1" shows the guard badge. A null value or any other value is
        // skipped.
        if (TextUtils.equals(isGuard, "1")) {
            SpannableString gs = new SpannableString("ig");
            gs.setSpan(new CenteredImageSpan(context, R.drawable.live_is_guard), 0, gs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.append(gs);
            target.append(" ");
        }
    }
}
