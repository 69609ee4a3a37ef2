/*
 * Tells whether a display name belongs to a helper or staff account. A name counts if it exactly
 * equals one of two fixed names, or if it fully matches 巡房 or 超管, then digits, then 号. One method
 * reads the two names from string resources, and the other uses literals.
 */
package com.calvevik.date.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calvevik.date.R;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class HelperAccountUtils {
    public static boolean isHelperAccountName(Context context,String name) throws PatternSyntaxException {
        boolean isMatch = TextUtils.equals(name,context.getResources().getText(R.string.calvevik_little_helper).toString());
        if (isMatch) {
            return true;
        }
        isMatch = TextUtils.equals(name, context.getResources().getText(R.string.calvevik_official_little_helper).toString());
        if (isMatch) {
            return true;
        }
        // matches() needs the whole name, so 超管12号 is true, while 超管号 (no digit) and 超管12号x are
        // false.
        String pattern = "(巡房|超管)[0-9]+号";
        //“号”一定要加，否则“超管888”，也为true
        return Pattern.compile(pattern).matcher(name).matches();
    }

    public static boolean isHelperAccount(String name) throws PatternSyntaxException {
        if (TextUtils.equals(name,"等Ta小助手")) {
            return true;
        }
        if(TextUtils.equals(name, "等Ta官方小助手")) {
            return true;
        }
        String pattern = "(巡房|超管)[0-9]+号";
        //“号”一定要加，否则“超管888”，也为true
         return Pattern.compile(pattern).matcher(name).matches();
    }
}
