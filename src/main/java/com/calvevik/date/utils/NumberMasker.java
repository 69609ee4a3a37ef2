/*
 * Replaces every run of 3 to 100 digits in a string with "***", logging each run it finds first.
 * Runs of one or two digits are kept, so "call 12345 or 12" becomes "call *** or 12".
 */
package com.calvevik.date.utils;

import com.calvevik.common.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberMasker {
    public static String maskNumbers(String input) {
        List<String> matches = new ArrayList<>();
        // 定义一个正则表达式模式，匹配3到100位的数字
        String patternString = "\\d{3,100}";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(input);

        // 如果找到匹配的数字序列，将其添加到列表中
        while (matcher.find()) {
            String matchedNumber = matcher.group();
            Logger.log(matchedNumber);
            matches.add(matchedNumber);
        }

        //替换数据
        for (int i = 0; i < matches.size(); i++) {
            // After the first pass, no run of three or more digits is left, so later passes change
            // nothing.
            input = pattern.matcher(input).replaceAll("***");
        }

        return input;
    }
}
