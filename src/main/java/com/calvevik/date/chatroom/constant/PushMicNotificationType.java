package com.calvevik.date.chatroom.constant;

/**
 * Codes are wire values and are not declared in numeric order, so ordinal() does not equal code.
 */
public enum PushMicNotificationType {
    //已加入队列
    JOIN_QUEUE(1),

    //已退出队列
    EXIT_QUEUE(2),

    //已上麦
    CONNECTING_MIC(3),
    /**
     * 90 and 91 sit next to CONNECTING_MIC but are separate codes.
     */
    CONNECTING_MIC_AUDIO(90),       //语音
    CONNECTING_MIC_VIDEO(91),       //视频
    //已下麦
    DISCONNECT_MIC(4),

    //拒绝上麦
    REJECT_CONNECTING(5),

    //尝试邀请某个主播专属通话
    TRY_INVITE_ANCHOR(6),

    //邀请回复
    REPLY_INVITATION(7),

    //用户邀请主播专属通话
    INVITE_ANCHOR(8),

    //开通VIP
    OPEN_VIP(9),

    //同意邀请
    AGREE_INVITATION(10),

    //拒绝邀请
    REJECT_INVITATION(11),

    // 无效通知
    INVALID(12),

    ININTER_ACTIONS(13),

    EXITED(14),

    // 主播尝试直播间邀请主播专属通话
    TRY_ROOM_PUSH_INVITE_ANCHOR(15),

    //闭麦
    ANCHOR_NOTICE_USER_SET_MUTE(20),

    //取消闭麦
    ANCHOR_NOTICE_USER_CANCEL_MUTE(21),

    //主播邀请用户互动
    ANCHOR_INVITE_USER_LINK_MIC(22),

    ANCHOR_NOTICE_USER_TO_EXCLUSIVE(23),

    //花朵数量不足通知
    SERVER_NOTICE_FLOWER_NOT_ENOUGH(24),

    //花朵数量不足通知挂断
    SERVER_NOTICE_FLOWER_NOT_ENOUGH_HANGUP(25),

    //小时榜
    LIVE_HOUR_LIST(26),

    //主播后台主动关闭直播间
    SUPER_NOTIFY_END_LIVE(30),

    //取关
    CANCEL_ATTENTION(27),

    //用户充值成功
    SERVER_RECHARGE_SUCCESS(28),

    /****************业务类消息 100加***************/
    ANCHOR_LEVEL_UP(100),           //主播等级升级通知

    LIVE_OUT_OF_TIME_HINT(101),     //可直播时长不足提示

    HAVE_NEW_ACTIVITY(102),         //直播间活动


    /*****************视频通话聊天的消息提醒通知消息type区间(1001-2000)**************************/
    VIDEO_CALL_INVITE(1001),        //视频通话邀请
    VIDEO_CALL_ANSWER(1002),        //视频通话已应答
    VIDEO_CALL_CANCEL(1003),        //视频通话被主动取消
    VIDEO_CALL_TIME(1004),          //视频时长通知
    VIDEO_CALL_SEVER_CANCEL(1005),  //视频通话服务端取消
    VIDEO_CALL_ABNORMAL_CANCEL(1006),  //视频通话异常取消

    /**
     * 亲密度升级
     */
    INTIMACY_LEVEL_UPGRADE(1009),

    /**
     * 花朵不足补偿
     */
    NO_FLOWER_COMPENSATE(1010),
    /**
     * 亲密度达到指定升级
     */
    INTIMACY_ACHIEVE_TARGET(1015),
    /**
     * 成为好友
     */
    BECOME_FRIENDS(1011),

    SHAKE_REWARD_MSG(2001),        //中奖消息

    USER_OPEN_NOBLE(55),
    USER_GIFT_GLOBAL(56),
    ATTENTION_ANCHOR_LIVE_NOTIFICATION(57),
    HOUR_LIST_TOP1_REWARD(58),
    HOUR_LIST_TOP23_REWARD(59),
    /**
     * Uses 1007 even though it is grouped apart from the 1001-1006 video call codes.
     */
    RED_PACKET_GLOBAL_MSG(1007),

    //一对一聊天 非贵族/VIP 收到礼物后提醒
    ONE_TO_ONE_CHAT_GIFT_MSG(401),
    //一对一通话花朵不足挂断提醒
    CALL_FLOWER_NOT_ENOUGH_HANG_UP(402),
    //一对一通话花朵不足提醒
    CALL_FLOWER_NOT_ENOUGH_TIP(403),
    //一对一聊天超过10条消息后提醒
    CHAT_MORE_THAN_TEN_TIP(404),
    //速配送礼物消息
    SPEED_MATCH_MSG(405),
    //速配失效消息
    SPEED_MATCH_INVALID_MSG(406),
    //电视墙消息
    TV_WALL_MSG(407),
    //异地登录提示
    OTHER_ONLINE_MSG(408),

    ACTION_INVITE_ME_TO_PUBLISH(80),
    ACTION_ME_PUBLISH(81),
    ACTION_ANONYMOUS(82),
    //加时 请求加时弹窗
    ACTION_ADD_TIME(83),
    //加时 即将加时弹窗
    ACTION_WILL_ADD_TIME(84),

    LIKE_ACTION(2520),

    //加时 响应加时弹窗
    ACTION_RESPONSE_ADD_TIME(85),

    //充值活动返利通知
    RECHARGE_ACTIVITY_REBATE(1012),

    //视频违规通知
    VOICE_VIDEO_VIOLATION_NOTIFICATION(1016),

    //守护或亲密度升级
    INTIMACY_UPGRADE(1021),

    //任务中心-任务完成
    TASK_CENTER_COMPLETE_TASK(1018),
    //新任务红包
    TASK_RED_PACKET(1026),

    /** 大额充值提示 **/
    LARGE_RECHARGE_TIPS(2000),
    //访问提示
    LIKE_ME_VISITED(409),
    /** 等级称号升级提示 **/
    WEALTH_CHARM_LEVEL_UPGRADE(1025);

    /**
     * Codes must stay unique; fromCode returns the first constant declared with a matching code.
     */
    private PushMicNotificationType(int code) {
        this.code = code;
    }

    private int code;

    public int getCode() {
        return this.code;
    }

    /**
     * 根据编码查找类型，找不到时返回 INVALID
     */
    public static PushMicNotificationType fromCode(int code) {
        // A linear scan over values(), which builds a new array on every call.
        for (PushMicNotificationType e : PushMicNotificationType.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        // Unknown codes fall back to INVALID (12).
        return INVALID;
    }
}
