/*
 * Static helpers that send the user into live rooms, call screens, login and banner targets.
 * Live-room entry runs through buildLiveRoomIntent, which checks the cached user and picks the
 * target screen and list tab from the room type. It then copies the server response into intent
 * extras and a bundle and fills the shared LiveManager profile before returning the intent; the
 * start methods launch it only when it is non-null. Calls build a bundle from a pushed JSON
 * payload or a CreateCallBean and hand it to CallActivity.start. Each builder parses
 * UserSession.getAgoraUid() with Long.parseLong, so that value must be set to a numeric string
 * before any builder runs.
 */
package com.calvevik.date.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.base.BaseApplication;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.login.LoginSelectActivity;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.LiveRoomListActivity;
import com.calvevik.date.main.live.PrivateRoomLiveActivity;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.VideoCallActivity;
import com.calvevik.date.main.message.VoiceCallActivity;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.SpeedMatchMsg;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.VideoVoiceAnswerDialogFragment;
import com.vellarex.live.LiveManager;

public class ActivityNavigator {
    /**
     * Starts the activity with no intent flags; startActivityNewTask below is the variant that
     * also starts a new, cleared task.
     */
    public static void startActivity(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    /**
     * 进入相应直播间
     *
     * @param context            启动该跳转的 Context
     * @param responseData       回复请求的直播间数据
     * @param liveType           直播间类型
     * @param inviteToLive       主播是否邀请进入直播间
     * @param lastOpenPersonalId 之前开启的属于我的房间 ID
     * @param isRoomOwner        当前用户是否是房间所有者
     */
    public static void startLiveRoom(Context context,
                                     CommRespData<IsEnterLiveBean> responseData,
                                     int liveType,
                                     boolean inviteToLive,
                                     int lastOpenPersonalId,
                                     boolean isRoomOwner,
                                     boolean fromBlindDateFalse) {
        // Fills the gift-related extras with fixed values: jump_type 0, a gift name of a single
        // space and an empty red-packet name.
        Intent intent = buildLiveRoomIntent(context, responseData, liveType,
                inviteToLive, lastOpenPersonalId, isRoomOwner,
                fromBlindDateFalse,
                0,
                " ", "");
        // A null intent means either no cached user, in which case a refresh was requested, or a
        // private room this user may not enter, in which case a toast was shown; nothing is
        // launched either way.
        if (intent == null) {
            return;
        }
        // The invitation is recorded only after an intent was built, so a refused entry never
        // registers it. The raw aid string is passed here, while the intent carries it parsed to
        // an int.
        LiveFloatingManager.getInstance().hasInvitation(responseData.mData.getInfo().getAid());
        context.startActivity(intent);
    }

    /**
     * Behaves the same as startLiveRoom, but forwards the caller's jump type, gift name and
     * red-packet name instead of the defaults.
     */
    public static void startLiveRoomWithGift(Context context,
                                             CommRespData<IsEnterLiveBean> responseData,
                                             int liveType,
                                             boolean inviteToLive,
                                             int lastOpenPersonalId,
                                             boolean isRoomOwner,
                                             boolean fromBlindDateFalse,
                                             int sendGift, String giftName,
                                             String redPacketName) {
        Intent intent = buildLiveRoomIntent(context, responseData, liveType,
                inviteToLive, lastOpenPersonalId, isRoomOwner,
                fromBlindDateFalse,
                sendGift,
                giftName, redPacketName);
        if (intent == null) {
            return;
        }
        LiveFloatingManager.getInstance().hasInvitation(responseData.mData.getInfo().getAid());
        context.startActivity(intent);
    }

    /**
     * Returns null when no user is cached, after asking for a refresh, or when a private room
     * refuses entry. Otherwise it has side effects even if the caller never starts the intent: it
     * overwrites the session's uid and the LiveManager profile.
     */
    public static Intent buildLiveRoomIntent(Context context,
                                             CommRespData<IsEnterLiveBean> responseData,
                                             int liveType,
                                             boolean inviteToLive,
                                             int lastOpenPersonalId,
                                             boolean isRoomOwner,
                                             boolean fromBlindDateFalse,
                                             int sendGift,
                                             String giftName,
                                             String redPacketName) {
        // The user is needed again for the profile's sex and name, so building stops here when the
        // session holds none.
        final UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            // The request is dropped, not queued; the caller gets null and must try again once the
            // refresh has completed.
            UserSession.getInstance().refreshUserInfo(false, true);
            return null;
        }
        Intent intent;
        int liveTab;
        // Maps the type to a screen and a tab: 5 goes to the list on tab 5, 3 to the list on tab
        // 2, 4 to the private room on tab 2, and anything else to the list on tab 1. This matches
        // mapLiveTab.
        if (liveType == 5) {
            intent = new Intent(context, LiveRoomListActivity.class);
            liveTab = 5;
        } else if (liveType == 3) {
            intent = new Intent(context, LiveRoomListActivity.class);
            liveTab = 2;
        } else if (liveType == 4) {
            // A private room (type 4) can be entered if any one holds: the blind-date flag is set,
            // the user owns the room, is_super equals "1", or private_audio_uid equals the current
            // account id. For example, a non-owner with is_super "0" and a different id gets the
            // toast and null.
            if (!fromBlindDateFalse && !isRoomOwner
                    && !TextUtils.equals(responseData.mData.getIs_super(), "1")
                    && !TextUtils.equals(responseData.mData.getInfo().getPrivate_audio_uid(), AppCore.getAccountId())) {
                ToastUtils.showToast((Object) context.getText(R.string.private_live_cannot_enter).toString());
                return null;
            }
            intent = new Intent(context, PrivateRoomLiveActivity.class);
            liveTab = 2;
        } else {
            intent = new Intent(context, LiveRoomListActivity.class);
            liveTab = 1;
        }
        intent.putExtra("is_anchor_enter_live", inviteToLive);
        intent.putExtra("last_personal_live_id", lastOpenPersonalId);
        intent.putExtra("jump_type", sendGift);
        intent.putExtra("red_packet_owner_name", redPacketName);
        intent.putExtra("gift_name", giftName);
        // chat_room_id and team_id are sent as strings by concatenating them with "". aid and the
        // two fees further down are parsed, falling back to 0 when the text is not a number.
        intent.putExtra("chat_room_id", "" + responseData.mData.getInfo().getChat_room_id());
        intent.putExtra("aid", IntParseUtils.parseIntOrDefault(responseData.mData.getInfo().getAid(), 0));
        intent.putExtra("id", responseData.mData.getInfo().getId());
        intent.putExtra("team_id",  "" + responseData.mData.getInfo().getTeam_id());
        // is_exclusive is true for every room type except 1; for example, type 3 gives true.
        intent.putExtra("is_exclusive", responseData.mData.getInfo().getType() != 1);
        intent.putExtra("free_blind_date", responseData.mData.isIs_first());
        intent.putExtra("is_super", responseData.mData.getIs_super());
        intent.putExtra("live_call_fee", IntParseUtils.parseIntOrDefault(responseData.mData.getInfo().getLive_call_fee(), 0));
        intent.putExtra("live_private_fee", IntParseUtils.parseIntOrDefault(responseData.mData.getInfo().getLive_private_fee(), 0));
        intent.putExtra("private_audio_uid", responseData.mData.getInfo().getPrivate_audio_uid());
        intent.putExtra("anchor_avatar", responseData.mData.getInfo().getAvatar());
        intent.putExtra("anchor_name", responseData.mData.getInfo().getUser_name());
        intent.putExtra("user_level", responseData.mData.getUser().getLevel());
        intent.putExtra("user_noble_id", responseData.mData.getUser().getNoble_id());
        intent.putExtra("user_noble_car_url", responseData.mData.getNoble_url());
        // is_guard is sent as a string, not as its original type.
        intent.putExtra("is_guard", responseData.mData.getUser().getIs_guard() + "");
        intent.putExtra("is_shadow", responseData.mData.getUser().getIs_shadow());
        intent.putExtra("allow_chat", responseData.mData.getAllow_chat());
        intent.putExtra("coin", responseData.mData.getCoin());
        intent.putExtra("comment_limit", responseData.mData.getComment_limit());
        intent.putExtra("is_manager", responseData.mData.isIs_manager());
        // Stores the room's user_unique_id as the session uid. The profile call below reads it
        // back through getAgoraUid, so this line must come first.
        UserSession.getInstance().setAgoraUid(responseData.mData.getInfo().getUser_unique_id());
        Bundle bundle = new Bundle();
        bundle.putString("rtc-token", responseData.mData.getInfo().getRtc_token());
        bundle.putString("channel_name", responseData.mData.getInfo().getChannel_name());
        bundle.putString("room-owner-user_id", responseData.mData.getInfo().getUid());
        // The PK keys are written only when PK info exists. When it does not, the receiver finds
        // room_is_pk false and the four PK keys absent.
        bundle.putBoolean("room_is_pk", (null != responseData.mData.getInfo().getPk_info()));
        if (null != responseData.mData.getInfo().getPk_info()) {
            bundle.putString("key_room_user_id", responseData.mData.getInfo().getPk_info().getOther_info().getUser_id());
            bundle.putLong("key_room_rtc_uid", responseData.mData.getInfo().getPk_info().getOther_info().getUnique_id());
            bundle.putLong("pk_start_time", responseData.mData.getInfo().getPk_info().getStart_time() );
            bundle.putInt("pk_state", responseData.mData.getInfo().getPk_info().getStatus());
        }
        bundle.putInt("live-tab", liveTab);
        bundle.putString("owner_rtc_id", responseData.mData.getInfo().getUnique_id());
        // The profile takes the sex, user id, uid, rtm token and name from the session, and the
        // rtc token from this room's response.
        LiveManager.getInstance().getSettings().getProfile().setSex(UserSession.getInstance().getUser().getSex());
        LiveManager.getInstance().getSettings().getProfile().setRtcToken(responseData.mData.getInfo().getRtc_token());
        LiveManager.getInstance().getSettings().getProfile().setUserId(UserSession.getInstance().getAccount());
        LiveManager.getInstance().getSettings().getProfile().setAgoraUid(Long.parseLong(UserSession.getInstance().getAgoraUid()));
        LiveManager.getInstance().getSettings().getProfile().setRtmToken(UserSession.getInstance().getAgoraRtmToken());
        LiveManager.getInstance().getSettings().getProfile().setUserName(UserSession.getInstance().getUser().getName());
        // putExtras merges the bundle into the existing extras. is-room-owner and create-room are
        // added after it, and create-room is always false on this path.
        intent.putExtras(bundle);
        intent.putExtra("is-room-owner", isRoomOwner);
        intent.putExtra("create-room", false);
        return intent;
    }

    /**
     * Convenience overload that passes false for the blind-date flag.
     */
    public static void startLiveRoom(Context context, CommRespData<IsEnterLiveBean> responseData, int liveType, boolean inviteToLive, int lastOpenPersonalId, boolean isRoomOwner) {
        startLiveRoom(context, responseData, liveType, inviteToLive, lastOpenPersonalId, isRoomOwner, false);
    }

    /**
     * Gift overload that passes false for the blind-date flag and an empty red-packet name.
     */
    public static void startLiveRoomWithGift(Context context, CommRespData<IsEnterLiveBean> responseData, int liveType, boolean inviteToLive, int lastOpenPersonalId, boolean isRoomOwner, int sendGift, String giftName) {
        startLiveRoomWithGift(context, responseData, liveType, inviteToLive, lastOpenPersonalId, isRoomOwner, false, sendGift, giftName, "");
    }

    /**
     * Same as the gift overload, except that it forwards the caller's red-packet name.
     */
    public static void startLiveRoomWithRedPacket(Context context, CommRespData<IsEnterLiveBean> responseData, int liveType, boolean inviteToLive, int lastOpenPersonalId, boolean isRoomOwner, int sendGift, String giftName, String redPacketName) {
        startLiveRoomWithGift(context, responseData, liveType, inviteToLive, lastOpenPersonalId, isRoomOwner, false, sendGift, giftName, redPacketName);
    }

    /**
     * 公用的进入直播间的方法，通用性较强，请注意条件,
     * 依赖于 CommRespData<IsEnterLiveBean>
     *
     * @param context      context
     * @param responseData CommRespData<IsEnterLiveBean>
     */
    public static void startLiveRoom(Context context,
                                     CommRespData<IsEnterLiveBean> responseData) {
        // Uses the room's own type as liveType, with no invitation, personal room id 0 and not
        // owner. A type-4 room therefore still goes through the private-room check.
        startLiveRoom(context, responseData, responseData.mData.getInfo().getType(),
                false, 0, false);
    }

    public static void startActivityNewTask(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        // CLEAR_TASK together with NEW_TASK empties the existing task, so the target becomes its
        // root and Back does not return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Logs out both AppCore and UserSession before showing any login UI. Outside debug mode it
     * starts quick login with quick login turned off; in debug mode it opens LoginSelectActivity,
     * which is the only use of context.
     */
    public static void startLoginFlow(Context context, AppCompatActivity activity, boolean isCancel) {
        AppCore.logout2();
        UserSession.getInstance().logout();
        if (!FeatureFlags.isDebugMode) {
            new QuickLoginHelper(activity, false, false, isCancel, false).startQuickLogin();
        } else {
            LoginSelectActivity.start(context, true);
        }
    }

    //quickLogin:是否显示直接登录
    public static void startLoginFlow(Context context, boolean quickLogin, boolean isCancel, AppCompatActivity activity) {
        AppCore.logout2();
        UserSession.getInstance().logout();
        // Unlike the overload above, this one ignores the debug flag and always goes through
        // QuickLoginHelper.
        new QuickLoginHelper(activity, false, false, isCancel, quickLogin).startQuickLogin();
    }

    /**
     * 处理服务器推送的通话邀请，打开通话界面
     *
     * @param resultData
     */
    public static void startCallFromPush(JSONObject resultData, Context context) {
        if (resultData == null) {
            return;
        }
        String chatType = resultData.getString("chat_type");
        Intent intent = new Intent();
        // The bundle is built with isRoomOwner false, because this user is receiving the invite.
        intent.putExtras(buildCallBundle(resultData, false));

        if (!(context instanceof FragmentActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        CallActivity.start(context, intent.getExtras());
    }

    /**
     * 处理视频语音的邀请
     *
     * @param resultData 业务邀请参数
     */
    public static void handleVideoCallInvite(JSONObject resultData, Context context) {
        // Drops the invite while VideoCallManager reports a call in progress.
        if (VideoCallManager.getInstance().isCalling()) {
            Logger.info("onIMVideoCallInvite  ==>在直播间内,外面不做处理");
            return;
        }
        // With no cached user the invite is dropped and only a refresh is requested.
        if (UserSession.getInstance().getUser() == null) {
            UserSession.getInstance().refreshUser(false);
            return;
        }
        // The payload's unique_id is used only when the session has no uid yet, because
        // buildCallBundle later parses that uid.
        if (TextUtils.isEmpty(UserSession.getInstance().getAgoraUid())
                && resultData.containsKey("unique_id")) {
            UserSession.getInstance().setAgoraUid(resultData.getString("unique_id"));
        }
        // scene defaults to 0 when the payload has no scene key.
        int scene = 0;
        if (resultData.containsKey("scene")) {
            scene = resultData.getInteger("scene");
        }
        // Scene 5 is logged and ignored, scene 4 takes the speed-match dialog path, and every
        // other scene opens the call screen.
        if (scene == 5) {
            Logger.info("速配拨打邀请消息 不处理==========>");
        } else if (scene == 4) {
            // When the speed-match setting is off, the invite is dropped.
            if (!AppSettings.getInstance().isSpeedMatchEnabled()) {
                Logger.info("弹窗开关关闭==========>");
                return;
            }
            Activity currentActivity =
                    com.calvevik.base.ActivityStack.getInstance().getTopActivity();

            // A dialog needs a FragmentActivity on top. If that activity is already a voice, video
            // or call screen, the invite is only logged.
            if (currentActivity instanceof FragmentActivity) {
                if (currentActivity instanceof VoiceCallActivity
                        || currentActivity instanceof VideoCallActivity
                        || currentActivity instanceof CallActivity) {
                    Logger.info("当前用户正在通话中===============>");
                } else {
                    FragmentActivity activity = (FragmentActivity) currentActivity;
                    SpeedMatchMsg msg = new SpeedMatchMsg();
                    //免费秒数
                    msg.feeTime = resultData.getInteger("free_second");
                    //金币设置
                    JSONObject chatConfig = resultData.getJSONObject("chat_config");
                    if (chatConfig != null) {
                        msg.coin = chatConfig.getInteger("chat_follow");
                        msg.maleUserCoin = chatConfig.getInteger("man_money_balance");
                    }
                    msg.cid = resultData.getString("cid");
                    // firstStatus is always 1 here, and payload keeps the whole invite as a JSON
                    // string.
                    msg.firstStatus = 1;
                    msg.payload = resultData.toJSONString();
                    if (resultData.containsKey("otherUser")) {
                        JSONObject otherUser = resultData.getJSONObject("otherUser");
                        msg.user_id = otherUser.getString("user_id");
                        msg.avatar = otherUser.getString("avatar");
                        msg.sex = otherUser.getInteger("sex");
                        msg.age = otherUser.getInteger("age");
                        msg.nick_name = otherUser.getString("name");
                        if (otherUser.containsKey("ex")) {
                            JSONObject exInfo = otherUser.getJSONObject("ex");
                            if (exInfo.containsKey("is_real_auth")) {
                                // userAuth becomes true only when is_real_auth equals 1; a missing
                                // key leaves it unchanged.
                                msg.userAuth = exInfo.getInteger("is_real_auth") == 1;
                            }
                        }
                    }
                    // chat_type "1" gives mediaType 1; any other value, including a missing one,
                    // gives 2.
                    if (TextUtils.equals("1", resultData.getString("chat_type"))) {
                        msg.mediaType = 1;
                    } else {
                        msg.mediaType = 2;
                    }
                    // The dialog is shown only when the global isSwitchMatchPop flag is false. It
                    // cannot be dismissed by Back or an outside tap.
                    if (!GlobalConfigManager.getInstance().isSwitchMatchPop()) {
                        VideoVoiceAnswerDialogFragment dialogFragment =
                                VideoVoiceAnswerDialogFragment.newInstance(msg);
                        dialogFragment.setCancelable(false);
                        dialogFragment.showSafely(activity.getSupportFragmentManager(),
                                "VideoVoiceAnswerDialogFragment");
                    }
                }
            } else {
                Logger.info("current activity  =" + currentActivity);
            }
        } else {
            // Ordinary invites are dropped while the app is in the background.
            if (BaseApplication.isInBackground) {
                Logger.info("onIMVideoCallInvite  app 在后台运行==>");
                return;
            }
            Activity currentActivity =
                    com.calvevik.base.ActivityStack.getInstance().getTopActivity();
            // If a call screen is on top, the invite is ignored. Any other top activity, including
            // one that is not a FragmentActivity, leads on to the call screen.
            if (currentActivity instanceof FragmentActivity) {
                if (currentActivity instanceof VoiceCallActivity
                        || currentActivity instanceof VideoCallActivity
                        || currentActivity instanceof CallActivity) {
                    Logger.info("onIMVideoCallInvite  当前已在通话拨打界面 =======>");
                    return;
                }
            }
            startCallFromPush(resultData, context);
        }
    }

    /**
     * An empty link does nothing. For app links the VIP and recharge checks are independent, so
     * both pages may open. Web links open the WebView with share settings, and only web links
     * record the click event.
     */
    public static void openBannerLink(Context context, BlindDateBannerBean.ListBean bannerBean) {
        if (TextUtils.isEmpty(bannerBean.getLink())) {
            return;
        }
        Logger.debug(bannerBean.getLink());
        String bannerLink = bannerBean.getLink();
        if (bannerBean.isAppLink()) {
            if (bannerBean.isVipPage()) {
                CommActivity.startVip(context);
            }
            if (bannerBean.isRechargePage()) {
                CommActivity.startConsumer(context);
            }
            return;
        }
        WebViewActivity.startWebViewWithShare(context, bannerLink, bannerBean.getName(),
                bannerBean.getWx_title(),
                bannerBean.getWx_content(),
                bannerBean.getWx_icon(),
                bannerBean.getWeixin(),
                bannerBean.getPoint(),
                bannerBean.getPoint_wechat(),
                bannerBean.getPoint_timeline(),
                bannerBean.getId());
        AnalyticsUtils.trackEvent(MobEventIds.BANNER_CLICK_EVENT);
    }

    /**
     * Fills call extras from a pushed payload. scene defaults to 0, and call_type is written only
     * when chat_type is present, parsed as an int. room-owner-user_id and key_room_user_id both
     * take the payload's uid. call_money is written only when chat_config exists. It also sets the
     * profile's uid and rtm token, but not its rtc token.
     */
    public static Bundle buildCallBundle(JSONObject resultData, boolean isRoomOwner) {
        int scene = 0;
        if (resultData.containsKey("scene")) {
            scene = resultData.getInteger("scene");
        }
        Bundle bundle = new Bundle();
        if (resultData.containsKey("chat_type")) {
            bundle.putInt("call_type", Integer.parseInt(resultData.getString("chat_type")));
        }
        bundle.putInt("scene", scene);
        bundle.putInt("id", resultData.getInteger("cid"));
        bundle.putString("chat_room_id", String.valueOf(resultData.getInteger("chat_room_id")));
        bundle.putBoolean("is-room-owner", isRoomOwner);
        bundle.putBoolean("create-room", false);
        bundle.putString("channel_name", resultData.getString("channel_name"));
        bundle.putString("rtc-token", resultData.getString("rtc_token"));
        bundle.putString("room-owner-user_id", resultData.getString("uid"));
        bundle.putString("key_room_user_id", resultData.getString("uid"));
        bundle.putString("owner_rtc_id", String.valueOf(resultData.getInteger("user_unique_id")));
        bundle.putString("anchor_avatar", resultData.getString("avatar"));
        bundle.putString("anchor_name", resultData.getString("user_name"));
        bundle.putInt("IS_FREE", resultData.getInteger("is_free"));
        bundle.putInt("FREE_SECOND", resultData.getInteger("free_second"));
        bundle.putInt("CREDIT_LOW", resultData.getInteger("credit_low"));
        if (resultData.getJSONObject("chat_config") != null) {
            bundle.putString("call_money", String.valueOf(resultData.getJSONObject("chat_config").getInteger("chat_follow")));
        }
        LiveManager.getInstance().getSettings().getProfile().setAgoraUid(Long.parseLong(UserSession.getInstance().getAgoraUid()));
        LiveManager.getInstance().getSettings().getProfile().setRtmToken(UserSession.getInstance().getAgoraRtmToken());
        return bundle;
    }

    /**
     * Starts the call with isRoomOwner true, because here this user creates the call.
     */
    public static void startCallWithBean(CreateCallBean data, Context context) {
        Intent intent = new Intent();
        intent.putExtras(buildCallBundleFromBean(data, true));
        CallActivity.start(context, intent.getExtras());
    }

    /**
     * Unlike the payload builder, this uses the current account as room owner and the other user's
     * id as key_room_user_id. It also sets the profile's rtc token and user id.
     */
    public static Bundle buildCallBundleFromBean(CreateCallBean data, boolean isRoomOwner) {
        Bundle bundle = new Bundle();
        bundle.putInt("call_type", Integer.parseInt(data.getChat_type()));
        bundle.putInt("id", data.getCid());
        bundle.putInt("IS_FREE", data.getIs_free());
        bundle.putInt("FREE_SECOND", data.getFree_second());
        bundle.putInt("CREDIT_LOW", data.getCredit_low());
        bundle.putBoolean("is-room-owner", isRoomOwner);
        bundle.putString("chat_room_id", String.valueOf(data.getChat_room_id()));
        bundle.putString("rtc-token", data.getRtc_token());
        bundle.putString("channel_name", data.getChannel_name());
        bundle.putString("room-owner-user_id", UserSession.getInstance().getAccount());
        bundle.putString("key_room_user_id", data.getOtherUser().getUser_id());
        bundle.putString("owner_rtc_id", String.valueOf(data.getUser_unique_id()));
        bundle.putString("anchor_avatar", data.getOtherUser().getAvatar());
        bundle.putString("anchor_name", data.getOtherUser().getName());
        LiveManager.getInstance().getSettings().getProfile().setRtcToken(data.getRtc_token());
        LiveManager.getInstance().getSettings().getProfile().setUserId(UserSession.getInstance().getAccount());
        LiveManager.getInstance().getSettings().getProfile().setRtmToken(UserSession.getInstance().getAgoraRtmToken());
        LiveManager.getInstance().getSettings().getProfile().setAgoraUid(Long.parseLong(UserSession.getInstance().getAgoraUid()));
        return bundle;
    }

    /**
     * 服务器的直播间类型转换成直播二级列表的Tab类型
     *
     * @param liveType 直播间类型
     * @return 列表 Tab 类型
     */
    public static int mapLiveTab(int liveType) {
        // Applies the same type-to-tab mapping as buildLiveRoomIntent: for example, 5 gives 5, 4
        // gives 2 and 7 gives 1.
        int liveTab;
        if (liveType == 5) {
            liveTab = 5;
        } else if (liveType == 3 || liveType == 4) {
            liveTab = 2;
        } else {
            liveTab = 1;
        }
        return liveTab;
    }
}
