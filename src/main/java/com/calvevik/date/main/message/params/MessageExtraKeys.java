/*
 * Holds string keys such as content, type, money, percentage, overTime and followIntimacy for
 * keyed message fields.
 */
package com.calvevik.date.main.message.params;

public class MessageExtraKeys {
    public static String contentKey = "content";
    public static String typeKey = "type";
    public static String moneyKey = "money";

    public static String percentageKey = "percentage";
    public static String overTimeKey = "overTime";
    public static String followIntimacyKey = "followIntimacy";
}
