/*
 * Holds the string keys for chat, timeout, gift and other keyed values, plus the length of one day
 * in milliseconds.
 */
package com.calvevik.date.main.message.params;

public class MessageConfigKeys {

    //私聊配置
    public static String chatUpKey = "chat_up";
    public static String isChatKey = "is_chat";
    public static String messageTypeKey = "message_type";

    //各种ID
    public static String idKey = "id";

    //超时时间
    public static String overTimeKey = "over_time";
    public static String overConfigKey = "over_config";

    //礼物配置
    public static String giftConfigKey = "gift_config";
    public static String iconKey = "icon";
    public static String nameKey = "name";
    public static String isAvgViewKey = "is_avg_view";

    public static String numberKey = "number";
    public static String urlKey = "url";
    public static String coinKey = "coin";

    public static String localInsertLoveTipsKey = "local_is_insert_love_prompt";
    public static String localInsertGiftTipsKey = "local_is_insert_gift_tips";

    public static String redPacketStateKey = "red_packet_state";
    public static String msgTimeoutKey = "msg_timeout";
    public static String isFreeKey = "is_free";
    public static String localRealPersonTipsKey = "local_is_real_person_tips";

    public static String contentKey = "content";
    /**
     * Camel-case spelling of the timeout key, different from overTimeKey's snake case; the key
     * used must match the spelling the data was written with.
     */
    public static String overTimeKeyAlt = "overTime";
    /**
     * 24 * 60 * 60 gives 86,400 seconds, and multiplying by 1000L gives 86,400,000 as a long.
     */
    public static long oneDayMillis = 24 * 60 * 60 * 1000L;

}
