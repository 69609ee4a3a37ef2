// Stand-in for xLog PatternFlattener: fills {d pattern}, {l}, {L}, {t} and {m} of a pattern.
package com.elvishew.xlog.flattener;

import com.elvishew.xlog.LogLevel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternFlattener implements Flattener2 {
    private static final Pattern DATE = Pattern.compile("\\{d( ([^}]*))?\\}");
    private final String pattern;

    public PatternFlattener(String pattern) {
        if (pattern == null) {
            throw new IllegalArgumentException("Pattern should not be null");
        }
        this.pattern = pattern;
    }

    @Override
    public CharSequence flatten(long timeMillis, int logLevel, String tag, String message) {
        Matcher m = DATE.matcher(pattern);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String fmt = m.group(2) == null ? "yyyy-MM-dd HH:mm:ss.SSS" : m.group(2);
            m.appendReplacement(sb, Matcher.quoteReplacement(new SimpleDateFormat(fmt, Locale.US).format(new Date(timeMillis))));
        }
        m.appendTail(sb);
        return sb.toString()
                .replace("{l}", LogLevel.getShortLevelName(logLevel))
                .replace("{L}", LogLevel.getLevelName(logLevel))
                .replace("{t}", String.valueOf(tag))
                .replace("{m}", String.valueOf(message));
    }
}
