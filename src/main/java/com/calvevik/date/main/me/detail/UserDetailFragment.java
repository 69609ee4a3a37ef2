/*
 * Shows a user's profile page: a header photo carousel with a thumbnail strip, name and level
 * badges, certification and voice-signature widgets, and a pager holding an info tab and a
 * dynamics tab. initData creates the adapters, obtains the activity-scoped UserDetailsViewModel
 * and asks it to fetch the user; every emission of its user LiveData runs bindUserInfo, which sets
 * up either the viewer's own profile (edit controls, photo upload) or someone else's (follow,
 * like, chat, call, blacklist, report and, for an is_super session user, ban menus). Follow, like,
 * blacklist and ban state are kept in int fields that the menus and bottom bar read, and
 * LiveDataHub and UserSession broadcasts also update them. Picked images go through STS
 * credentials, an OSS upload and a profile update, while picked videos go through a signature
 * cached per day and a Tencent publish.
 */
package com.calvevik.date.main.me.detail;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.FileProviderUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.glide.GlideConfig;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.CustomPickerDialog;
import com.calvevik.date.dialog.DisableTypeDialog;
import com.calvevik.date.dialog.UnblockUserDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.CommFragmentAdapter;
import com.calvevik.date.main.adapter.UserAlbumSmallAdapter;
import com.calvevik.date.main.adapter.UserAvatarAdapter;
import com.calvevik.date.main.bean.DisableReasonBean;
import com.calvevik.date.main.bean.DisableResultBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.OpenLiveBean;
import com.calvevik.date.main.dynamic.event.DynamicEvent;
import com.calvevik.date.main.home.adapter.TabTitleAdapter;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.http.user.request.ProfileRequest;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.PersonalDynamicsFragment;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.date.main.me.picker.dialog.DisableReasonPicker;
import com.calvevik.date.main.me.preview.PicVideoPreviewActivity;
import com.calvevik.date.main.me.realIdentity.RealIdentityActivity;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.main.message.adapter.ImageTextIndicatorAdapter;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.main.message.dialog.SetRemarksNameDialogFragment;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.params.MsgEventInfo;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.message.dialog.VoiceVideoChatDialogFragment;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.MenuItemData;
import com.calvevik.date.model.SessionConfig;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.DateUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.PictureStyles;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.NoAnimationViewPager;
import com.calvevik.date.view.UserInfoBannerRecyclerView;
import com.calvevik.date.view.adapter.CommonNavigator;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.calvevik.date.view.dialog.PromptDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.calvevik.date.view.popup.PopMenu;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublish;
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef;
import com.vellarex.audio.player.PlayerCallback;
import com.vellarex.audio.player.controller.AudioPlayer;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.jaaksi.pickerview.picker.TimePicker;
import org.jaaksi.pickerview.widget.PickerView;

/**
 * Besides showing the profile, the class is the Tencent publish listener for video uploads
 * (onPublishProgress, onPublishComplete) and the date listener for the ban-until picker built in
 * showDatePicker.
 */
@Deprecated
public class UserDetailFragment extends BaseDataFragment implements TXUGCPublishTypeDef.ITXVideoPublishListener, TimePicker.OnTimeSelectListener {

    /**
     * Relation codes that bindUserInfo stores in relationType and onLikeClicked reads: STRANGER
     * when a male viewer sees a female, FEMALE when a female viewer sees a male, SAME_SEX for the
     * same sex and also whenever the session user is missing or either account is special or
     * super.
     */
    private static final int RELATION_STRANGER = 1;
    private static final int RELATION_FEMALE = 2;
    private static final int RELATION_SAME_SEX = 3;

    /**
     * Taken from the activity's ViewModel store, so it is shared with anything else in the same
     * activity; its user LiveData is the single source that bindUserInfo renders.
     */
    private UserDetailsViewModel viewModel;

    private String userId;

    private TextView ageText;
    private ImageView sexIcon;
    private TextView nicknameText;
    private TextView locationText;

    private ImageView followedIcon;

    private MagicIndicator tabIndicator;
    private NoAnimationViewPager contentPager;

    private RelativeLayout userLevelLayout;
    private TextView userLevelText;
    private TextView heightText;
    private RelativeLayout anchorLevelLayout;
    private TextView anchorLevelText;

    private UserInfoBannerRecyclerView bannerRecycler;

    private ImageView officialIcon;
    private ImageView matchMakerIcon;
    private ImageView realPersonLabelIcon;

    private TextView certificationText;
    private TextView loveStatusText;

    /**
     * Caches the status-bar font state so that ImmersionBar is re-initialised only when the app
     * bar crosses the fully collapsed point, not on every offset callback.
     */
    private boolean statusBarDark;
    /**
     * Reset from the server's like flag on every bind; requestLike sets it on the first successful
     * like so the analytics event and markLiked run once per screen.
     */
    private boolean hasLikeNotified;

    /**
     * True when the viewed user's is_super is "1"; such users skip the paid session-config request
     * in showChatDialog and get the free-call dialog.
     */
    private boolean isSuper;
    /**
     * Only checkBanState (once, on the first bind) and a successful requestDisableUser change it;
     * onTopBarRightIconClick adds the ban item for 1, the unblock item for 2 and neither for 0.
     */
    private int banState = 0;//0:初始状态，1：可封禁 2：可解封

    private PopMenu moreMenu;

    /**
     * currentTab lets a tab click on the already shown page be ignored; pageIndex is what
     * setBottomBarVisible checks to keep the bar off the dynamics tab.
     */
    private int currentTab;
    private int pageIndex;

    private ImageView nobleIcon;

    private ImageView userAuthIcon;

    //相册选器适配器
    private UserAlbumSmallAdapter albumAdapter;
    //顶部轮播adapter
    private UserAvatarAdapter avatarAdapter;
    //关注状态，0:未关注，1:已关注，-1:未设置
    private int followState = -1;
    //好友关系，0:非好友，1:好友
    private int friendState = -1;
    //黑名单状态，0:正常，1:已拉黑
    private int blacklistState = -1;
    /**
     * Stays 0 until bindUserInfo runs for another user; with 0 a like click matches no branch and
     * sends nothing.
     */
    private int relationType = 0;

    /**
     * Read from the "from_live" argument; it is passed to both child tabs and makes the
     * certification dialog show a wait toast instead of navigating.
     */
    private boolean fromLive;
    private boolean fromShortVideo;

    private boolean isJump;
    /**
     * 相册选择列表
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Object key built in onActivityResult before uploadAvatar is called; buildUploadRequest reads
     * it again to form the new avatar URL, so it must still hold the key of the file being
     * uploaded.
     */
    private String uploadUrl = "";
    /**
     * Created lazily by startVideoUpload and then reused for every later video.
     */
    private TXUGCPublish videoUploader = null;

    private ConstraintLayout msgLayout;
    private TextView greetText;
    private LinearLayout bottomGreetLayout;
    private LinearLayout bottomAttentionLayout;
    private LinearLayout bottomActionLayout;
    private ImageView greetIcon;
    private FrameLayout bottomContainer;
    private ImageView followIcon;
    private TextView followText;
    private LinearLayout editLayout;
    private TextView copyIdText;
    private ImageView addIcon;
    private RecyclerView picVideoRecycler;
    private LinearLayout picVideoLayout;
    //头像列表
    private List<Photo> photoList = new ArrayList<>();
    /**
     * Index of the highlighted thumbnail, -1 when none; onPhotoSelected uses it to clear the old
     * highlight before setting a new one.
     */
    private int selectedPhotoIndex = -1;
    private LinearLayout videoDatingLayout;
    private FrameLayout bottomContainerFrame;
    private org.jaaksi.pickerview.picker.OptionPicker reasonPicker;
    private TimePicker datePicker;
    /**
     * reasonId holds the ban type picked in DisableTypeDialog ("0" leads to the date picker first)
     * and selectedDate the yyyy-MM-dd text from onTimeSelect; onDisableReasonSelected sends both
     * along with the chosen reason id.
     */
    private String reasonId = null;
    private String selectedDate = null;
    private PickerSnapshot disableReasonData;
    /**
     * Lets checkBanState derive banState from the server only on the first bind, so the refresh
     * triggered after a ban or unblock does not overwrite what requestDisableUser just set.
     */
    private boolean firstBanCheck = true;
    private TextView locationkeyText;
    private LinearLayout disableLayout;
    private ImageView disableIcon;
    private TextView disableText;
    private LinearLayout ableLayout;
    private ImageView ableIcon;
    private TextView ableText;

    private LinearLayout voiceInfoLayout;
    private SVGAImageView voiceSvgaView;
    private ImageView voiceIcon;
    private TextView voiceTimeText;
    /**
     * voicePlaying is the state the user asked for, audioReady whether the player can take play or
     * pause yet; a tap before the player is ready only flips the flag, and onReady starts playback
     * then. voiceDuration is in milliseconds and shown divided by 1000.
     */
    private boolean voicePlaying = false;
    private long voiceDuration = -1L;
    private AudioPlayer audioPlayer;
    private boolean audioReady;

    private ValueAnimator scaleAnimator;

    /**
     * Grant flags accumulate across the separate emissions of requestEach in
     * requestCallPermissions, and permissionCount counts those emissions so the tips are shown
     * after the third.
     */
    private boolean storagePermGranted;
    private boolean cameraPermGranted;
    private boolean audioPermGranted;
    private boolean phonePermGranted;
    private int permissionCount;

    /**
     * Holds the running avatar upload chain; it is disposed before a new upload starts and in
     * onDestroy, so at most one chain is live.
     */
    private Disposable requestDisposable;

    /**
     * Maps the app bar's collapse progress onto the top bar: transparent with white icons while
     * mostly expanded, fading to opaque with black icons near the end, and title plus dark
     * status-bar font only when fully collapsed.
     */
    private final AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Returns early when the activity is gone, since requireActivity below would throw.
            if (isActivityUnavailable()) {
                return;
            }
            // verticalOffset runs from 0 (expanded) to -totalScrollRange (collapsed). Example:
            // height 600, minimum 200, range 500 gives collapseRange 400 and threshold 100; at
            // offset -450, remaining is 50, fraction 0.5 and, as 450 > 400, background alpha 1 -
            // 0.5 = 0.5; at offset -100, remaining 400 exceeds the threshold, so fraction is 0 and
            // the bar stays clear.
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            int minHeight = appBarLayout.getMinimumHeightForVisibleOverlappingContent();
            int collapseRange = appBarLayout.getHeight() - minHeight;
            int remaining = totalScrollRange + verticalOffset;
            int threshold = totalScrollRange - collapseRange;
            float fraction = (remaining > threshold ? 0 : remaining) * 1.0f / threshold;
            // Past collapseRange the alpha ramps from 0 towards 1 as remaining shrinks over the
            // last threshold pixels; before that point fraction is 0, so the background stays
            // transparent with white icons.
            if (Math.abs(verticalOffset) > collapseRange) {
                setTopBarBgAlpha(1.0f - fraction);
                setTopBarLeftIconColor(0xFF000000);
                setTopBarRightIconColor(0xFF000000);
            } else {
                setTopBarBgAlpha(fraction);
                setTopBarRightIconColor(0xFFFFFFFF);
                setTopBarLeftIconColor(0xFFFFFFFF);
            }
            // Only the exact fully collapsed offset shows the title and switches to a dark
            // status-bar font; the flag check keeps the ImmersionBar call to one per transition.
            if (Math.abs(verticalOffset) == totalScrollRange) {
                setTopBarTitleAlpha(1.0f);
                if (!statusBarDark) {
                    statusBarDark = true;
                    ImmersionBar.with(requireActivity()).statusBarDarkFont(true).init();
                }
            } else {
                if (statusBarDark) {
                    statusBarDark = false;
                    ImmersionBar.with(requireActivity()).statusBarDarkFont(false).init();
                }
                setTopBarTitleAlpha(0.0f);
            }
        }
    };

    @Override
    protected View createLoadingView(ViewGroup parent) {
        // Layout shown while hasLoadingPage is true and before showContent is called from
        // bindUserInfo.
        return inflateView(this.requireContext(), parent, R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(this.requireContext(), parent, R.layout.fragment_user_detail);
    }

    @Override
    protected void onContentReady() {
        // Entry point once the content layout exists; the view lookups done here are needed by
        // initData and onDataLoaded, which use those fields directly.
        initViews();
    }

    private void initViews() {
        // Missing arguments leave userId null and all three flags false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("USER_ID");
            fromLive = bundle.getBoolean("from_live", false);
            fromShortVideo = bundle.getBoolean("from_short_video", false);
            isJump = bundle.getBoolean("is_jump", false);
        }

        realPersonLabelIcon = findView(R.id.tv_user_detail_real_person_label_iv);
        tabIndicator = findView(R.id.frag_user_detail_magic_indicator);

        videoDatingLayout = findView(R.id.frag_user_detail_video_dating_ll);
        disableLayout = findView(R.id.ll_user_disable);
        disableIcon = findView(R.id.img_user_disable);
        disableText = findView(R.id.tv_user_disable);
        certificationText = findView(R.id.frag_user_info_certification_tv);
        loveStatusText = findView(R.id.frag_user_info_love_status_tv);
        ableLayout = findView(R.id.ll_user_able);
        ableIcon = findView(R.id.img_user_able);
        ableText = findView(R.id.tv_user_able);
        voiceInfoLayout = findView(R.id.ll_info_voice);
        voiceSvgaView = findView(R.id.sv_info_voice);
        voiceIcon = findView(R.id.iv_info_voice);
        voiceTimeText = findView(R.id.tv_info_voice_time);
        userAuthIcon = findView(R.id.frag_user_detail_user_auth_iv);
        // The auth badge is always hidden; no later line shows it.
        userAuthIcon.setVisibility(View.GONE);
        ageText = findView(R.id.frag_user_detail_user_age_tv);
        sexIcon = findView(R.id.iv_user_detail_sex);
        userLevelLayout =  findView(R.id.rl_user_detail_user_level);
        userLevelText = findView(R.id.tv_user_detail_user_level);
        anchorLevelLayout =  findView(R.id.rl_user_detail_anchor_level);
        anchorLevelText = findView(R.id.tv_user_detail_anchor_level);
        nicknameText = findView(R.id.frag_user_detail_user_nickname_tv);
        matchMakerIcon =  findView(R.id.iv_match_maker_level);
        locationText = findView(R.id.frag_user_detail_user_loc_tv);
        heightText = findView(R.id.tv_user_detail_user_height);

        locationkeyText = findView(R.id.frag_user_detail_user_id_tv);
        nobleIcon = findView(R.id.iv_user_detail_noble);

        //top bar
        initTopBarViews();
        // Starts with a black back icon; the app-bar offset listener later switches icon colours
        // as the header scrolls.
        setTopBarLeftIcon(R.drawable.back_black,0xFF000000);

        followedIcon = findView(R.id.frag_user_detail_followed_iv);
        contentPager = findView(R.id.frag_user_detail_vp);

        //顶部轮播
        bannerRecycler = findView(R.id.frag_user_detail_header_rv);

        //底部预览相册
        picVideoLayout = findView(R.id.frag_user_detail_user_pic_video_ll);
        addIcon = findView(R.id.frag_user_detail_add_iv);
        picVideoRecycler = findView(R.id.frag_user_detail_user_pic_video_rv);
        editLayout = findView(R.id.ll_user_detail_edit);
        copyIdText = findView(R.id.frag_user_detail_user_id_copy_tv);
        officialIcon = findView(R.id.iv_user_detail_official);

        // The top bar gets a status-bar inset and the app bar an inset plus 30dp, so content does
        // not sit under the status bar.
        StatusBarUtils.fitStatusBar(this.requireContext(), findView(R.id.top_bar_container_fl));
        StatusBarUtils.fitStatusBarWithOffset(this.requireContext(), (int) getResources().getDimension(R.dimen.sw_dp_30), findView(R.id.frag_user_detail_abl));

        initBottomViews();

        tabIndicator.setVisibility(View.VISIBLE);
        // The tab navigator is built only after the indicator has been laid out; the listener
        // removes itself first so initTabs runs once even though global layout fires repeatedly.
        tabIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tabIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initTabs();
            }
        });

        initBottomBar();
        // Rounds the header container's corners by 6dp.
        AppUtils.clipRoundCorner(findView(R.id.frag_user_detail_header_ll), getResources().getDimension(R.dimen.sw_dp_6));
    }

    private void initBottomBar() {
        bottomContainer =  findView(R.id.bottom_container_fl);
        ConstraintLayout greetLayout =  findView(R.id.greet_cl);
        // Marked selected from the start, so its selected-state drawable is what is shown.
        greetLayout.setSelected(true);
        msgLayout =  findView(R.id.detail_msg_cl);
        ConstraintLayout chatLayout =  findView(R.id.detail_chat_cl);

        greetIcon =  findView(R.id.greet_iv);
        greetText =  findView(R.id.greet_tv);

        ConstraintLayout attentionLayout =  findView(R.id.detail_follow_cl);
        followIcon =  findView(R.id.detail_follow_iv);
        followText =  findView(R.id.detail_follow_tv);

        msgLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // The message entry opens the one-to-one chat with the viewed user straight away.
                P2PMessageActivity.start(requireContext(), userId, null);
            }
        });

        chatLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // A call needs storage, microphone and phone-state permissions;
                // requestCallPermissions starts the call flow only when all three have been
                // granted.
                requestCallPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE);
            }
        });

        greetLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                onLikeClicked();
            }
        });
    }

    /**
     * 用户点喜欢
     */
    private void onLikeClicked() {
        // Does nothing before the user info has loaded.
        UserInfo info=viewModel.getUserInfo().getValue();
        if (info==null){
            return;
        }
        //已经喜欢
        if (info.isLike()) {
            // A like cannot be withdrawn from here, so on the lines below isLike() is false and
            // status is always 1.
            return;
        }

        int status = info.isLike()?0:1;
        // A female viewer must be real-person certified to like; otherwise the certification
        // dialog is shown. Same-sex and stranger relations send the like directly.
        if (relationType == RELATION_FEMALE) {
            if (UserSession.getInstance().getUser() != null && UserSession.getInstance().getUser().isRealPersonCer()) {
                requestLike(status);
            } else {
                showGreetDialog(2);
            }
        } else if (relationType == RELATION_SAME_SEX) {
            requestLike(status);
        } else if (relationType == RELATION_STRANGER) {
            requestLike(status);
        }
    }

    /**
     * 1：男性 2：女性
     */
    private void showGreetDialog(int sex) {
        // Only sex 1 gets the male hint and the RealIdentityActivity route; any other value takes
        // the female certification route.
        String hintStr = getString(sex == 1 ? R.string.male_greet_hint : R.string.greet_hint);
        TipsDialogFragment dialog = TipsDialogFragment.newInstance(false, true);
        dialog.setConfirmText(getString(R.string.de_auth));
        dialog.setConfirmTextColor(getResources().getColor(R.color.color_FF008A));
        dialog.setContent(hintStr);
        dialog.setListener(new CommDialogFragment.CommDialogListener() {
                      @Override
                      public void onConfirm() {
                          dialog.dismiss();
                          // From a live room the dialog only shows a wait toast and navigates
                          // nowhere.
                          if (fromLive) {
                              ToastUtils.show(getString(R.string.living_pls_wait_flag));
                              return;
                          }
                          if (sex == 1) {//去男性真人认证
                              // In debug mode the male identity screen is not opened.
                              if (FeatureFlags.isDebugMode) {
                                  return;
                              }
                              RealIdentityActivity.start(requireContext());
                          } else {//去女性真人认证
                              // Female route by certification status: 0 opens the certification
                              // flow, 2 or 3 opens the result screen, and any other value (or a
                              // missing session user) opens the certification flow again.
                              if (UserSession.getInstance().getUser() != null && UserSession.getInstance().getUser().getRealPersonCer() == 0) {
                                  CommActivity.startRealCertification(requireActivity());
                              } else if (UserSession.getInstance().getUser() != null && (UserSession.getInstance().getUser().getRealPersonCer() == 2 || UserSession.getInstance().getUser().getRealPersonCer() == 3)) { //审核中
                                  CommActivity.startRealCertificationResult(requireActivity(), "");
                              } else {
                                  CommActivity.startRealCertification(requireActivity());
                              }
                          }
                      }

                      @Override
                      public void onCancel() {
                          dialog.dismiss();
                      }
                  });

        dialog.show(getChildFragmentManager(), "TipsDialogFragment");
    }

    /**
     * 权限都已授予后发起语音/视频聊天
     */
    private void startVoiceVideoChat() {
        // Refuses while another call is in progress; otherwise shows loading, which every path of
        // showChatDialog dismisses.
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.show(getString(R.string.calling_state));
            return;
        }
        showLoading(true);
        showChatDialog();
    }

    private void showChatDialog() {
        // Exempt chat accounts and super users on either side skip pricing and get the free-call
        // dialog at the end of this method; all others need the session config from the server.
        if (!LiveDataHub.isChatExemptAccount(userId) && !UserSession.getInstance().isSuper() && !isSuper) {
            final String access_token = UserSession.getInstance().getAccessToken();
            LiveDataRequest request = HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.sessionConfigPath)
                    .param("access_token", access_token)
                    .param("user_id", userId);
            getCompositeDisposable().add(request.execute(new HttpCallback2<SessionConfig>() {
                @Override
                public void onSuccess(SessionConfig config) {
                    dismissLoading();
                    // The dialog is shown only when intimacy_config has at least two entries, and
                    // entry 1 is the threshold. Example: intimacy 30 with entry 1 valued 50 gives
                    // belowIntimacy true; with one entry or none, loading is dismissed and nothing
                    // is shown.
                    if (config.getIntimacy_config() != null && config.getIntimacy_config().size() > 1) {
                        boolean belowIntimacy = config.intimacy < config.getIntimacy_config().get(1).getValue();
                        int voiceMoney;
                        int videoMoney;
                        // Without a chat config both prices fall back to 0.
                        if (config.mChatConfig != null) {
                            videoMoney = config.mChatConfig.video_money;
                            voiceMoney = config.mChatConfig.voice_money;
                        } else {
                            videoMoney = 0;
                            voiceMoney = 0;
                        }
                        VoiceVideoChatDialogFragment fragment = VoiceVideoChatDialogFragment.newInstance(userId,
                                belowIntimacy, videoMoney, voiceMoney, 11,
                                config.getIntimacy_config().get(1).getValue(),
                                config.voice_free_flag, config.video_free_flag);
                        // Unlocking opens the plain chat; cancelling opens the chat with three
                        // extra boolean arguments and the viewed user's sex, and is skipped if the
                        // user info has gone.
                        fragment.setCancelListener(new VoiceVideoChatDialogFragment.CallActionListener() {
                            @Override
                            public void onUnlock() {
                                P2PMessageActivity.start(requireContext(), userId, null);
                            }

                            @Override
                            public void onCancel() {
                                UserInfo info = viewModel.getUserInfo().getValue();
                                if (info != null) {
                                    P2PMessageActivity.start(requireContext(), userId, null,
                                            false, true, true, info.getSex());
                                }
                            }
                        });
                        fragment.show(getChildFragmentManager(), "VoiceVideoChatDialogFragment");
                    }
                }

                @Override
                public void onError(ApiException e) {
                    dismissLoading();
                    ToastUtils.show(e.getMessage());
                }
            }));
            return;
        }
        dismissLoading();
        VoiceVideoChatDialogFragment.newFreeCallInstance(userId).show(getChildFragmentManager(), "VoiceVideoChatDialogFragment");
    }

    private void requestLike(int status) {
        // Sends the session token, both user ids and the requested status; on success the local
        // info is patched instead of refetched.
        final String access_token = UserSession.getInstance().getAccessToken();
        String url = ApiUrls.anchorUrl(ApiUrls.accostUserEnjoyPath);

        showLoading(true);
        LiveDataRequest request =  HttpClient.post(url)
                .param("access_token", access_token)
                .param("toUserId", userId)
                .param("userId", UserSession.getInstance().getAccount())
                .param("status", String.valueOf(status));
        getCompositeDisposable().add(request.execute(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                dismissLoading();
                //请求成功
                UserInfo info = viewModel.getUserInfo().getValue();
                if (info != null) {
                    // The new status is written into the cached UserInfo so isLike() and the
                    // button text agree without another fetch.
                    info.is_love = status;
                    updateLikeView(info.isLike());
                    if (info.isLike()){
                        // Broadcasts the like on the EventBus only when the new status is a like.
                        org.greenrobot.eventbus.EventBus.getDefault().post(MsgEvent.likeEvent(520,userId,1));
                    }

                    //埋点，只在首次喜欢时上报
                    if (info.isLike() && !hasLikeNotified) {
                        hasLikeNotified = true;
                        LiveDataHub.getInstance().markLiked(info.getId());
                        UserInfo loginInfo = UserSession.getInstance().getUser();
                        if (loginInfo != null) {
                            AnalyticsTracker.trackLike(loginInfo.getId(), loginInfo.getName(),
                                    AnalyticsTracker.genderLabel(loginInfo.getSex()), loginInfo.getLevel(),
                                    loginInfo.getLive_level(), "", info.getId(),
                                    info.getName(), AnalyticsTracker.genderLabel(info.getSex()));
                        }
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                // Two error codes get their own dialogs, a recharge dialog and the
                // complete-profile prompt; every other error goes to ApiErrorHandler.
                if (e.getCode() == 600100) {
                    NewRechargeDialogFragment.newInstance(7)
                            .show(getChildFragmentManager(), "NewRechargeDialogFragment");
                } else if (e.getCode() == 202183) {
                    showCompleteInfoPrompt();
                }  else {
                    ApiErrorHandler.handle(e);
                }
            }
        }));
    }

    private void showCompleteInfoPrompt() {
        // Confirming opens the basic-info editor; cancelling only closes the prompt.
        PromptDialogFragment promptDialog = PromptDialogFragment.newInstance(true, true);
        promptDialog.setTitleText(getString(R.string.complete_material));
        promptDialog.setMessage(getString(R.string.prefect_user_info));
        promptDialog.setConfirmText(getString(R.string.go_set));
        promptDialog.setCancelText(getString(R.string.not_temp_set));
        promptDialog.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                promptDialog.dismiss();
                CommActivity.startBasicInfo(requireActivity());
            }

            @Override
            public void onCancel() {
                promptDialog.dismiss();
            }
        });
        promptDialog.setCancelTextColor(getResources().getColor(R.color.color_999999));
        promptDialog.setConfirmTextColor(getResources().getColor(R.color.color_FF008A));
        promptDialog.show(getChildFragmentManager(), "PromptDialogFragment");
    }

    private void updateFollowText(boolean follow) {
        followIcon.setSelected(follow);
        // The icon's selected state and the label change together, so both always show the same
        // follow state.
        followText.setText(getString(follow ? R.string.already_attention : R.string.attention));
    }

    /**
     * 初始化 tab
     */
    private void initTabs() {
        // Exactly two titles, matching the two fragments added to contentPager in initData; index
        // 0 is the info tab and index 1 the dynamics tab.
        String[] tabTitle = new String[2];
        tabTitle[0] = getString(R.string.information);
        tabTitle[1] = getString(R.string.user_detail_tab_dynamic);

        CommonNavigator commonNavigator = new CommonNavigator(this.requireContext());
        commonNavigator.setScrollPivotX(0.85f);
        commonNavigator.setSkimOver(true);
        commonNavigator.setLeftPadding((int) getResources().getDimension(R.dimen.sw_dp_0));
        commonNavigator.setTitleMarginEnd((int) getResources().getDimension(R.dimen.sw_dp_20));
        TabTitleAdapter tabTitleAdapter = new TabTitleAdapter(tabTitle, getResources().getColor(R.color.color_333333), getResources().getColor(R.color.color_999999), getResources().getColor(R.color.color_333333));
        commonNavigator.setAdapter(tabTitleAdapter);
        tabTitleAdapter.setOnItemClickListener(new ImageTextIndicatorAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int index) {
                // A click on the tab already shown is ignored; otherwise the pager animates to it,
                // and ViewPagerHelper below keeps the indicator in step with swipes too.
                if (currentTab == index) {
                    return;
                }
                currentTab = index;
                contentPager.setCurrentItem(index, true);

            }
        });

        tabIndicator.setNavigator(commonNavigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(tabIndicator, contentPager);
    }

    private void initBottomViews() {
        bottomContainerFrame = findView(R.id.frag_detail_bottom_container_fl);
        bottomActionLayout = findView(R.id.frag_detail_bottom_action_ll);
        bottomGreetLayout = findView(R.id.frag_detail_bottom_greet_ll);
        bottomAttentionLayout = findView(R.id.frag_detail_bottom_attention_ll);
    }

    @Override
    protected void onDataLoaded() {
        observeMessageEvents();
        observeUserAction();
        followedIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // The followed badge asks for confirmation before unfollowing.
                showCancelFollowDialog(getString(R.string.cancel_follow_title));
            }
        });

        videoDatingLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Joining a room needs the viewed user's live room info; see joinLiveRoom.
                joinLiveRoom();
            }
        });

        voiceInfoLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                toggleVoice();
            }
        });

        bottomGreetLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                //跳转到聊天界面
                P2PMessageActivity.start(requireContext(), userId, null);
            }
        });

        bottomAttentionLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                changeFollow(true);
            }
        });

        addIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                AnalyticsUtils.trackEvent(MobEventIds.ADD_PHOTO_CLICK);
                // Adding a photo first asks for storage permission, then opens the gallery.
                requestStoragePermission();
            }
        });

        albumAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A thumbnail tap moves the highlight and scrolls the banner to the same index.
                onPhotoSelected(adapter, position);
            }
        });

        //顶部轮播
        bannerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reacts only when a fling settles. With the PagerSnapHelper attached in initData,
                // the first visible item is the snapped page; the thumbnail strip follows it and
                // takes the highlight. NO_POSITION means the banner is empty.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int top = ((LinearLayoutManager) Objects.requireNonNull(recyclerView.getLayoutManager()))
                            .findFirstVisibleItemPosition();
                    if (top == RecyclerView.NO_POSITION) {
                        return;
                    }
                    //底部列表跟随滚动
                    picVideoRecycler.scrollToPosition(top);
                    onPhotoSelected(albumAdapter, top);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        editLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                AnalyticsUtils.trackEvent(MobEventIds.EDIT_INFO_CLICK);
                CommActivity.startBasicInfo(requireContext());
            }
        });

        copyIdText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Copies the id shown in the profile text, not the userId field.
                copyUserId();
            }
        });
    }

    private void toggleVoice() {
        // Flips the intended state, then updates the icon and animation and finally the player, so
        // the UI changes even if the player is not ready yet.
        voicePlaying = !voicePlaying;
        updateVoiceIcon(voicePlaying);
        updateVoicePlayer(voicePlaying);
    }

    private void updateVoiceIcon(boolean isPlay) {
        voiceIcon.setSelected(isPlay);
        if (isPlay) {
            voiceSvgaView.startAnimation();
        } else {
            voiceSvgaView.pauseAnimation();
        }
    }

    private void updateVoicePlayer(boolean isPlay) {
        // Before the player reports ready this does nothing; onReady replays the pending play
        // request.
        if (audioReady) {
            if (isPlay) {
                audioPlayer.play();
            } else {
                audioPlayer.pause();
            }
        }
    }

    /**
     * 准备语音播放
     *
     * @param path 播放地址
     */
    private void startVoicePlayer(String path) {
        // 初始化播放器
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(requireContext());
            audioPlayer.setCallback(new PlayerCallback() {
                @Override
                public void onPlaying() {
                    audioReady = true;
                }

                @Override
                public void onReady() {
                    audioReady = true;
                    // Plays at once if the user tapped play while the source was still loading.
                    if (voicePlaying) {
                        updateVoicePlayer(true);
                    }
                }

                @Override
                public void onEnded() {
                    //播放完后恢复播放按钮状态
                    if (voicePlaying) {
                        toggleVoice();
                    }
                    setVoiceTime(voiceDuration / 1000);
                }

                @Override
                public void onProgress(long duration, String durationStr, long currentTime, String currentStr) {
                    // Both values are 0 before the source is measured; skipping that keeps the
                    // countdown from showing 0.
                    if (duration == 0 && currentTime == 0) {
                        return;
                    }
                    // Remaining whole seconds with 100ms padding. Example: duration 5000, position
                    // 4050 gives (5100 - 4050) / 1000 = 1, where no padding would show 0.
                    long total = duration + 100;
                    setVoiceTime((total - currentTime) / 1000);
                }
            });
        }
        setVoiceTime(voiceDuration / 1000);
        audioPlayer.load(Uri.parse(path), false);
    }

    /**
     * Marks the other user's online state with a dot after the name in the top bar.
     */
    private void setOnlineStatus(boolean online) {
        TextView titleView = findView(R.id.base_top_bar_title_tv);
        if (titleView != null) {
            // Resource id 0 in the end slot clears the dot; nothing happens if the title view is
            // missing from the layout.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, online ? R.drawable.user_detail_online_dot : 0, 0);
        }
    }

    private void setVoiceTime(long duration) {
        // duration is in whole seconds and is formatted by the string resource.
        voiceTimeText.setText(getString(R.string.user_info_voice_time, duration));
    }

    private void showVoiceAnimation() {
        // bindUserInfo hides the layout before every bind, so this check passes again and the
        // asset is decoded on each bind with a voice signature.
        if (voiceInfoLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        com.opensource.svgaplayer.SVGAParser.Companion.shareParser().decodeFromAssets("info_voice_play.svga", new com.opensource.svgaplayer.SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                // Starting and then stopping at once leaves the animation idle until toggleVoice
                // starts it; the layout becomes visible only after a successful decode and stays
                // hidden on error.
                voiceSvgaView.setVideoItem(videoItem);
                voiceSvgaView.startAnimation();
                voiceSvgaView.stopAnimation();
                voiceInfoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * disableType "1" is sent by the unblock dialog and "2" by the ban flow; only "2" adds br_id,
     * is_forever and, if not empty, unban_time. On success the user info is refetched and banState
     * follows the returned type: "1" sets 1 and anything else sets 2.
     */
    private void requestDisableUser(String disableType, String reasonId, String dateTime, String unblockExpires) {
        final String access_token = PreferenceStore.get("access_token");
        HttpParams params = new HttpParams();
        if (disableType.equals("2")) {
            params.put("br_id", reasonId);
            params.put("is_forever", dateTime);
            if (!TextUtils.isEmpty(unblockExpires)) {
                params.put("unban_time", unblockExpires);
            }
        }

        LiveDataRequest request = HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.userToSwitchPath)
                .param("access_token", access_token).param("user_id", userId).param("switch", disableType)
                .params(params);
        request.execute(new ResponseCallback<DisableResultBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(DisableResultBean data) {
                refreshUserInfo();
                if (data.getType().equals("1")) {
                    banState = 1;
                } else {
                    banState = 2;
                }
                ToastUtils.showText(getString(R.string.successful_operation));
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }
        });
    }

    private void requestDisableReasons() {
        final String access_token = PreferenceStore.get("access_token");
        LiveDataRequest request = HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.roomBanReasonPath)
                .param("access_token", access_token);
        request.execute(new ResponseCallback<DisableReasonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(DisableReasonBean data) {
                // An empty or missing list shows nothing. Otherwise each reason becomes a picker
                // node whose value is its id and whose label is its text.
                if (data.getList() != null && !data.getList().isEmpty()) {
                    disableReasonData = new PickerSnapshot();
                    List<String> labels = new ArrayList<>(1);
                    labels.add(String.valueOf(data));
                    disableReasonData.labels = labels;
                    disableReasonData.nodes = new ArrayList<>(data.getList().size());
                    for (int i = 0, size = data.getList().size(); i < size; i++) {
                        PickerNode node = new PickerNode();
                        node.value = String.valueOf(data.getList().get(i).getId());
                        node.label = data.getList().get(i).getReason();
                        disableReasonData.nodes.add(node);
                    }
                    showDisableReasonPicker();
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }
        });
    }

    private void showDisableReasonPicker() {
        if (disableReasonData == null) {
            return;
        }
        // The picker and its data are set only when it is first created; later calls show the same
        // instance with the data it was first given.
        if (reasonPicker == null) {
            this.reasonPicker = new DisableReasonPicker().createPickerView(this.requireContext(), 1, 3, (picker, selectedIndexes, selectedItems) -> {
                onDisableReasonSelected(picker, selectedIndexes, selectedItems);
            });
            this.reasonPicker.setData(new List[]{disableReasonData.nodes});
            if (disableReasonData.labels != null) {
                this.reasonPicker.setSelectedWithValues(toStringArray(this.disableReasonData.labels));
            }
        }
        this.reasonPicker.show();
    }

    private void onDisableReasonSelected(org.jaaksi.pickerview.picker.OptionPicker picker, int[] selectedIndexes, org.jaaksi.pickerview.dataset.OptionDataSet[] selectedItems) {
        // Uses the first column's index to look up the reason id, then sends it with reasonId and
        // selectedDate as the next two arguments of requestDisableUser.
        String type = this.disableReasonData.nodes.get(selectedIndexes[0]).getValue();
        requestDisableUser("2", type, reasonId, selectedDate);
    }

    private String[] toStringArray(List<String> data) {
        // Copies the list in order into an array of the same size; an empty list gives an empty
        // array.
        String[] array = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            array[i] = data.get(i);
        }
        return array;
    }

    @Override
    public void onTimeSelect(TimePicker picker, Date time) {
        // Stores the picked date as yyyy-MM-dd, then asks for the reason list, so a dated ban
        // picks its date before its reason.
        selectedDate = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        selectedDate = format.format(time);
        requestDisableReasons();
    }

    private void showDatePicker() {
        org.jaaksi.pickerview.widget.DefaultCenterDecoration decoration = new org.jaaksi.pickerview.widget.DefaultCenterDecoration(getActivity());
        decoration.setLineColor(Color.parseColor("#CDCDCD")).setLineWidth(0.5f).setMargin(0, 0, 0, 0);
        // A new picker is built on every call; dates range from now up to the fixed millisecond
        // bound, with the current time preselected.
        datePicker = new TimePicker.Builder(getActivity(), 7, this)
                .setRangDate(DateUtils.getCurrentTime(), 1893563460000L)
                .setTimeMinuteOffset(20)
                .setSelectedDate(DateUtils.getCurrentTime())
                .setInterceptor(new org.jaaksi.pickerview.picker.BasePicker.Interceptor() {
                    @Override
                    public void intercept(PickerView pickerView, LinearLayout.LayoutParams lp) {
                        pickerView.setVisibleItemCount(5); // 设置最大显示 item 个数
                        pickerView.setIsCirculation(true); // 循环滚动
                        pickerView.setTextSize(16, 19);
                        pickerView.setItemSize(30);
                        pickerView.setColor(getActivity().getResources().getColor(R.color.color_333333), getActivity().getResources().getColor(R.color.color_999999));
                        pickerView.setCenterDecoration(decoration);
                    }
                })
                .setFormatter(new TimePicker.DefaultFormatter() {
                    @Override
                    public CharSequence format(TimePicker picker, int select, int minEnable, long currentMill) {
                        return super.format(picker, select, minEnable, currentMill);
                    }
                })
                .create();
        ((CustomPickerDialog) datePicker.dialog()).getTitleView().setText(requireActivity().getResources().getString(R.string.disable_to));
        datePicker.show();
    }

    private void showUnblockDialog(String type, String reason, String expires) {
        // Shows the viewed user's current ban details; the onStop callback acts as the confirm
        // action and sends an unblock, whose empty strings are never sent because the type is not
        // "2".
        UnblockUserDialog dialog = new UnblockUserDialog(requireActivity(), type, reason, expires);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnUnblockDialogListener(new AnimationCallback() {
            @Override
            public void onStop() {
                requestDisableUser("1", "", "", "");
                dialog.dismiss();
            }

            @Override
            public void onStart() {
            }
        });
        dialog.show();
    }

    private void showReasonDialog() {
        DisableTypeDialog dialog = new DisableTypeDialog(requireActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Ban flow: type "0" goes to the date picker, which then calls requestDisableReasons
        // through onTimeSelect; any other type asks for reasons at once, using whatever
        // selectedDate already holds. Closing without a type only dismisses.
        dialog.setListener(new AnimationCallback() {
            @Override
            public void onStop() {
                if (!TextUtils.isEmpty(dialog.getSelectedType())) {
                    reasonId = null;
                    reasonId = dialog.getSelectedType();
                    if (reasonId.equals("0")) {
                        showDatePicker();
                    } else {
                        //获取禁播原因列表
                        requestDisableReasons();
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onStart() {

            }
        });
        dialog.show();
    }

    private void onPhotoSelected(BaseQuickAdapter adapter, int position) {
        // Works on the adapter's list, so the banner scroll listener and thumbnail taps edit the
        // same Photo objects.
        List<Photo> photos = adapter.getData();
        // 非第一次选中时，取消前一张照片的选中状态
        if (selectedPhotoIndex != position && selectedPhotoIndex != -1) {
            if (photos.size() > selectedPhotoIndex) {
                Photo selectedPhoto = photos.get(selectedPhotoIndex);
                if (selectedPhoto != null && selectedPhoto.isSelect()) {
                    selectedPhoto.setSelect(false);
                    albumAdapter.notifyItemChanged(selectedPhotoIndex);
                }
            }
        }

        Photo photo = photos.get(position);
        // Returning when the item is already selected stops the banner scroll and the selection
        // from triggering each other again. Example: highlight on 0, tap 2 clears 0, highlights 2
        // and scrolls the banner to 2; tapping 2 again returns here.
        if (photo.isSelect()) {
            return;
        }

        bannerRecycler.scrollToPosition(position);
        // isSelect() was false on this path, so this always sets it to true.
        photo.setSelect(!photo.isSelect());
        //刷新底部列表指定项
        albumAdapter.notifyItemChanged(position);
        selectedPhotoIndex = position;
    }

    /**
     * 用户动作
     */
    private void observeUserAction() {
        // Bound to this fragment's lifecycle, so actions arrive only while it is active.
        UserSession.getInstance().getUserActionLive().observe(this,this::handleUserAction);
    }

    private void handleUserAction(UserAction action){
        if (action==null){
            return;
        }
        // Cases 3 and 8 rebuild the photos from the session user, not from the viewed user; cases
        // 5 and 10 patch the viewed info in place and redraw only the certification label.
        switch (action.action){
            case 3:
                bindPhotos(UserSession.getInstance().getUser());
                break;
            case 5:
                UserInfo info1=viewModel.getUserInfo().getValue();
                if (info1!=null){
                    info1.setIs_identified(1);
                    updateCertificationView(info1);
                }
                break;
            case 8:
                //换图
                updatePhotoList(UserSession.getInstance().getUser(), true);
                break;
            case 10:
                //真人认证成功
                UserInfo info=viewModel.getUserInfo().getValue();
                if (info!=null){
                    info.setRealPersonCer(1);
                    updateCertificationView(info);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加入直播间
     */
    private void joinLiveRoom() {
        // Refuses when the viewer is already in this room or any chat room is connected or paused;
        // otherwise asks for four permissions, and RxPermissions' request emits true only when all
        // of them are granted.
        OpenLiveBean liveInfo = viewModel.getUserInfo().getValue().getLive_room();
        Logger.info("roomId = " + liveInfo.getId() + "roomId = " + NimChatRoomManager.getInstance().getRoomId());
        if (TextUtils.equals(String.valueOf(liveInfo.getChat_room_id()), NimChatRoomManager.getInstance().getRoomId())
                || NimChatRoomManager.getInstance().isConnected() || NimChatRoomManager.getInstance().isPaused()) {
            ToastUtils.showText(getString(R.string.yor_in_live_room));
            return;
        }

        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(requireActivity());
        getCompositeDisposable().add(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE).subscribe(
                (Boolean aBoolean) -> onLivePermissionGranted(aBoolean),
                (Throwable throwable) -> onLivePermissionDenied(throwable)
        ));
    }

    private void onLivePermissionGranted(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            // With every permission granted, the entry check goes to the view model.
            fetchLiveEntry();
        } else {
            ToastUtils.showText(getString(R.string.permission_denied));
        }
    }

    private void onLivePermissionDenied(Throwable throwable) throws Exception {
        ToastUtils.showText(getString(R.string.permission_denied));
    }

    /**
     * 检测相册读写权限
     */
    private void requestStoragePermission() {
        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(requireActivity());
        getCompositeDisposable().add(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                (Boolean aBoolean) -> onPhotoPermissionGranted(aBoolean),
                (Throwable throwable) -> onPhotoPermissionDenied(throwable)
        ));
    }

    private void onPhotoPermissionGranted(Boolean aBoolean) throws Exception {
        if (aBoolean) {
            openPhotoPicker();
        } else {
            ToastUtils.showText(getString(R.string.permission_denied));
        }
    }

    private void onPhotoPermissionDenied(Throwable throwable) throws Exception {
        ToastUtils.showText(getString(R.string.permission_denied));
    }

    /**
     * 打开相册选新头像或视频
     */
    private void openPhotoPicker() {
        PictureSelector.create(this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .loadImageEngine(GlideConfig.getEngine())
                .setPictureStyle(PictureStyles.createPictureStyle(requireActivity()))
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .selectionMode(1)
                .isGif(false)
                .sizeMultiplier(20.0f)
                .hideBottomControls(false)
                .isPreviewVideo(false)
                .isAndroidQTransform(true)
                .isOpenClickSound(false)
                .isEnableCrop(false)
                .isPreviewImage(true)
                .isCompress(true)
                .forResult(188);
    }

    private void fetchLiveEntry() {
        showLoading(false);
        // Loading stays up until handleEnterLive gets the response.
        viewModel.checkEnterCurrentLive(UserSession.getInstance().getAccessToken()).observe(this, this::handleEnterLive);
    }

    private void handleEnterLive(CommRespData<IsEnterLiveBean> data) {
        dismissLoading();

        // On success the EventBus event carries the chat room currently joined, the live room is
        // opened with the response and the host activity is finished. An errorCode of -1 shows a
        // toast; any other failure shows nothing.
        if (data.success) {
            UserInfo info = viewModel.getUserInfo().getValue();
            if (info != null && info.getLive_room() != null) {
                MsgEvent event = new MsgEvent();
                event.setType(80);
                event.setChatRoomId(NimChatRoomManager.getInstance().getRoomId());
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
                ActivityNavigator.startLiveRoom(requireActivity(), data, data.mData.getInfo().getType(), false, 0, false);
                finishHostActivity();
            }
        } else if (data.errorCode == -1) {
            ToastUtils.showText(getString(R.string.request_fail));
        }
    }

    private void observeMessageEvents() {
        // Both follow and blacklist broadcasts go to one handler, which drops events for other
        // users and events with no content.
        LiveDataHub.getInstance().getFollowEvents().observe(this, this::handleMessageEvent);
        LiveDataHub.getInstance().getBlockEvents().observe(this, this::handleMessageEvent);
    }

    private void handleMessageEvent(Event<MsgEventInfo> event) {
        if (event == null) return;
        MsgEventInfo data = event.peekContent();
        if (data == null) return;
        String fansId = data.userId;
        if (TextUtils.isEmpty(userId) || !userId.equals(fansId)) {
            return;
        }
        // Codes 5 and 6 only change blacklistState, which the menu reads next time; 7 and 8 also
        // redraw the follow buttons.
        switch (data.actionType) {
            case 5:
                blacklistState = 1;
                break;
            case 6:
                blacklistState = 0;
                break;
            case 7:
                setFollowed();
                break;
            case 8:
                setNotFollowed();
                break;
            default:
                break;
        }
    }

    /**
     * 关注或取消关注
     */
    public void changeFollow(boolean state) {
        // true follows and false unfollows, sent as "1" or "0"; the result comes back through
        // LiveData to handleFollowResult.
        showLoading(false);
        viewModel.queryLiveBoolean(UserSession.getInstance().getAccessToken(), userId, String.valueOf(state ? 1 : 0)).observe(this, val -> handleFollowResult(state, val));
    }

    private void handleFollowResult(boolean state, Boolean val) {
        dismissLoading();
        // On success the change is recorded in LiveDataHub and the buttons are redrawn; only a
        // follow shows a success toast.
        if (val) {
            if (state) {
                LiveDataHub.getInstance().setFollow(userId, true);
                setFollowed();
                ToastUtils.show(getText(R.string.attention_success).toString());
            } else {
                LiveDataHub.getInstance().setFollow(userId, false);
                setNotFollowed();
            }
        } else {
            ToastUtils.showText(getString(R.string.request_fail));
        }
    }

    private void setNotFollowed() {
        followState = 0;
        // The bottom bar is requested visible here, and setBottomBarVisible decides against it on
        // the dynamics tab.
        setBottomBarVisible(true);
        updateFollowButtons(false);
    }

    private void setFollowed() {
        followState = 1;
        setBottomBarVisible(true);
        updateFollowButtons(true);
    }

    private void updateFollowButtons(boolean isFollow) {
        // The followed badge is hidden in both states and greet is always visible, so the only
        // difference is the follow label and the bottom attention button.
        if (isFollow) {
            updateFollowText(true);
            followedIcon.setVisibility(View.GONE);
            bottomAttentionLayout.setVisibility(View.GONE);
            bottomGreetLayout.setVisibility(View.VISIBLE);
        } else {
            updateFollowText(false);

            followedIcon.setVisibility(View.GONE);
            bottomAttentionLayout.setVisibility(View.VISIBLE);
            bottomGreetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setBottomBarVisible(boolean visible) {
        // 动态页不显示底部栏
        if (visible && pageIndex == 1) {
            return;
        }
        bottomActionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateEditMode(boolean isSelf) {
        // Own profile: the menu icon is set but hidden and the edit row is shown. Others: the
        // add-photo button and edit row are hidden and a black menu icon is shown.
        setTopBarDividerVisible(false);
        //自己
        if (isSelf) {
            setTopBarRightIconResource(R.drawable.user_detail_edit_info);
            setTopBarRightIconVisible(false);
            editLayout.setVisibility(View.VISIBLE);
        } else {
            addIcon.setVisibility(View.GONE);
            setTopBarRightIconResource(R.drawable.icon_user_detail_menu);
            setTopBarRightIconVisible(true);
            editLayout.setVisibility(View.GONE);
            setTopBarRightIconColor(0xFF000000);
        }
    }

    @Override
    protected void onTopBarRightIconClick() {
        // On the own profile the right icon opens the editor; otherwise the menu is rebuilt on
        // every click so it reflects the current state fields.
        if (TextUtils.equals(userId, AppFacade.getAccountId())) {
            AnalyticsUtils.trackEvent(MobEventIds.MENU_EDIT_CLICK);
            CommActivity.startBasicInfo(requireContext());
        } else {
            if (moreMenu == null) {
                moreMenu = new PopMenu(requireActivity());
                moreMenu.setListener(item -> onMenuItemClick(item));
            }
            List<MenuItemData> items = new ArrayList<>(6);
            MenuItemData remarkItem = new MenuItemData();
            remarkItem.text = getString(R.string.edit_remark);
            remarkItem.actionType = 15;
            items.add(remarkItem);
            MenuItemData reportItem = new MenuItemData();
            reportItem.text = getString(R.string.report);
            reportItem.actionType = 1;
            items.add(reportItem);
            // The blacklist entry appears only after bindUserInfo has set the state; its label and
            // action depend on whether UserSession treats the state string as true.
            if (blacklistState != -1) {
                MenuItemData blackItem = new MenuItemData();
                if (UserSession.getInstance().isTrueValue(String.valueOf(blacklistState))) {
                    blackItem.text = getString(R.string.cancel_black_list);
                    blackItem.actionType = 5;
                } else {
                    blackItem.text = getString(R.string.pull_black);
                    blackItem.actionType = 3;
                }
                items.add(blackItem);
            }
            // Ban and unblock entries exist only for an is_super viewer, because banState stays 0
            // unless checkBanState or requestDisableUser set it.
            if (banState != 0) {
                if (banState == 1) {
                    MenuItemData banItem = new MenuItemData();
                    banItem.text = getString(R.string.ban_user);
                    banItem.actionType = 16;
                    items.add(banItem);
                } else if (banState == 2) {
                    MenuItemData unblockItem = new MenuItemData();
                    unblockItem.text = getString(R.string.unblock_user);
                    unblockItem.actionType = 17;
                    items.add(unblockItem);
                }
            }
            moreMenu.setItems(items);
            moreMenu.showDropDown(getTopBarRightView());
            // Also posts a DynamicEvent once the menu has opened.
            postMenuShownEvent();
        }
    }

    private void onMenuItemClick(MenuItemData data) {
        // The menu is closed before any action so dialogs do not open on top of it.
        moreMenu.dismiss();
        switch (data.actionType) {
            case 1:
                openReport();
                break;
            case 2:
                // This follow toggle uses followState: 1 asks before unfollowing, 0 follows, and
                // -1 does nothing.
                if (followState == 1) {
                    showCancelFollowDialog(getString(R.string.cancel_follow_title));
                } else if (followState == 0) {
                    changeFollow(true);
                }
                break;
            case 3:
                requestBlacklist(1);
                break;
            case 5:
                requestBlacklist(0);
                break;
            case 15: {
                // The remark dialog is prefilled with the alias if there is one, else the name;
                // after a change the info is refetched so the title shows the new alias.
                UserInfo info = viewModel.getUserInfo().getValue();
                if (info != null) {
                    String name = info.getName();
                    SetRemarksNameDialogFragment fragment = SetRemarksNameDialogFragment.newInstance(
                            !TextUtils.isEmpty(info.alias) ? info.alias : name, userId);
                    fragment.setCancelListener(new SetRemarksNameDialogFragment.OnRemarksNameChangedListener() {
                        @Override
                        public void onRemarksNameChanged() {
                            refreshUserInfo();
                        }
                    });
                    fragment.show(getChildFragmentManager(), "SetRemarksNameDialogFragment");
                }
                break;
            }
            case 16:
                showReasonDialog();
                break;
            case 17: {
                UserInfo info = viewModel.getUserInfo().getValue();
                if (info != null) {
                    // Passes the viewed user's is_forever, reason and release time for display in
                    // the unblock dialog.
                    showUnblockDialog(info.getIs_forever(), info.getReason(), info.getRelease_time());
                }
                break;
            }
            default:
                break;
        }
    }

    private void postMenuShownEvent() {
        DynamicEvent event = new DynamicEvent();
        event.type = 12;
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    private void showCancelFollowDialog(String content) {
        // Confirming unfollows through changeFollow(false); cancelling only closes the dialog.
        TipsDialogFragment dialog = TipsDialogFragment.newInstance(true);
        dialog.setContent(content);
        dialog.setListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                changeFollow(false);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "TipsDialogFragment");
    }

    private void openReport() {
        CommActivity.startReportList(requireContext(), "1", userId, null);
    }

    private void requestBlacklist(int type) {
        showLoading(false);
        String access_token = UserSession.getInstance().getAccessToken();
        // type 1 adds the user to the blacklist and 0 removes them; the result is handled in
        // handleBlacklistResult.
        viewModel.blacklist(access_token, userId, type).observe(this, val -> handleBlacklistResult(type, val));
    }

    private void handleBlacklistResult(int type, Boolean val) {
        dismissLoading();
        // A null result counts as failure. On success the local state and LiveDataHub are updated
        // and a toast matches the type; any other type changes nothing.
        if (val != null && val) {
            if (type == 1) {
                blacklistState = 1;
                LiveDataHub.getInstance().setBlacklist(userId, true);
                ToastUtils.showText(getString(R.string.shield_request_success));
            } else if (type == 0) {
                blacklistState = 0;
                LiveDataHub.getInstance().setBlacklist(userId, false);
                ToastUtils.showText(getString(R.string.cancel_shield_request_success));
            }
        } else {
            ToastUtils.showText(getString(R.string.request_fail));
        }
    }

    @Override
    protected void initData() {
        // Shows the loading page; bindUserInfo replaces it with showContent.
        showLoading2();

        albumAdapter = new UserAlbumSmallAdapter(requireActivity());
        picVideoRecycler.setAdapter(albumAdapter);
        // The adapters and view model must exist before refreshUserInfo and observeUserInfo,
        // because bindUserInfo writes to both adapters.
        viewModel = ViewModelProviders.of(requireActivity()).get(UserDetailsViewModel.class);
        avatarAdapter = new UserAvatarAdapter(this.requireContext(), bannerRecycler);
        avatarAdapter.setOnItemClickListener((int pos) -> {
            previewMedia(pos);
        });
        bannerRecycler.setAdapter(avatarAdapter);
        // Snapping one page at a time is what lets the scroll listener in onDataLoaded treat the
        // first visible item as the current photo.
        new PagerSnapHelper().attachToRecyclerView(bannerRecycler);
        //绑定头像数据
        refreshUserInfo();
        observeUserInfo();

        List<Fragment> fragments = new ArrayList<>(2);
        fragments.add(NewUserInfoFragment.newInstance(userId,fromLive));
        fragments.add(PersonalDynamicsFragment.newInstance(false,userId, fromLive,true));

        CommFragmentAdapter adapter = new CommFragmentAdapter(getChildFragmentManager(), fragments);
        contentPager.setEnabledScroll(true);
        contentPager.setAdapter(adapter);
        // The limit equals the tab count, so both tabs are kept alive while switching.
        contentPager.setOffscreenPageLimit(fragments.size());
        contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                currentTab = position;
                // isAccountChanged(userId) is true for someone else's profile, as in bindUserInfo;
                // both branches there request the bar, which setBottomBarVisible refuses on page
                // 1. The own profile hides the action bar and shows the edit row on any page.
                if (UserSession.getInstance().isAccountChanged(userId)) {
                    editLayout.setVisibility(View.GONE);
                    if (position == 1) {
                        setBottomBarVisible(true);
                    } else {
                        setBottomBarVisible(true);
                    }
                } else {
                    bottomActionLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void previewMedia(int position) {
        // The last argument is true only on the viewer's own profile.
        if (TextUtils.equals(userId, AppFacade.getAccountId())){
            PicVideoPreviewActivity.start3(requireActivity(), avatarAdapter.getPhotos(), position,true);
        }else{
            PicVideoPreviewActivity.start3(requireActivity(), avatarAdapter.getPhotos(), position,false);
        }
    }

    /**
     * 重新获取个人信息
     */
    private void refreshUserInfo() {
        // The result arrives through the user LiveData observed in observeUserInfo, which calls
        // bindUserInfo again.
        viewModel.fetchUserInfo(userId, true,true);
    }

    private void observeUserInfo() {
        viewModel.getUserInfo().observe(this, info -> bindUserInfo(info));
    }

    private void bindUserInfo(UserInfo info) {
        // A null emission closes the host activity.
        if (info == null) {
            finishHostActivity();
            return;
        }
        String name = TextUtils.isEmpty(info.alias) ? info.getName() : info.alias;
        // The voice block is hidden first and shown again only for an approved recording with a
        // non-empty URL and audio info, so a profile without one never keeps the previous voice
        // UI.
        setVoiceContent(null);
        UserInfo.VoiceSign voiceSign = info.recording;
        if (voiceSign != null && voiceSign.isPass()) {
            String audioUrl = voiceSign.content;
            if (!TextUtils.isEmpty(audioUrl)) {
                UserInfo.AudioExt audioInfo = voiceSign.getAudioInfo();
                if (audioInfo != null) {
                    voiceDuration = audioInfo.dur;
                    setVoiceContent(audioUrl);
                }
            }
        }

        setTopBarTitle(name);
        boolean isOtherUser = UserSession.getInstance().isAccountChanged(userId);
        if (isOtherUser) {
            //不是自己
            setOnlineStatus(UserSession.getInstance().isTrueValue(info.getIs_online()));
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) contentPager.getLayoutParams();
            // Leaves a 40dp margin under the pager for the bottom bar shown to others.
            lp.bottomMargin = (int) getResources().getDimension(R.dimen.sw_dp_40);
            contentPager.setLayoutParams(lp);

            // isSuper is updated before relationType is worked out, since super users are treated
            // as same sex.
            isSuper = TextUtils.equals(info.getIs_super(),"1");
            if (UserSession.getInstance().getUser() != null && !LiveDataHub.isSpecialAccount(userId) && !isSuper) {
                boolean isMyFemale = UserSession.getInstance().getUser().isFemale();
                //同性
                if (isMyFemale == info.isFemale()) {
                    relationType = RELATION_SAME_SEX;
                } else {
                    //女孩看男生
                    if (isMyFemale) {
                        relationType = RELATION_FEMALE;
                    } else {    //男孩看女生
                        relationType = RELATION_STRANGER;
                    }
                }
            } else {
                relationType = RELATION_SAME_SEX;
            }

            bottomContainerFrame.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            updateEditMode(false);
            setBottomBarVisible(true);

            loadLiveRoom(info);

            //判断是否禁用
            UserInfo userInfo = UserSession.getInstance().getUser();
            // The ban check runs only when the session user's is_super is "1"; with no session
            // user loaded a refresh is started and this bind skips the check.
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.getIs_super()) && userInfo.getIs_super().equals("1")) {
                    //主管查看
                    checkBanState(info, userInfo);
                }
            } else {
                UserSession.getInstance().refreshUser(true);
            }

            // Each bind resets friend, blacklist and follow state from the server's flags.
            friendState = UserSession.getInstance().isTrueValue(info.getIs_friend()) ? 1 : 0;
            blacklistState = UserSession.getInstance().isTrueValue(info.getIn_blacklist()) ? 1 : 0;
            if (UserSession.getInstance().isTrueValue(info.getIs_follow())) {
                // 已关注
                followState = 1;
                updateFollowButtons(true);
            } else {
                followState = 0;
                updateFollowButtons(false);
            }

            // Resets the first-like guard from the server, so an already liked user never reports
            // the like again.
            hasLikeNotified = info.isLike();
            updateLikeView(info.isLike());
        } else {
            bottomContainerFrame.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);
            bottomActionLayout.setVisibility(View.GONE);
            updateEditMode(true);
        }

        // Runs for own and other profiles; updatePhotoList with false rebuilds the whole list and
        // highlights the avatar.
        updateCertificationView(info);
        updatePhotoList(info, false);
        if (isOtherUser) {
            // Looping and auto-scrolling are enabled only for other users.
            bannerRecycler.setLoopEnabled(true);
            bannerRecycler.setAutoScroll(true);
        }
        showContent();
    }

    private void updateCertificationView(UserInfo info){
        boolean isCert = false;
        // Female users show the real-person label when isRealPersonCer() is true, male users the
        // identity label when is_identified is 1; otherwise the label is hidden.
        if (info.isFemale()) {
            certificationText.setText(R.string.real_certification_title);
            isCert = info.isRealPersonCer();
        } else {
            certificationText.setText(R.string.real_identity);
            isCert = info.getIs_identified() == 1;
        }
        if (isCert) {
            certificationText.setVisibility(View.VISIBLE);
        } else {
            certificationText.setVisibility(View.GONE);
        }
    }

    private void setVoiceContent(String audioUrl) {
        // Empty or null hides the block; otherwise the player loads the URL and the animation is
        // prepared.
        if (TextUtils.isEmpty(audioUrl)) {
            voiceInfoLayout.setVisibility(View.GONE);
        } else {
            startVoicePlayer(Objects.requireNonNull(audioUrl));
            showVoiceAnimation();
        }
    }

    /**
     * 更新底部按钮（已喜欢）
     */
    private void updateLikeView(boolean like) {
        // The like label and the love status tag change together.
        if (like) {
            greetText.setText(getString(R.string.already_like));
            loveStatusText.setVisibility(View.VISIBLE);
        } else {
            greetText.setText(getString(R.string.like));
            loveStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * 取消缩放动画
     */
    private void cancelScaleAnimation() {
        // Update listeners are removed before cancel so no callback fires during it, and the greet
        // icon's scale is reset to 1.
        if (scaleAnimator != null) {
            scaleAnimator.removeAllUpdateListeners();
            scaleAnimator.cancel();
            scaleAnimator = null;
            greetIcon.setScaleX(1.0f);
            greetIcon.setScaleY(1.0f);
        }
    }

    private void checkBanState(UserInfo data, UserInfo userInfo) {
        // Uses the session user's sup_is_ban: "1" derives banState once from the viewed user's
        // is_forever ("2" gives 1, anything else 2); any other value hides both ban layouts; an
        // empty value shows a missing-parameter toast.
        if (!TextUtils.isEmpty(userInfo.getSup_is_ban())) {
            //判断是否禁用
            if (userInfo.getSup_is_ban().equals("1")) {
                if (firstBanCheck) {
                    if (data.getIs_forever().equals("2")) {
                        banState = 1;
                    } else {
                        banState = 2;
                    }
                    firstBanCheck = false;
                }
            } else {
                disableLayout.setVisibility(View.GONE);
                ableLayout.setVisibility(View.GONE);
            }
        } else {
            ToastUtils.showText(getString(R.string.missing_required_parameters));
        }
    }

    private void loadLiveRoom(UserInfo data) {
        data.getLive_room();
    }

    private void bindPhotos(UserInfo info) {
        Logger.debug("deleteHeaderPics");
        // 先将本地的清空
        if (photoList != null) {
            photoList.clear();
        }
        photoList.addAll(info.getPhotos());
        //首位添加头像的占位
        Photo headerPhoto = new Photo(Parcel.obtain());
        headerPhoto.setPic(info.getAvatar());
        headerPhoto.setType(1000);
        headerPhoto.setSelect(false);
        photoList.add(0, headerPhoto);

        albumAdapter.setList(photoList);
        albumAdapter.notifyDataSetChanged();

        avatarAdapter.setPhotos(photoList);
        avatarAdapter.notifyDataSetChanged();

        // 控制新增照片按钮显示
        if (albumAdapter.getData().size() < 16) {
            addIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新用户信息（头像相关）
     *
     * @param info         用户信息
     * @param refreshFirst 是否更新第一张照片
     */
    private void updatePhotoList(UserInfo info, boolean refreshFirst) {

        // With refreshFirst and a non-empty list only the avatar at index 0 changes, and the
        // highlight is left alone.
        if (refreshFirst && photoList != null && photoList.size() > 0) {
            photoList.get(0).setPic(info.getAvatar());
            albumAdapter.setData(0, photoList.get(0));
            avatarAdapter.setPhotos(photoList);
            avatarAdapter.notifyDataSetChanged();
            return;
        }

        if (photoList != null) {
            photoList.clear();
        }

        if (photoList != null) {
            photoList.addAll(info.getPhotos());
        }
        Photo headerPhoto = new Photo(Parcel.obtain());
        headerPhoto.setPic(info.getAvatar());
        headerPhoto.setType(1000);

        // A full rebuild highlights the avatar and sets selectedPhotoIndex to 0, so the next
        // onPhotoSelected clears it correctly.
        headerPhoto.setSelect(true);
        selectedPhotoIndex = 0;
        photoList.add(0, headerPhoto);

        albumAdapter.setList(photoList);
        avatarAdapter.setPhotos(photoList);
        avatarAdapter.notifyDataSetChanged();

        // 控制新增照片按钮显示
        if (albumAdapter.getData().size() >= 16) {
            addIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 更新头像
     */
    private void uploadAvatar(String storagePath, String ossPath) {
        // 释放上传请求的资源
        disposeUpload();

        showLoading(false);

        // Pipeline: fetch STS credentials, upload the file and update the profile inside
        // buildUploadRequest, check the response with ResponseTransformer, then report through
        // handleUploadResult or handleUploadError.
        requestDisposable = Single.fromObservable(ApiRepository.getInstance().fetchStsCredentials())
                .flatMap((io.reactivex.functions.Function<HttpResp, SingleSource<HttpResp>>) resp -> buildUploadRequest(ossPath, storagePath, resp))
                .compose(new ResponseTransformer())
                .subscribe((io.reactivex.functions.Consumer<HttpResp>) resp -> handleUploadResult(resp), (io.reactivex.functions.Consumer<Throwable>) err -> handleUploadError(err));
    }

    private SingleSource buildUploadRequest(String ossPath, String storagePath, HttpResp resp) throws Exception {
        // On a successful STS response the credentials are cached, the OSS client is set up and
        // the file is uploaded. Only an upload result of 0 leads to the profile request, whose
        // avatar is the OSS base path plus uploadUrl; here uploadUrl and ossPath hold the same
        // key.
        if (resp.isSuccessful()) {
            StsModel body = (StsModel) resp.getInfo();
            if (body != null) {
                // 缓存sts鉴权信息
                StsCache.getInstance().setCachedSts(body);
                // 创建oss client
                OssUploader.getInstance().initClient(body);
                // 上传本地图片到oss
                if (OssUploader.getInstance().uploadFile(ossPath, storagePath) == 0) {
                    Logger.info("");
                    final String access_token = PreferenceStore.get("access_token");
                    ProfileRequest request = new UserService2()
                            .profile()
                            .withToken(access_token);
                    request.setAvatar(OssUtils.getBasePath() + uploadUrl);
                    return Single.fromObservable(request.send());
                }
            }
        }

        // Any failure above gives a default-constructed HttpResp, and handleUploadResult then
        // judges it by isSuccessful.
        return Single.just(new HttpResp());
    }

    private void handleUploadResult(HttpResp resp) throws Exception {
        dismissLoading();
        if (resp.isSuccessful()) {
            // 上传成功到服务器，刷新数据
            Logger.debug("");
            ToastUtils.show(getText(R.string.upload_success).toString());
            // The response info is treated as the new Photo and added to the strip without a
            // highlight.
            Photo photo = (Photo) resp.getInfo();
            photo.setPic(photo.getPic());
            photo.setType(photo.getType());
            photo.setCover(photo.getCover());
            photo.setId(photo.getId());
            photo.setStatus(photo.getStatus());
            photo.setSelect(false);
            albumAdapter.addData(photo);
            avatarAdapter.setPhotos(photoList);
            avatarAdapter.notifyDataSetChanged();
            // 存储到缓存
            List<Photo> photos = new ArrayList<>();
            photos.addAll(albumAdapter.getData());
            photos.remove(0);
            UserSession.getInstance().getUser().setPhotos(photos);
            // 控制新增照片按钮显示
            if (albumAdapter.getData().size() >= 16) {
                addIcon.setVisibility(View.GONE);
            }
        } else {
            // On failure the server's message is shown as a toast.
            ToastUtils.show(resp.getMsg());
        }
    }

    private void handleUploadError(Throwable throwable) throws Exception {
        dismissLoading();
        ToastUtils.showText(getString(R.string.request_fail));
    }

    private void disposeUpload() {
        // Safe to call with nothing pending; a disposed chain delivers no result.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
    }

    private void getUploadSignature(String videoPath) {
        showLoading(false);
        // A signature and its fetch time are kept in preferences and reused for any upload on the
        // same day as the fetch; otherwise a fresh one is requested and stored before uploading.
        long time = PreferenceStore.getLong("get_tx_upload_signature_time", 0L);
        if (DateUtils.isSameDay(System.currentTimeMillis(), time)) {
            //使用缓存的视频上传签名
            String signature = PreferenceStore.getString("tx_upload_signature","");
            startVideoUpload(videoPath,signature);
        } else {
            final String access_token = PreferenceStore.get("access_token");
            LiveDataRequest request = HttpClient
                    .post(ApiUrls.apiBaseUrl + ApiUrls.videoSignPath)
                    .param("access_token", access_token)
                    .param("type", "1");
            request.execute(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
                @Override
                public void onSuccess(CommonBean data) {
                    PreferenceStore.setLong("get_tx_upload_signature_time", System.currentTimeMillis());
                    PreferenceStore.setString("tx_upload_signature", data.getSign());
                    startVideoUpload(videoPath,data.getSign());
                }

                @Override
                public void onError(ApiException e) {
                    // On failure loading is dismissed and no upload starts.
                    super.onError(e);
                    dismissLoading();
                }
            });
        }
    }

    private void startVideoUpload(String videoPath,String signature) {
        // This fragment is the listener, so progress and completion arrive in onPublishProgress
        // and onPublishComplete.
        if (videoUploader == null) {
            videoUploader = new TXUGCPublish(requireActivity(), AppFacade.getAccountId());
            videoUploader.setListener(this);
        }
        //腾讯视频上传部分
        TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
        param.signature = signature;
        param.videoPath = videoPath;
        param.coverPath = videoUploader.getCoverPath(videoPath);
        Logger.debug(videoUploader.getCoverPath(videoPath));
        int result = videoUploader.publishVideo(param);
        // A non-zero return means the publish did not start, so loading is dismissed and the code
        // is shown; zero leaves loading up until onPublishComplete.
        if (result != 0) {
            dismissLoading();
            ToastUtils.show("failure code：" + result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running avatar upload so its callbacks cannot reach a destroyed fragment.
        disposeUpload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            boolean isAndroidQ = com.luck.picture.lib.tools.SdkVersionUtils.checkedAndroid_Q();
            //选择需要上传的图片
            switch (requestCode) {
                // 188 matches the request code in openPhotoPicker. Only the first selected item is
                // used, which fits the single-selection mode set there.
                case 188:

                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    // Images prefer the compressed file and otherwise use the Android 10 copy or
                    // the original path; the same path names the OSS key and is the file that gets
                    // uploaded.
                    if (selectedMedia.get(0).getMimeType().startsWith("image/")) {
                        // 图片
                        if (isAndroidQ) {
                            // 安卓10
                             uploadUrl =OssUtils.getImageDir()+
                                     OssUtils.buildFileName(TextUtils.isEmpty(selectedMedia.get(0).getCompressPath()) ? selectedMedia.get(0).getAndroidQToPath() : selectedMedia.get(0).getCompressPath());
                            uploadAvatar(TextUtils.isEmpty(selectedMedia.get(0).getCompressPath()) ? selectedMedia.get(0).getAndroidQToPath() : selectedMedia.get(0).getCompressPath(),uploadUrl);
                        } else {
                            // 安卓9及以下
                            uploadUrl = OssUtils.getImageDir()+
                                    OssUtils.buildFileName(TextUtils.isEmpty(selectedMedia.get(0).getCompressPath()) ? selectedMedia.get(0).getPath() : selectedMedia.get(0).getCompressPath());
                            uploadAvatar(TextUtils.isEmpty(selectedMedia.get(0).getCompressPath()) ? selectedMedia.get(0).getPath() : selectedMedia.get(0).getCompressPath(),uploadUrl);
                        }
                    } else if (selectedMedia.get(0).getMimeType().startsWith("video/")) {
                        // 视频，走腾讯云上传
                        if (isAndroidQ) {
                            // 安卓10
                            LocalMedia media = selectedMedia.get(0);
                            String videoPath = media.getAndroidQToPath();
                            if (TextUtils.isEmpty(videoPath)) {
                                videoPath = media.getPath();
                                // 处理安卓10可能会存在的uri地址
                                // eg. content://media/external/images/media/565078
                                if (!TextUtils.isEmpty(videoPath) && videoPath.startsWith("content://")) {
                                    String contentUri = videoPath;
                                    videoPath = media.getRealPath();
                                    if (TextUtils.isEmpty(videoPath)) {
                                        videoPath = FileProviderUtils.getFilePath(requireContext(), Uri.parse(contentUri));
                                    }
                                }
                            }

                            getUploadSignature(videoPath);
                        } else {
                            // 安卓9及以下
                            getUploadSignature(selectedMedia.get(0).getPath());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onPublishProgress(long uploadBytes, long totalBytes) {
        // Percentage from bytes. Example: 512 of 2048 bytes gives 25.
        int progress = (int) (uploadBytes * 100 / totalBytes);
        Logger.debug(progress + "==uploadProgress");
    }

    @Override
    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
        dismissLoading();
        Logger.debug(result.retCode + " Msg:" + (result.retCode == 0 ? result.videoURL + "***" + result.coverURL : result.descMsg));
        // Code 0 sends the video and cover URLs to the album; any other code shows the description
        // text.
        if (result.retCode == 0) {
            uploadVideoCover(result.videoURL, result.coverURL);
        } else {
            dismissLoading();
            ToastUtils.show(result.descMsg);
        }
    }

    /**
     * 传url和缩略图url到服务器
     */
    private void uploadVideoCover(String videoUrl, String coverUrl) {
        final String access_token = PreferenceStore.get("access_token");
        // Registers the uploaded video with its cover and, on success, adds it to the strip and
        // session cache the same way handleUploadResult does for images.
        LiveDataRequest request = HttpClient
                .post(ApiUrls.apiBaseUrl + ApiUrls.albumUploadPath)
                .param("access_token", access_token)
                .param("video", videoUrl)
                .param("cover", coverUrl);
        request.execute(new ResponseCallback<Photo>(dialogProvider, false, false) {
            @Override
            public void onSuccess(Photo data) {
                //上传成功到服务器，刷新数据
                dismissLoading();

                //构造photo 加入相册中
                Photo photo = new Photo(Parcel.obtain());
                photo.setPic(data.getPic());
                photo.setType(data.getType());
                photo.setCover(data.getCover());
                photo.setId(data.getId());
                photo.setSelect(false);

                albumAdapter.addData(photo);

                avatarAdapter.setPhotos(photoList);
                avatarAdapter.notifyDataSetChanged();
                // 存储到缓存
                List<Photo> photos = new ArrayList<>();
                photos.addAll(albumAdapter.getData());
                photos.remove(0);
                UserSession.getInstance().getUser().setPhotos(photos);
                ToastUtils.show(getText(R.string.upload_success).toString());
                // 控制新增照片按钮显示
                if (albumAdapter.getData().size() >= 16) {
                    addIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                dismissLoading();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing goes through toggleVoice so the icon and animation stop with the audio.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            toggleVoice();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (audioPlayer != null) {
            // Releasing and clearing the player makes the next startVoicePlayer build a new one
            // for the new view.
            audioPlayer.release();
            audioPlayer = null;
        }

        cancelScaleAnimation();
    }

    /**
     * 复制用户id
     */
    private void copyUserId(){
        ClipboardManager clipboard = (ClipboardManager)requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing is copied when the shown id is empty or there is no clipboard service.
        if (!TextUtils.isEmpty(locationkeyText.getText().toString())&&clipboard!=null) {
            ClipData clipData = ClipData.newPlainText("userId", locationkeyText.getText().toString());
            clipboard.setPrimaryClip(clipData);
            ToastUtils.showText( requireContext().getResources().getString(R.string.user_detail_copy_success));
        }
    }

    private void requestCallPermissions(String storage, String audio, String phone) {
        //清空请求的计数
        permissionCount = 0;
        //存储没有权限的名字
        ArrayList<String> providerList = new ArrayList<>();
        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
        // requestEach emits once per permission; each denied permission adds its display name to
        // providerList, whether or not the rationale can still be shown.
        getCompositeDisposable().add(rxPermissions.requestEach(storage, audio, phone)
                .subscribe(new io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>() {
                    @Override
                    public void accept(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
                        permissionCount++;
                        if (permission.granted) {
                            //授权成功
                            if (permission.name.equals(storage)) {
                                storagePermGranted = true;
                            } else if (permission.name.equals(audio)) {
                                audioPermGranted = true;
                            } else if (permission.name.equals(phone)) {
                                phonePermGranted = true;
                            }

                            //已获得所有的权限
                            if (storagePermGranted && audioPermGranted && phonePermGranted) {
                                //复位相关状态
                                storagePermGranted = false;
                                cameraPermGranted = false;
                                audioPermGranted = false;
                                phonePermGranted = false;
                                startVoiceVideoChat();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //被拒绝，未勾选不再询问
                            providerList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            //被拒绝，且勾选了不再询问
                            providerList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }

                        // After the third emission the tips are shown with the collected denied
                        // names.
                        if (permissionCount == 3) {
                            PermissionSettingsUtils.showPermissionTips(UserDetailFragment.this.requireActivity(), providerList);
                        }
                    }
                }));
    }

    @Override
    protected boolean hasTopBar() {
        // Returns false so the base fragment adds no top bar; the top-bar calls here work on the
        // views set up by initTopBarViews.
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        // Turns on the loading page, so the layout from createLoadingView is shown until
        // showContent.
        return true;
    }
}
