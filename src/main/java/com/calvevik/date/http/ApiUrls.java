/*
 * Keeps the app's server addresses as static state. applyHost derives every base URL, H5 page URL
 * and the IM websocket prefix from one configured host. A long list of constant request paths sits
 * alongside. The host is read once when the class is first used. setHost stores a new host and
 * rederives everything, and switchEnvironment rederives from the host property again. Callers turn
 * a path into a full URL with apiUrl or one of its aliases, which join the path onto apiBaseUrl.
 */
package com.calvevik.date.http;

import android.net.Uri;

/**
 * Hosts and paths of the app's HTTP API. The hosts come from one setting: the system property
 * {@value #HOST_PROPERTY} (default {@value #DEFAULT_HOST}) or {@link #setHost(String)}; the IM
 * websocket from {@value #IM_URL_PROPERTY} or {@link #setImSocketUrl(String)}. Paths are /module/controller/action.
 */
public class ApiUrls {
    /**
     * Read at class load and by switchEnvironment, and written by setHost, so a switchEnvironment
     * after setHost keeps the host setHost chose.
     */
    public static final String HOST_PROPERTY = "calvevik.api.host";
    /**
     * Consulted on each applyHost only while no URL has been set through setImSocketUrl.
     */
    public static final String IM_URL_PROPERTY = "calvevik.im.url";
    public static final String DEFAULT_HOST = "http://127.0.0.1:18080";
    /**
     * Ends in an empty access_token value, so the caller appends the token directly.
     */
    public static final String DEFAULT_IM_URL = "ws://127.0.0.1:18081/ws?access_token=";
    /** H5 pages live under this path of the host. */
    public static final String H5_PATH = "/h5";

    /** Code of a successful response; the same value HttpResp.isSuccessful() tests. */
    public static final int environmentType = 0;
    /** 1 develop, 2 test, 3 release (meta-data http_mode). All of them use the configured host. */
    public static int httpMode = 3;

    /**
     * Only applyHost writes this field: scheme and port are kept, trailing slashes are removed.
     */
    private static String host;
    /**
     * Non-null only after setImSocketUrl. While set, it outranks the IM system property on every
     * applyHost.
     */
    private static String explicitImUrl;

    // base URLs (one value under the names callers use)
    public static String apiBaseUrl;
    /**
     * These fields, through anchorBaseUrl, all receive the same trimmed host as apiBaseUrl in
     * applyHost. They are plain mutable statics, so a value assigned directly lasts only until the
     * next applyHost.
     */
    public static String baseUrl;
    public static String BASE_URL;
    public static String API_BASE_URL;
    public static String DATE_BASE_URL;
    public static String URL_PREFIX;
    public static String anchorBaseUrl;
    /**
     * inviteBaseUrl, H5_BASE_URL, LIVE_H5_BASE_URL and downloadBaseUrl all hold the trimmed host
     * followed by H5_PATH.
     */
    public static String inviteBaseUrl;
    public static String H5_BASE_URL;
    public static String LIVE_H5_BASE_URL;
    public static String downloadBaseUrl;
    /**
     * Not derived from the host. applyHost resets it on every call (see the precedence there), and
     * setImSocketUrl overwrites it directly.
     */
    public static String imSocketUrl;

    // H5 pages
    public static String AGENT_URL;
    /**
     * applyHost rebuilds each of these as the H5 base plus a hash route, so they follow every host
     * change. For example, AGENT_URL becomes host + /h5/#/agent.
     */
    public static String ANCHOR_FEEDBACK_URL;
    public static String RECHARGE_ACTIVITY_URL;
    /**
     * Ends in post_id=, so the caller appends the post id. teamworkShareUrl and videoChatroomUrl
     * likewise end in team_id= and room_id=.
     */
    public static String SHARE_DYNAMIC_URL;
    public static String TASK_CENTER_URL;
    public static String USER_FEEDBACK_URL;
    public static String breakRuleDealUrl;
    public static String chargeDayUrl;
    public static String contentCheckRuleUrl;
    public static String contentPublishRuleUrl;
    public static String coverStandardUrl;
    /**
     * Ends in a bare question mark, so the caller supplies the whole query string.
     */
    public static String downloadPrefixUrl;
    public static String fixDowUrl;
    public static String intimateRuleUrl;
    public static String privacyPolicyUrl;
    public static String summonShareUrl;
    public static String taskUrl;
    public static String teamworkShareUrl;
    public static String userAgreementUrl;
    public static String videoChatroomUrl;
    public static String withdrawUrl;

    // paths on the H5 host
    public static final String ANCHOR_LEVEL_PATH = "/#/anchorLevel";
    /**
     * Fixed hash routes with no host, unlike the page URLs above. They are meant to follow an H5
     * base, as in H5_BASE_URL + INVITE_PATH. apiUrl would join them to the bare host, without the
     * /h5 segment.
     */
    public static final String FIRST_RECHARGE_PATH = "/#/firstRecharge";
    public static final String INVITE_PATH = "/#/invite";
    public static final String USER_LEVEL_PATH = "/#/userLevel";
    public static final String giftActivityUrl = "/#/giftActivity";
    public static final String invitePeopleUrl = "/#/invitePeople";
    public static final String levelUserUrl = "/#/levelUser";
    public static final String ruleLevelUrl = "/#/ruleLevel";

    // API paths
    public static final String ACCEPT_MATCH_CALL = "/api/user/userMatch/receive";
    /**
     * apiUrl appends each path to the host, so apiUrl(ACCESS_LOG) gives host +
     * /user/user/accessLog. As static final String literals they are constants whose values are
     * copied into every class that uses them, so those classes must be rebuilt to see a changed
     * value.
     */
    public static final String ACCESS_LOG = "/user/user/accessLog";
    public static final String ANCHOR_AUTH = "/room/room/anchorAuth";
    public static final String APPLY_LINK_MIC = "/room/room/applyLinkMic";
    /**
     * APPLY_WHEAT_PATH and applyWheatPath hold one value, and BANNER_LIST and bannerListPath hold
     * another.
     */
    public static final String APPLY_WHEAT_PATH = "/room/room/applyWheat";
    public static final String BANNER_LIST = "/common/banner/list";
    public static final String BLIND_DATE_BANNER = "/common/banner/blindDate";
    /**
     * CALL_CANCEL, CALL_CANCEL_PATH, CANCEL_CALL and callCancelPath all hold /chat/call/cancel.
     * They are separate constants, so editing one leaves the others unchanged.
     */
    public static final String CALL_CANCEL = "/chat/call/cancel";
    public static final String CALL_CANCEL_PATH = "/chat/call/cancel";
    public static final String CALL_FREE_INFO = "/chat/call/freeInfo";
    /**
     * CALL_JOIN, CALL_JOIN_PATH and callJoinPath share one value. So do CALL_MONITOR,
     * CALL_MONITOR_PATH and callMonitorPath, and likewise CREATE_CALL and callCreatePath.
     */
    public static final String CALL_JOIN = "/chat/call/join";
    public static final String CALL_JOIN_PATH = "/chat/call/join";
    public static final String CALL_MONITOR = "/chat/call/monitor";
    public static final String CALL_MONITOR_PATH = "/chat/call/monitor";
    public static final String CANCEL_CALL = "/chat/call/cancel";
    /**
     * Paths starting with /api carry an extra leading segment before module/controller/action.
     * join does not strip it, so the URL is host + /api/user/userMatch/cancelInvite.
     */
    public static final String CANCEL_MATCH_INVITE = "/api/user/userMatch/cancelInvite";
    /**
     * CANCEL_WHEAT_PATH holds the same value as cancelWheatPath.
     */
    public static final String CANCEL_WHEAT_PATH = "/room/room/cancelWheat";
    public static final String CHAT_CONFIG = "/chat/person/config";
    public static final String CREATE_CALL = "/chat/call/create";
    /**
     * DYNAMIC_SHARE holds the same value as sharePostPath.
     */
    public static final String DYNAMIC_SHARE = "/post/post/share";
    public static final String FLOWER_RAIN_FIRST_CLICK = "/room/flowerRain/firstClick";
    /**
     * FOLLOW_USER holds the same value as userFollowPath.
     */
    public static final String FOLLOW_USER = "/user/user/follow";
    public static final String GET_HOMEPAGE_FILTER = "/user/homepageFilter/get";
    public static final String HANG_UP = "/room/room/hangUp";
    /**
     * HAS_SEND_GIFT, ROOM_HAS_GIFT and roomHasGiftPath all hold /room/room/hasGift.
     */
    public static final String HAS_SEND_GIFT = "/room/room/hasGift";
    public static final String INTIMACY_HEIGHT_ID_LIST_API = "/api/user/intimacy/heightIdList";
    public static final String IS_IN_PRIVATE_GROUP = "/chat/team/isInPrivate";
    /**
     * JOIN_TEAM, TEAM_JOIN_PATH and teamJoinPath all hold /chat/team/join.
     */
    public static final String JOIN_TEAM = "/chat/team/join";
    public static final String LIKE_OR_UNLIKE = "/room/lookBack/likeOrUnlike";
    public static final String LINK_MIC_EXIT = "/room/room/linkMicExit";
    public static final String LIVE_ROOM_LIST = "/room/room/blindDateList";
    public static final String LOOK_BACK_DETAIL = "/room/lookBack/detail";
    public static final String LOVE_FLOWER_RAIN_END_PATH = "/room/flowerRain/end";
    public static final String MONEY_EXCHANGE = "/user/account/exchange";
    /**
     * MUTE_USER, muteUserPath and roomMutePath all hold /room/room/mute.
     */
    public static final String MUTE_USER = "/room/room/mute";
    public static final String ONE_CONVERSE_TO_CONFIG_API = "/OneConverse/Index/toConfig";
    public static final String PATH_NOBLE_INDEX = "/user/noble/index";
    public static final String PRIVATE_CHAT_LIST = "/chat/person/privateList";
    public static final String REAL_CERTIFICATION_INFO = "/user/realCertification/info";
    public static final String REAL_CERTIFICATION_UPLOAD = "/user/realCertification/upload";
    /**
     * REAL_TIME_INCOME, ROOM_REAL_TIME_INCOME_PATH and roomRealTimeIncomePath all hold
     * /room/room/realTimeIncome.
     */
    public static final String REAL_TIME_INCOME = "/room/room/realTimeIncome";
    /**
     * RECHARGE_MENU holds the same value as rechargeMenuPath.
     */
    public static final String RECHARGE_MENU = "/user/account/rechargeMenu";
    public static final String RECHARGE_ORDER = "/user/account/rechargeOrder";
    /**
     * RECHARGE_WAY and RECHARGE_WAYS both hold /user/account/rechargeWays.
     */
    public static final String RECHARGE_WAY = "/user/account/rechargeWays";
    public static final String RECHARGE_WAYS = "/user/account/rechargeWays";
    public static final String RESET_PRIVATE_PWD = "/user/user/resetSecret";
    public static final String ROOM_HAS_GIFT = "/room/room/hasGift";
    /**
     * ROOM_LIST_V1 equals roomListV1Path. ROOM_RECOMMENDS_PATH, ROOM_V1_INVITE_CONFIRM_PATH and
     * ROOM_V1_UPPER_WHEAT_PATH repeat roomV1RecommendsPath, roomV1InviteConfirmPath and
     * roomV1UpperWheatPath further down.
     */
    public static final String ROOM_LIST_V1 = "/room/roomV1/list";
    /**
     * ROOM_PRIVATE_WHEAT_LIST_PATH holds the same value as roomPrivateWheatListPath.
     */
    public static final String ROOM_PRIVATE_WHEAT_LIST_PATH = "/room/room/privateWheatList";
    public static final String ROOM_REAL_TIME_INCOME_PATH = "/room/room/realTimeIncome";
    public static final String ROOM_RECOMMENDS_PATH = "/room/roomV1/recommends";
    /**
     * ROOM_SHARE_COUNT holds the same value as roomShareCountPath.
     */
    public static final String ROOM_SHARE_COUNT = "/room/room/shareCount";
    public static final String ROOM_V1_INVITE_CONFIRM_PATH = "/room/roomV1/inviteConfirm";
    public static final String ROOM_V1_UPPER_WHEAT_PATH = "/room/roomV1/upperWheat";
    public static final String SAVE_HOMEPAGE_FILTER = "/user/homepageFilter/save";
    public static final String SEAT_REQUEST = "/room/room/seatRequest";
    public static final String SEND_FLOWER = "/room/gift/sendFlower";
    public static final String SEND_GIFT = "/room/gift/send";
    /**
     * SEND_SMS_CODE and smsSendPath share /common/sms/send, and SEND_GIFT matches
     * roomSendGiftPath.
     */
    public static final String SEND_SMS_CODE = "/common/sms/send";
    public static final String SET_AUDIO_TYPE = "/room/room/setAudioType";
    public static final String SET_WISH_LIST = "/room/wish/set";
    public static final String SWITCH_MATCH_STATUS = "/api/user/userMatch/switchStatus";
    public static final String TEAM_JOIN_PATH = "/chat/team/join";
    public static final String UPDATE_HOMEPAGE_FILTER = "/user/homepageFilter/update";
    public static final String USER_ACTIVITIES = "/common/activity/user";
    /**
     * USER_DETAIL, USER_DETAIL_PATH, userInfo and userInfoPath all hold /user/user/info.
     */
    public static final String USER_DETAIL = "/user/user/info";
    public static final String USER_DETAIL_PATH = "/user/user/info";
    /**
     * USER_GIFT_LIST holds the same value as roomGiftListPath.
     */
    public static final String USER_GIFT_LIST = "/room/gift/list";
    /**
     * USER_MATCH_STOP_PATH equals userMatchStopPath, and ACCEPT_MATCH_CALL equals
     * userMatchReceivePath.
     */
    public static final String USER_MATCH_STOP_PATH = "/api/user/userMatch/stop";
    /**
     * WHEAT_LIST_PATH holds the same value as wheatListPath.
     */
    public static final String WHEAT_LIST_PATH = "/room/room/wheatList";
    public static final String WISH_GIFT_LIST = "/room/wish/giftList";
    /**
     * The accost paths sit under /api/user, like the userMatch paths. apiUrl joins them straight
     * onto the host with that prefix.
     */
    public static final String accostEnjoyMeListPath = "/api/user/accost/enjoyMeList";
    public static final String accostMyEnjoyListPath = "/api/user/accost/myEnjoyList";
    public static final String accostRecentlyComeListPath = "/api/user/accost/recentlyComeList";
    public static final String accostRecentlyComeListV2Path = "/api/user/accost/recentlyComeListV2";
    public static final String accostUserEnjoyBatchPath = "/api/user/accost/userEnjoyBatch";
    public static final String accostUserEnjoyPath = "/api/user/accost/userEnjoy";
    public static final String activityAdPath = "/common/activity/ad";
    public static final String actsIndexPath = "/common/acts/index";
    public static final String albumUploadPath = "/user/album/upload";
    public static final String applyWheatPath = "/room/room/applyWheat";
    public static final String authBindWxPath = "/user/auth/bindWx";
    public static final String authGetSignPath = "/user/auth/getSign";
    public static final String authHasInvitePath = "/user/auth/hasInvite";
    public static final String authStartPath = "/user/auth/start";
    public static final String authUnBindWxPath = "/user/auth/unBindWx";
    public static final String bannerListPath = "/common/banner/list";
    public static final String bannerMsgPath = "/msg/msg/banner";
    public static final String bannerReportPath = "/common/banner/report";
    public static final String bestGiftsPath = "/room/gift/best";
    public static final String bindPhonePath = "/user/auth/bindPhone";
    public static final String bootIndexPath = "/common/boot/index";
    public static final String callCancelPath = "/chat/call/cancel";
    public static final String callCreatePath = "/chat/call/create";
    public static final String callDetailPath = "/chat/call/detail";
    public static final String callIntimacyPath = "/chat/call/intimacy";
    public static final String callJoinPath = "/chat/call/join";
    public static final String callMonitorPath = "/chat/call/monitor";
    public static final String cancelWheatPath = "/room/room/cancelWheat";
    public static final String configIndexPath = "/common/config/index";
    public static final String couponCheckPath = "/user/coupon/check";
    public static final String couponListPath = "/user/coupon/list";
    public static final String createRoomPathAlias = "/room/room/create";
    public static final String facebookLoginPath = "/user/auth/facebookLogin";
    public static final String fansRankPath = "/room/room/fansRank";
    public static final String feeSettingPath = "/room/room/feeSetting";
    public static final String forbiddenDatePath = "/room/room/forbiddenDate";
    public static final String giftCategoriesPath = "/room/gift/categories";
    public static final String giftVotePath = "/room/gift/vote";
    public static final String googleLoginPath = "/user/auth/googleLogin";
    public static final String greetDefaultPath = "/chat/greet/default";
    public static final String greetDelPath = "/chat/greet/del";
    public static final String greetListPath = "/chat/greet/list";
    public static final String greetNamePath = "/chat/greet/name";
    public static final String greetRecommendPath = "/chat/greet/recommend";
    public static final String greetRecordingPath = "/chat/greet/recording";
    public static final String interactionMsgPath = "/msg/msg/interaction";
    public static final String isEnterLivePath = "/room/room/isEnter";
    public static final String levelBindGroupPath = "/user/matchMaker/bindGroup";
    public static final String linkDetailV1Path = "/user/link/detailV1";
    public static final String linkIndexV1Path = "/user/link/indexV1";
    public static final String linkRewardDetailSinglePath = "/user/link/rewardDetailSingle";
    public static final String linkRewardDetailTotalPath = "/user/link/rewardDetailTotal";
    public static final String liveRecordMsgPath = "/msg/msg/liveRecord";
    public static final String loveDataPath = "/room/love/data";
    public static final String matchMakerGroupUserInfoPath = "/user/matchMaker/groupUserInfo";
    public static final String matchMakerIndexPath = "/user/matchMaker/index";
    public static final String matchMakerMyGroupInfoPath = "/user/matchMaker/myGroupInfo";
    public static final String matchMakerReportListPath = "/user/matchMaker/reportList";
    public static final String matchMakerSearchLeaderPath = "/user/matchMaker/searchLeader";
    public static final String matchMakerSubsidyInfoPath = "/user/matchMaker/subsidyInfo";
    public static final String mediaAuthOnOffInfoPath = "/api/user/mediaAuth/onOffInfo";
    public static final String memberIndexPath = "/user/member/index";
    public static final String memberRenewPath = "/user/member/renew";
    public static final String memberRewardPath = "/user/member/reward";
    public static final String memberSelfPath = "/user/member/self";
    public static final String muteUserPath = "/room/room/mute";
    public static final String nicknameGeneratorPath = "/user/register/randomNickname";
    public static final String nobleRenewPath = "/user/noble/renew";
    public static final String nobleSelfPath = "/user/noble/self";
    public static final String nobleSetPath = "/user/noble/set";
    /**
     * These use a capitalised OneConverse/Index prefix. join passes a path through unchanged, so
     * the case written here is exactly what is requested.
     */
    public static final String oneConverseConfigPath = "/OneConverse/Index/config";
    public static final String oneConverseIsSendPath = "/OneConverse/Index/isSend";
    public static final String oneConverseSetFlagPath = "/OneConverse/Index/setFlag";
    public static final String oneConverseSetUserConfigPath = "/OneConverse/Index/setUserConfig";
    public static final String oneConverseToUserConfigPath = "/OneConverse/Index/toUserConfig";
    public static final String oneConverseUserConfigPath = "/OneConverse/Index/userConfig";
    public static final String packIndexPath = "/room/pack/index";
    public static final String packUseGoodsPath = "/room/pack/useGoods";
    public static final String personSendGiftPath = "/room/gift/personSend";
    public static final String petOrderPath = "/user/account/petOrder";
    public static final String pkAgainPath = "/room/pk/again";
    public static final String pkCancelMatchPath = "/room/pk/cancelMatch";
    public static final String pkEndPath = "/room/pk/end";
    public static final String pkInfoPath = "/room/pk/info";
    public static final String pkInviteConfirmPath = "/room/pk/inviteConfirm";
    public static final String pkInvitedListPath = "/room/pk/invitedList";
    public static final String pkMatchPath = "/room/pk/match";
    public static final String pkMatchResultPath = "/room/pk/matchResult";
    public static final String pkMutePath = "/room/pk/mute";
    public static final String pkReadyStatusPath = "/room/pk/readyStatus";
    public static final String pkRewardInfoPath = "/room/pk/rewardInfo";
    public static final String pkRewardInviteListPath = "/room/pk/rewardInviteList";
    public static final String pkSetInviteStatusPath = "/room/pk/setInviteStatus";
    public static final String planetCardDrawPath = "/user/planet/cardDraw";
    public static final String planetChatCardPath = "/user/planet/chatCard";
    public static final String planetChatCardRecordsPath = "/user/planet/chatCardRecords";
    public static final String planetDrawRecordPath = "/user/planet/drawRecord";
    public static final String planetJoinTeamPath = "/user/planet/joinTeam";
    public static final String planetLuckDrawPath = "/user/planet/luckDraw";
    public static final String planetMyListPath = "/user/planet/myList";
    public static final String planetTeamListPath = "/user/planet/teamList";
    public static final String proposalPath = "/proposal/proposal/proposal";
    /**
     * The recScreen, recUserLike and system paths also begin with /api and are joined as host +
     * /api/user/....
     */
    public static final String recScreenOnlineListPath = "/api/user/recScreen/onlineList";
    public static final String recScreenRecommendListPath = "/api/user/recScreen/recommendList";
    public static final String recScreenTodayFatePath = "/api/user/recScreen/todayFate";
    public static final String recUserLikeDoPath = "/api/user/recUserLike/doLike";
    public static final String recUserLikeMeListPath = "/api/user/recUserLike/likeMeList";
    public static final String recUserLikeMyListPath = "/api/user/recUserLike/myLikeList";
    public static final String rechargeFirstPath = "/user/recharge/first";
    public static final String rechargeMenuPath = "/user/account/rechargeMenu";
    public static final String rechargePath = "/user/account/recharge";
    public static final String rechargePlatformPath = "/user/recharge/platform";
    public static final String rechargePopupPath = "/user/recharge/popup";
    public static final String recommendPath = "/user/recommend/list";
    public static final String redPacketCreatePath = "/room/redPacket/create";
    public static final String redPacketDetailPath = "/room/redPacket/detail";
    public static final String redPacketGetPath = "/room/redPacket/get";
    public static final String redPacketListPath = "/room/redPacket/list";
    public static final String reportSubmitPath = "/report/report/report";
    public static final String reportTypePath = "/report/report/type";
    public static final String roomAdminDownWheatPath = "/room/room/adminDownWheat";
    public static final String roomAnchorFocusListPath = "/room/room/anchorFocusList";
    public static final String roomApplyPrivateWheatPath = "/room/room/applyPrivateWheat";
    public static final String roomAuditApplyPath = "/room/room/auditApply";
    public static final String roomBanReasonPath = "/room/room/banReason";
    public static final String roomBatchDeliverPath = "/room/room/batchDeliver";
    public static final String roomCancelOneOnOneInvitePath = "/room/room/cancelOneOnOneInvite";
    public static final String roomCancelPrivateInvitePath = "/room/room/cancelPrivateInvite";
    public static final String roomChatRoomUserPath = "/room/room/chatRoomUser";
    public static final String roomCountTopClickPath = "/room/room/countTopClick";
    public static final String roomDownWheatReasonPath = "/room/room/downWheatReason";
    public static final String roomDowncastPath = "/room/room/downcast";
    public static final String roomEditAudioPath = "/room/room/editAudio";
    public static final String roomGetSettingPath = "/room/room/getSetting";
    public static final String roomGiftListPath = "/room/gift/list";
    public static final String roomGiftRankPath = "/room/room/giftRank";
    public static final String roomHasGiftPath = "/room/room/hasGift";
    public static final String roomHasPrivatePath = "/room/room/hasPrivate";
    public static final String roomInRoomPath = "/room/room/inRoom";
    public static final String roomInviteListPath = "/room/room/inviteList";
    public static final String roomInviteWheatPath = "/room/room/inviteWheat";
    public static final String roomKickPath = "/room/room/kick";
    public static final String roomListV1Path = "/room/roomV1/list";
    public static final String roomLiveResultPath = "/room/room/liveResult";
    public static final String roomManagerListPath = "/room/room/managerList";
    public static final String roomManagerSetPath = "/room/room/managerSet";
    public static final String roomMutePath = "/room/room/mute";
    public static final String roomOneOnOneConfirmPath = "/room/room/oneOnOneConfirm";
    public static final String roomOneOnOneWheatPath = "/room/room/oneOnOneWheat";
    public static final String roomOneWheatListPath = "/room/room/oneWheatList";
    public static final String roomPkListPath = "/room/room/pkList";
    public static final String roomPrivateInviteConfirmPath = "/room/room/privateInviteConfirm";
    public static final String roomPrivateWheatListPath = "/room/room/privateWheatList";
    public static final String roomRealTimeIncomePath = "/room/room/realTimeIncome";
    public static final String roomRejectOneOnOneApplyPath = "/room/room/rejectOneOnOneApply";
    public static final String roomSendGiftPath = "/room/gift/send";
    public static final String roomSetSettingPath = "/room/room/setSetting";
    public static final String roomShareCountPath = "/room/room/shareCount";
    public static final String roomV1AllowEnterAltPath = "/room/roomV1/allowEnter";
    public static final String roomV1AuthPath = "/room/roomV1/auth";
    public static final String roomV1DownWheatPath = "/room/roomV1/downWheat";
    public static final String roomV1DowncastPath = "/room/roomV1/downcast";
    public static final String roomV1InviteConfirmPath = "/room/roomV1/inviteConfirm";
    public static final String roomV1OutCountPath = "/room/roomV1/outCount";
    /**
     * roomV1RecommendsAltPath, roomV1RecommendsPath and ROOM_RECOMMENDS_PATH hold one value.
     */
    public static final String roomV1RecommendsAltPath = "/room/roomV1/recommends";
    public static final String roomV1RecommendsPath = "/room/roomV1/recommends";
    public static final String roomV1UpperWheatPath = "/room/roomV1/upperWheat";
    public static final String roomV1WheatUserPath = "/room/roomV1/wheatUser";
    public static final String roomWishEndPath = "/room/wish/end";
    public static final String roomWishIndexPath = "/room/wish/index";
    public static final String sessionConfigPath = "/chat/session/config";
    public static final String shareIndexPath = "/common/share/index";
    public static final String shareLivePath = "/common/share/live";
    /**
     * sharePostPath holds the same value as DYNAMIC_SHARE.
     */
    public static final String sharePostPath = "/post/post/share";
    public static final String shareRewardPath = "/common/share/reward";
    public static final String shareRoomPath = "/common/share/room";
    public static final String shareVideoPath = "/common/share/video";
    public static final String signConfigPath = "/user/sign/config";
    public static final String signDoPath = "/user/sign/do";
    public static final String signPath = "/user/sign/index";
    public static final String signRecordListPath = "/user/sign/recordList";
    public static final String smsAuthPath = "/user/auth/sms";
    public static final String smsLoginPath = "/user/auth/smsLogin";
    public static final String smsSendPath = "/common/sms/send";
    public static final String stickerEditPath = "/chat/sticker/edit";
    public static final String stickerListPath = "/chat/sticker/list";
    public static final String systemRefuseTimePath = "/api/user/system/refuseTime";
    public static final String tagListPath = "/user/tag/list";
    public static final String tagPopupPath = "/user/tag/popup";
    public static final String tagSelectPath = "/user/tag/select";
    public static final String tagSetPath = "/user/tag/set";
    public static final String taskListPath = "/user/task/list";
    public static final String taskReceivePath = "/user/task/receive";
    public static final String teamAuditsPath = "/chat/team/audits";
    public static final String teamBatchDeliverPath = "/chat/team/batchDeliver";
    /**
     * teamEdit and teamEditPath hold the same path.
     */
    public static final String teamEdit = "/chat/team/edit";
    public static final String teamEditPath = "/chat/team/edit";
    public static final String teamInfoPath = "/chat/team/info";
    public static final String teamJoinPath = "/chat/team/join";
    public static final String teamMembersPath = "/chat/team/members";
    public static final String teamQuitPath = "/chat/team/quit";
    public static final String teamRemovePath = "/chat/team/remove";
    public static final String teamSetLivePath = "/chat/team/setLive";
    public static final String teamSetSilentPath = "/chat/team/setSilent";
    public static final String teamTeamsPath = "/chat/team/teams";
    public static final String teamToAuditPath = "/chat/team/toAudit";
    public static final String toWithdrawPath = "/user/account/toWithdraw";
    public static final String topCharmPath = "/top/top/charm";
    public static final String topPkPath = "/top/top/pk";
    public static final String topRealPath = "/top/top/hour";
    public static final String topRichPath = "/top/top/rich";
    public static final String topicDetailPath = "/post/topic/detail";
    public static final String topicListPath = "/post/topic/list";
    public static final String upgradePath = "/common/version/upgrade";
    public static final String userAddSloganPath = "/user/user/addSlogan";
    public static final String userBackLookListPath = "/room/lookBack/list";
    public static final String userCheckPath = "/user/user/check";
    public static final String userFollowPath = "/user/user/follow";
    public static final String userFriendSetAliasPath = "/user/user/friendSetAlias";
    public static final String userFriendSetTopPath = "/user/user/friendSetTop";
    public static final String userHideScreenPath = "/user/user/hideScreen";
    public static final String userIndexPath = "/user/user/index";
    public static final String userInfo = "/user/user/info";
    public static final String userInfoPath = "/user/user/info";
    public static final String userLevelIndexPath = "/user/user/levelIndex";
    public static final String userLevelSetFlagPath = "/user/user/levelSetFlag";
    /**
     * Every userMatch path here begins with /api/user/userMatch. Several of them repeat the
     * upper-case constants near the top of this list.
     */
    public static final String userMatchAllInvitePath = "/api/user/userMatch/allInvite";
    public static final String userMatchAlwaysNoTipsPath = "/api/user/userMatch/alwaysNoTips";
    public static final String userMatchBanShowTipsPath = "/api/user/userMatch/banShowTips";
    public static final String userMatchInvitePath = "/api/user/userMatch/invite";
    public static final String userMatchInviteRecordPath = "/api/user/userMatch/inviteRecord";
    public static final String userMatchOnlineUsersPath = "/api/user/userMatch/onlineUsers";
    public static final String userMatchQueryListPath = "/api/user/userMatch/queryList";
    public static final String userMatchReceivePath = "/api/user/userMatch/receive";
    public static final String userMatchSinglePath = "/api/user/userMatch/single";
    public static final String userMatchStopPath = "/api/user/userMatch/stop";
    public static final String userMatchUserPath = "/api/user/userMatch/user";
    public static final String userRejectMatchPath = "/api/user/userMatch/reject";
    public static final String userSearchPath = "/user/user/search";
    public static final String userSecretEditPath = "/user/user/secretEdit";
    public static final String userSetBlacklistPath = "/user/user/setBlacklist";
    public static final String userSloganListPath = "/user/user/sloganList";
    public static final String userToSwitchPath = "/user/user/toSwitch";
    public static final String videoListV1Path = "/video/video/listV1";
    public static final String videoSearchPath = "/video/video/search";
    public static final String videoSignPath = "/video/video/sign";
    public static final String voiceDownWheatPath = "/room/voice/downWheat";
    public static final String voiceThemePath = "/room/voice/theme";
    public static final String voiceUpperWheatPath = "/room/voice/upperWheat";
    public static final String voiceWheatStatusPath = "/room/voice/wheatStatus";
    public static final String voiceWheatVoiceUserPath = "/room/voice/wheatVoiceUser";
    public static final String voteSubmitPath = "/post/vote/submit";
    /**
     * wheatListPath holds the same value as WHEAT_LIST_PATH.
     */
    public static final String wheatListPath = "/room/room/wheatList";
    public static final String wxLoginPath = "/user/auth/wxLogin";

    static {
        // Static initializers run in textual order, so every constant above is set when this first
        // applyHost runs. explicitImUrl is still null, so the IM prefix comes from its property or
        // the default.
        applyHost(System.getProperty(HOST_PROPERTY, DEFAULT_HOST));
    }

    /** Picks the environment (meta-data http_mode); the host stays the configured one. */
    public static void switchEnvironment(int mode) {
        // Stored for callers only. applyHost never reads httpMode, so the mode changes no URL.
        httpMode = mode;
        // Falls back to the current host when the property is unset, so the host changes only if
        // the property was changed since. Every derived URL and the IM prefix are still rebuilt.
        applyHost(System.getProperty(HOST_PROPERTY, host));
    }

    /** Points every base URL at {@code newHost}, e.g. "http://127.0.0.1:18080". */
    public static void setHost(String newHost) {
        // Written before applyHost, so a later switchEnvironment rereads this host.
        // System.setProperty throws NullPointerException for a null value, before any field
        // changes.
        System.setProperty(HOST_PROPERTY, newHost);
        applyHost(newHost);
    }

    public static String getHost() {
        return host;
    }

    /** True when {@code url} is on the configured host, i.e. one of the app's own pages. */
    public static boolean isAppUrl(String url) {
        // Compares only host names, ignoring case. Scheme, port and path do not matter. A null
        // url, or one in which Uri.parse finds no host (such as a relative path), returns false.
        String urlHost = url == null ? null : Uri.parse(url).getHost();
        return urlHost != null && urlHost.equalsIgnoreCase(Uri.parse(host).getHost());
    }

    /** Sets the IM websocket prefix; the access token is appended to it. */
    public static void setImSocketUrl(String url) {
        // Kept apart from imSocketUrl so that later applyHost calls, from setHost or
        // switchEnvironment, keep this URL instead of resetting it. Passing null clears the
        // override and leaves imSocketUrl null until the next applyHost.
        explicitImUrl = url;
        imSocketUrl = url;
    }

    /**
     * Synchronized on the class, so concurrent calls apply their hosts one at a time.
     */
    private static synchronized void applyHost(String newHost) {
        // A null or empty host falls back to DEFAULT_HOST.
        String h = newHost == null || newHost.isEmpty() ? DEFAULT_HOST : newHost;
        // Trailing slashes are removed so that each joined path gets exactly one: a host ending in
        // // loses both slashes.
        while (h.endsWith("/")) {
            h = h.substring(0, h.length() - 1);
        }
        // The same trimmed string goes to host and to the seven base fields after it.
        host = h;
        apiBaseUrl = h;
        baseUrl = h;
        BASE_URL = h;
        API_BASE_URL = h;
        DATE_BASE_URL = h;
        URL_PREFIX = h;
        anchorBaseUrl = h;
        // The four H5 base fields below share this one string.
        String h5 = h + H5_PATH;
        inviteBaseUrl = h5;
        H5_BASE_URL = h5;
        LIVE_H5_BASE_URL = h5;
        downloadBaseUrl = h5;
        // Precedence: the setImSocketUrl value first, then the IM system property, then
        // DEFAULT_IM_URL. The host plays no part.
        String im = explicitImUrl != null ? explicitImUrl : System.getProperty(IM_URL_PROPERTY);
        imSocketUrl = im != null ? im : DEFAULT_IM_URL;
        // Every page URL below is rebuilt from h5 on each call, so none keeps a previous host.
        AGENT_URL = h5 + "/#/agent";
        ANCHOR_FEEDBACK_URL = h5 + "/#/anchorFeedback";
        RECHARGE_ACTIVITY_URL = h5 + "/#/rechargeActivity";
        SHARE_DYNAMIC_URL = h5 + "/#/sharePost?post_id=";
        TASK_CENTER_URL = h5 + "/#/taskCenter";
        USER_FEEDBACK_URL = h5 + "/#/userFeedback";
        breakRuleDealUrl = h5 + "/#/breakRuleDeal";
        chargeDayUrl = h5 + "/#/chargeDay";
        contentCheckRuleUrl = h5 + "/#/contentCheckRule";
        contentPublishRuleUrl = h5 + "/#/contentPublishRule";
        coverStandardUrl = h5 + "/#/coverStandard";
        downloadPrefixUrl = h5 + "/#/download?";
        fixDowUrl = h5 + "/#/fixDow";
        intimateRuleUrl = h5 + "/#/intimateRule";
        privacyPolicyUrl = h5 + "/#/privacyPolicy";
        summonShareUrl = h5 + "/#/summonShare";
        taskUrl = h5 + "/#/task";
        teamworkShareUrl = h5 + "/#/shareTeam?team_id=";
        userAgreementUrl = h5 + "/#/userAgreement";
        videoChatroomUrl = h5 + "/#/shareRoom?room_id=";
        withdrawUrl = h5 + "/#/withdraw";
    }

    private static String join(String base, String path) {
        // A null path returns the base alone, so apiUrl(null) returns apiBaseUrl.
        if (path == null) {
            return base;
        }
        // Absolute http or https URLs are returned unchanged, so a full URL can be passed to
        // apiUrl as is.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A slash is added only when the path lacks one, so user/user/info and /user/user/info
        // both give host/user/user/info. Case and query text are left as given.
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    public static String apiUrl(String path) {
        // Reads apiBaseUrl at call time, so URLs built after setHost use the new host.
        return join(apiBaseUrl, path);
    }

    public static String getApiUrl(String path) {
        // getApiUrl, buildUrl and buildBaseUrl all forward to apiUrl and give identical results.
        return apiUrl(path);
    }

    public static String buildUrl(String path) {
        return apiUrl(path);
    }

    public static String buildBaseUrl(String path) {
        return apiUrl(path);
    }

    public static String anchorUrl(String path) {
        // applyHost gives anchorBaseUrl the same host as apiBaseUrl, so this returns what apiUrl
        // does unless a caller reassigns that field.
        return join(anchorBaseUrl, path);
    }
}
