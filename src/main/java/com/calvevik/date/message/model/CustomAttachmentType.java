package com.calvevik.date.message.model;

/**
 * Each value is the wire "type" code that CustomAttachParser switches on. Codes used in that
 * switch must stay distinct, or the switch no longer compiles. A new code needs a case there, or
 * it parses to null.
 */
public interface CustomAttachmentType {

    //1 名片，2抖一抖，3附属红包，
    int BusinessCard = 1;
    int Shock = 2;
    int Redpacket = 3;

    int RTS = 4;
    int RedPackets = 5;
    int OpenedRedPacket = 6;
    //直播间消息类型

    int LiveChatRoomManager = 20;//直播间管理员消息
    int LiveChatRoomMemberIn = 18;//直播间用户入场
    int LiveOnlineUser = 17;//直播间在离线用户
    int HangupAudience = 16;
    int LiveEnd = 15;//直播结束
    int Gift = 11; //送礼物
    int Attention = 12;//个人关注
    int ExitChatRoom = 13; //退出直播间
    int ChatroomJoinHint = 10;//进入直播间提示
    int CustomEmoji = 14;//直播间自定义表情
    int HOUR_LIST_JUMP_LIVE = 21; // 小时榜跳转直播间
    int ChatGift = 22;
    int GROUP_INVITE = 23;  //邀请圈友
    int SHARE_LIVE_ROOM = 24;  //分享直播房间
    int SHARE_SHORT_VIDEO = 25;  //分享短视频
    int ACTIVITY_ASSISTANT = 26;
    int BLACKLIST_KICK_OUT_BY_ANCHOR = 31; // 被主播拉入小黑屋
    int AUDIENCE_OPEN_FINISH_WISH_LIST = 32; // 开通心愿单
    int LUCKY_TURNTABLE = 61;
    int MAGIC_WHEEL = 62; // 魔法转盘通告
    int RED_PACKET_END = 63; // 红包结束
    int RED_PACKET_START = 65; // 红包开始
    int DISABLE_LINK_MIC_BY_MANAGER = 33; // 禁止此用户上麦
    int VIDEO_VOICE_CALL = 110;     //视频通话与语音通话邀请
    int CLOSE_CAMERA = 10001;     //主播关闭摄像头
    int DYNAMIC_SHARE = 34;  //动态分享
    int ONE_TO_ONE_PROMPT = 35;
    int SEAT_TYPE_AUDIO = 90;     // 音频座位
    int SEAT_TYPE_VIDEO = 91;     // 视频座位
}
