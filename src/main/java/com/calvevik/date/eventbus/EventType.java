/*
 * Gives numeric codes to event kinds as public static final int constants, with no methods and no
 * state. Values run from 1 to 129 with only 41 unused, most of them under a name that spells the
 * number and the rest under descriptive names that fill the gaps; three codes lie well above that
 * run, at 520, 1000 and 1001. Each constant is a compile-time constant, so Java copies its value
 * into every class that reads it, and a changed value only reaches those classes once they are
 * recompiled.
 */
package com.calvevik.date.eventbus;

/**
 * Declares no constructor, so Java supplies a public no-argument one even though the class holds
 * nothing but static constants.
 */
public class EventType {
    /**
     * Codes 1 to 8 use mixed-case names while most higher codes are upper case; the case of a name
     * has no effect on the int it carries.
     */
    public static final int One = 1;
    public static final int Two = 2;
    public static final int Three = 3;
    public static final int Four = 4;
    public static final int Five = 5;
    public static final int Six = 6;
    public static final int Seven = 7;
    public static final int Eight = 8;
    public static final int NINE = 9;
    public static final int TEN = 10;
    public static final int ELEVEN = 11;
    public static final int TWELVE = 12;
    public static final int THIRTEEN = 13;
    public static final int FOURTEEN = 14;
    public static final int FIFTEEN = 15;
    public static final int SIXTEEN = 16;
    public static final int SEVENTEEN = 17;
    public static final int EIGHTEEN = 18;
    public static final int NINETEEN = 19;
    public static final int TWENTY = 20;
    public static final int TWENTY_ONE = 21;
    public static final int TWENTY_TWO = 22;
    public static final int TWENTY_THREE = 23;
    public static final int TWENTY_FOUR = 24;
    public static final int TWENTY_FIVE = 25;
    public static final int TWENTY_SIX = 26;
    public static final int TWENTY_SEVEN = 27;
    public static final int TWENTY_EIGHT = 28;
    public static final int TWENTY_NINE = 29;
    public static final int THIRTY = 30;
    public static final int THIRTY_ONE = 31;
    public static final int THIRTY_TWO = 32;
    public static final int THIRTY_THREE = 33;
    public static final int THIRTY_FOUR = 34;
    public static final int THIRTY_FIVE = 35;
    public static final int THIRTY_SIX = 36;
    public static final int THIRTY_SEVEN = 37;
    public static final int THIRTY_EIGHT = 38;
    public static final int THIRTY_NINE = 39;
    public static final int FORTY = 40;
    /**
     * No constant in this class has the value 41, so the run jumps from FORTY to FORTY_TWO; 41 is
     * the one free value below 130.
     */
    public static final int FORTY_TWO = 42;
    public static final int FORTY_THREE = 43;
    public static final int FORTY_FOUR = 44;
    public static final int FORTY_FIVE = 45;
    public static final int FORTY_SIX = 46;
    public static final int FORTY_SEVEN = 47;
    /**
     * 48 belongs to ACCEPT_PRIVATE_ROOM further down, which is why this run goes from FORTY_SEVEN
     * to FORTY_NINE.
     */
    public static final int FORTY_NINE = 49;
    public static final int FIFTY = 50;
    public static final int FIFTY_ONE = 51;
    public static final int FIFTY_TWO = 52;
    public static final int FIFTY_THREE = 53;
    public static final int FIFTY_FOUR = 54;
    public static final int FIFTY_FIVE = 55;
    public static final int FIFTY_SIX = 56;
    public static final int FIFTY_SEVEN = 57;
    public static final int FIFTY_EIGHT = 58;
    public static final int FIFTY_NINE = 59;
    public static final int SIXTY = 60;
    public static final int SIXTY_ONE = 61;
    public static final int SIXTY_TWO = 62;
    public static final int SIXTY_THREE = 63;
    public static final int SIXTY_FOUR = 64;
    public static final int SIXTY_Five = 65;
    public static final int SIXTY_SIX = 66;
    public static final int SIXTY_SEVEN = 67;
    public static final int SIXTY_EIGHT = 68;
    public static final int SIXTY_NINE = 69;
    public static final int SEVENTY = 70;
    public static final int SEVENTY_ONE = 71;
    public static final int SEVENTY_TWO = 72;
    public static final int SEVENTY_THREE = 73;
    public static final int SEVENTY_FOUR = 74;
    public static final int SEVENTY_FIVE = 75;
    public static final int SEVENTY_SIX = 76;
    public static final int SEVENTY_SEVEN = 77;
    /**
     * 78 is UPDATE_IS_SHADOW, declared with the named codes below.
     */
    public static final int SEVENTY_NINE = 79;
    public static final int EIGHTY = 80;
    public static final int EIGHTY_ONE = 81;
    public static final int EIGHTY_TWO = 82;
    public static final int EIGHTY_THREE = 83;
    public static final int EIGHTY_FOUR = 84;
    public static final int EIGHTY_FIVE = 85;
    public static final int EIGHTY_SIX = 86;
    public static final int EIGHTY_SEVEN = 87;
    public static final int EIGHTY_EIGHT = 88;
    public static final int EIGHTY_NIGHT = 89;
    public static final int NIGHTY = 90;
    public static final int NINETY_ONE = 91;
    public static final int NINETY_TWO = 92;
    public static final int NINETY_THREE = 93;
    public static final int NINETY_FOUR = 94;
    public static final int NINETY_FIVE = 95;
    public static final int NINETY_SIX = 96;
    public static final int NINETY_SEVEN = 97;
    public static final int NINETY_EIGHT = 98;
    /**
     * 99 is ACCEPT_ONE_TO_ONE and 101 to 104 are declared below, so the numbered names pick up
     * again at ONE_HUNDRED_FIVE.
     */
    public static final int HUNDRED = 100;
    public static final int ONE_HUNDRED_FIVE = 105;
    public static final int ONE_HUNDRED_SIX = 106;
    public static final int ONE_HUNDRED_SEVEN = 107;
    public static final int ONE_HUNDRED_EIGHT = 108;
    public static final int ONE_HUNDRED_NIGHT = 109;
    public static final int ONE_HUNDRED_TEN= 110;//聊天等级
    public static final int ONE_HUNDRED_ELEVEN = 111;

    /**
     * Codes from here fill values the numbered run leaves open, so checking whether a value is
     * already taken means searching both groups.
     */
    public static final int ACCEPT_PRIVATE_ROOM = 48;
    public static final int ACCEPT_ONE_TO_ONE = 99;
    public static final int CHOOSE_GUEST_ONE_TO_ONE = 101;
    public static final int REFRESH_RED_PACKET_LIST = 102;
    public static final int REWARD_ANCHOR = 103;
    public static final int ONE_HUNDRED_FOUR = 104;
    /**
     * Holds 26, the same value as TWENTY_SIX, so code that compares ints cannot tell the two
     * apart.
     */
    public static final int DRAFT_TYPE = 26;
    /**
     * Holds 27, the same value as TWENTY_SEVEN, with the same effect.
     */
    public static final int DRAFT_CLEAR_TYPE = 27;
    /**
     * 1000 and 1001 lie far outside the 1 to 129 run, as does LIKE_UNLIKE_EVENT at 520.
     */
    public static final int ONE_THOUSAND = 1000;
    public static final int ONE_THOUSAND_AND_ONE = 1001;
    public static final int UPDATE_IS_SHADOW = 78;
    //liao天页
    public static final int LIKE_UNLIKE_EVENT = 520;

    //一对一充值vip成功
    public static final int RECHARGE_VIP_SUCCESS = 112;

    //一对一聊天等级
    public static final int ONE_HUNDRED_THIRTEEN = 113;
    /**
     * 114 to 118 continue in sequence after ONE_HUNDRED_THIRTEEN; 112 just before them is
     * RECHARGE_VIP_SUCCESS.
     */
    public static final int ONE_HUNDRED_FOURTEEN = 114;
    public static final int ONE_HUNDRED_FIFTEEN = 115;
    public static final int ONE_HUNDRED_SIXTEEN = 116;
    public static final int ONE_HUNDRED_SEVENTEEN = 117;
    public static final int ONE_HUNDRED_EIGHTEEN = 118;

    //用于切换主页的风格
    public static final int SWITCH_APP_STYLE = 119;
    /**
     * 120 sits between SWITCH_APP_STYLE at 119 and TO_HOME_RECOMMEND at 121.
     */
    public static final int ONE_HUNDRED_TWENTY = 120;
    public static final int TO_HOME_RECOMMEND = 121;//跳到主页通知首页recommend标志刷新
    public static final int FIRST_SEND_GIFT = 122;//第一次送礼
    public static final int FIRST_CALL_VIDEO = 123;//视频通知
    public static final int PRIVATE_MSG_WINNING_TIPS = 124;//私信中奖提示
    public static final int NEW_INTERACTIVE_MESSAGE = 125;//最新的互动信息提示
    //用户Me页收到新的互动消息，在清除了“有新的互动信息”红点时，发送该通知
    public static final int INTERACTIVE_MESSAGE_READ = 126;
    //喜欢和来访账单
    public static final int LIKE_VISITED_ME_CLEAR_UNREAD = 127;

    //128：加载我的会话列表完成
    public static final int ONE_HUNDRED_TWENTY_EIGHT = 128;
    /**
     * 129 is the top of the contiguous run; the only higher codes are 520, 1000 and 1001, so 130
     * is the next value not yet used.
     */
    public static final int DEL_ALL_RECENT_CONTACT_SUCCESS = 129;

}
