// Stand-in for NetEase NIM UIKit's TeamMemberAitHelper: colours the @-mentions in a message text.
package com.netease.nim.uikit.business.recent;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeamMemberAitHelper {
    private static final Pattern AIT = Pattern.compile("@[^\\s@]+");
    private static final int AIT_COLOR = 0xFF3D7BEB;

    public static void replaceAitForeground(String text, SpannableString spannable) {
        if (text == null || spannable == null) {
            return;
        }
        Matcher m = AIT.matcher(text);
        while (m.find()) {
            if (m.end() <= spannable.length()) {
                spannable.setSpan(new ForegroundColorSpan(AIT_COLOR), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
