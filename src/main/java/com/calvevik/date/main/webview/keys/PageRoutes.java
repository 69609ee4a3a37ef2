package com.calvevik.date.main.webview.keys;

/**
 * @desc 页面 key
 */
public class PageRoutes {
    /**
     * VIP 中心
     */
    public static String vipPage = "vip_page";
    /**
     * TA秀
     */
    public static String taShow = "ta_show";
    /**
     * 拍摄视频
     */
    public static String taShowShootVideo = "ta_show_shoot_video";
    /**
     * TA 直播
     */
    public static String taLive = "ta_live";
    /**
     * 进入房间
     */
    public static String taLiveRoom = "ta_live_liveRoom";

    /**
     * 好友动态
     */
    public static String squareDynamic = "square_dynamic";
    /**
     * 佳人邂逅
     */
    public static String squareEncounter = "square_encounter";
    /**
     * 动态发布
     */
    public static String squareDynamicRelease = "square_dynamic_release";
    /**
     * 话题列表
     */
    public static String squareDynamicTopic = "square_dynamic_topic";
    /**
     * 动态消息列表
     */
    public static String message = "message";
    /**
     * 我的
     */
    public static String mine = "mine";
    /**
     * 我的-我的缘分
     */
    public static String mineMyConnections = "mine_my_connections";
    /**
     * 编辑资料
     */
    public static String mineBasicInformation = "mine_basic_information";
    /**
     * 我的-我的鲜花
     */
    public static String mineMyFlower = "mine_my_flower";
    /**
     * 我的-我的钱包
     */
    public static String mineMyWallet = "mine_my_wallet";
    /**
     * 我的-我的贵族
     */
    public static String mineNoble = "mine_noble";
    /**
     * 任务中心
     */
    public static String mineTaskCenter = "mine_task_center";
    /**
     * 个人主页
     */
    public static String mineUserDetail = "mine_user_detail";
    /**
     * 麦位组队
     */
    public static String teamUp = "team_up";
    /**
     * 为你推荐
     */
    public static String recommendList = "recommend_list";
    /**
     * 我的邀请-邀请好友
     */
    public static String mineMyInviteConnections = "mine_my_invite_connections";
    /**
     * friend视频
     */
    public static String matchListVideo = "match_list_video";
    /**
     * friend语音
     */
    public static String matchListVoice = "match_list_voice";
    /**
     * 每日签到
     */
    public static String dailySignIn = "daily_sign_in";
    /**
     * 微信
     */
    public static String meBindWechat = "me_bind_wechat";
    /**
     * 微信
     */
    public static String dateOpenWc = "date_open_wc";
    /**
     * 为你推荐
     */
    public static String recommendPage = "recommend_page";

}
