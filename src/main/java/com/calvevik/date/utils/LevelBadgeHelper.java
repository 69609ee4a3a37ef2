/*
 * Shows a level number drawn over a tier badge inside a TextView, for either user levels or anchor
 * levels. Both public methods only choose a drawable resource and pass it to showBadge. showBadge
 * decides visibility from the level and the optional background view, then sets a one-character
 * span that holds the badge and the level text.
 */
package com.calvevik.date.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.calvevik.date.R;
import com.calvevik.date.view.TextImageSpan;

public class LevelBadgeHelper {

    public static void setUserLevelBadge(@Nullable View bg, @NonNull TextView levelTV, int level) {
        // The default badge covers levels 2 to 6 and also any level that no branch below matches,
        // such as 0, negatives or anything above 46. For example, 23 skips the first test, fails
        // the 2 to 6 test, and lands in the 22 to 26 branch.
        int badge = R.drawable.user_level_two_six;

        if (level == 1) {
            badge = R.drawable.user_level_one;
        } else if (level < 2 || level > 6) {
            if (level >= 7 && level <= 11) {
                badge = R.drawable.user_level_seven_eleven;
            } else if (level >= 12 && level <= 16) {
                badge = R.drawable.user_level_twelve_sixteen;
            } else if (level >= 17 && level <= 21) {
                badge = R.drawable.user_level_seventeen_twentyone;
            } else if (level >= 22 && level <= 26) {
                badge = R.drawable.user_level_twentytwo_twentysix;
            } else if (level >= 27 && level <= 31) {
                badge = R.drawable.user_level_twentyseven_thirtyone;
            } else if (level >= 32 && level <= 36) {
                badge = R.drawable.user_level_thirtytwo_thirtysix;
            } else if (level >= 37 && level <= 41) {
                badge = R.drawable.user_level_thirtydseven_fortyone;
            } else if (level >= 42 && level <= 43) {
                badge = R.drawable.user_level_fortytwo_fortythree;
            } else if (level == 44) {
                badge = R.drawable.user_level_fortyfour;
            } else if (level == 45) {
                badge = R.drawable.user_level_fortyfive;
            } else if (level == 46) {
                badge = R.drawable.user_level_fortysix;
            }
        }

        showBadge(bg, levelTV, level, badge);
    }

    public static void setAnchorLevelBadge(@Nullable View bg, @NonNull TextView levelTV, int level) {
        // The default covers levels 1 to 9 and every level outside the listed ranges, such as 0 or
        // 42 and above. Level 12 selects the ten-to-fourteen badge.
        int badge = R.drawable.anchor_level_one_nine;

        if (level < 1 || level > 9) {
            if (level >= 10 && level <= 14) {
                badge = R.drawable.anchor_level_ten_fourteen;
            } else if (level >= 15 && level <= 19) {
                badge = R.drawable.anchor_level_fifteen_nineteen;
            } else if (level >= 20 && level <= 24) {
                badge = R.drawable.anchor_level_twenty_twentyfour;
            } else if (level >= 25 && level <= 29) {
                badge = R.drawable.anchor_level_twentyfive_twentynine;
            } else if (level >= 30 && level <= 34) {
                badge = R.drawable.anchor_level_thirty_thirtyfour;
            } else if (level >= 35 && level <= 39) {
                badge = R.drawable.anchor_level_thirtyfive_thirtynine;
            } else if (level >= 40 && level <= 41) {
                badge = R.drawable.anchor_level_forty_fortyone;
            }
        }

        showBadge(bg, levelTV, level, badge);
    }

    /**
     * Level 0 hides the badge, and any other level shows it, negatives included. When bg is given,
     * only bg's visibility is toggled and levelTV's own visibility is left as it is.
     */
    private static void showBadge(@Nullable View bg, @NonNull TextView levelTV, int level, int badge) {
        if (level != 0) {
            if (bg != null) {
                bg.setVisibility(View.VISIBLE);
            } else {
                levelTV.setVisibility(View.VISIBLE);
            }
            Context context = levelTV.getContext();
            Drawable drawable = ActivityCompat.getDrawable(context, badge);
            // If the drawable is missing, the text view keeps its previous content.
            if (drawable != null) {
                if (bg != null) {
                    // The background on bg is cleared before the badge is drawn in the text.
                    bg.setBackground(null);
                }
                // A drawable's bounds start as an empty rectangle, so its intrinsic size is
                // applied to give it a size to draw at.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // A single space is the placeholder character, and the span covers its whole
                // length.
                SpannableString spannableString = new SpannableString(" ");
                TextImageSpan imageSpan = new TextImageSpan(drawable, String.valueOf(level), ActivityCompat.getColor(context, R.color.white), false);
                spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                levelTV.setText(spannableString);
            }
        } else {
            if (bg != null) {
                bg.setVisibility(View.GONE);
            } else {
                // Without bg, the old text is also cleared, so a stale badge does not come back if
                // the view is made visible later.
                levelTV.setText("");
                levelTV.setVisibility(View.GONE);
            }
        }
    }
}
