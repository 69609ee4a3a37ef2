/*
 * Hosts a web page inside a fragment and lets that page call native code for sharing, recharging,
 * paying, jumping to app screens and saving images. Factory methods pack the page URL and options
 * into arguments, which parseArguments reads back into fields before the view is built. Once the
 * content is ready, initData loads the page and attaches the JavaScript bridges. Bridge methods
 * run off the main thread, so they hand work to the UI thread, to the web view's queue or to a
 * handler. Payment results and bus events come back as calls into page functions that refresh the
 * web content and the cached user.
 */
package com.calvevik.date.main.webview;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.DownloadProgressDialog;
import com.calvevik.date.dialog.LiveShareDialog2;
import com.calvevik.date.dialog.RechargeDialogFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.login.RegisterInfoActivity;
import com.calvevik.date.login.RegisterSexActivity;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.RechargeAlipayBean;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.publish.PublishActivity;
import com.calvevik.date.main.dynamic.publish.TopicDynamicListActivity;
import com.calvevik.date.main.home.videorecord.VideoRecordActivity;
import com.calvevik.date.main.http.user.model.RechargeMenuBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.connection.MyConnectionActivity;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.me.nobility.NobilityActivity;
import com.calvevik.date.main.webview.bridge.WebActionHandler;
import com.calvevik.date.main.webview.bridge.WebActionRouter;
import com.calvevik.date.main.webview.keys.PageRoutes;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.pay.PayResult;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityHelper;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.ImageUtils;
import com.calvevik.date.utils.QuickLoginHelper;
import com.calvevik.date.utils.WeChatShareHelper;
import com.calvevik.date.view.CommWebView;
import com.calvevik.date.view.WebViewWithProgress;
import com.meldetro.thirdplatform.api.ThirdPlatformCallback;
import com.meldetro.thirdplatform.pay.AlipayPayTask;
import com.meldetro.thirdplatform.manager.ThirdPlatformManager;
import com.meldetro.thirdplatform.share.PayRecordManager;
import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.meldetro.thirdplatform.share.WxPayRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reads its options from arguments built by the static factories, so new screens should be created
 * through one of them rather than the constructor.
 */
public class CommWebViewFragment extends BaseDataFragment {

    /**
     * Set in onContentReady from the inflated layout; every later lifecycle and bridge method
     * dereferences it without a null check, so it must not be used before the content view exists.
     */
    private CommWebView webView;
    private String pageUrl;
    private String pageTitle;
    /**
     * Owner user id and rid are sent to the page by getTokenInfo; parseArguments defaults both to
     * an empty string, so they are never null.
     */
    private String ownerUserId;
    private String rid;
    /**
     * Read from "is_share". Only the value 1 turns on the share icon, the share dialog and the
     * exit event; any value above 0 loads the share fields.
     */
    private int shareType;
    private ProgressBar progressBar;
    private boolean needRefreshOnResume;
    private boolean noTitleBar;
    /**
     * Only created for advertising pages in non-debug builds, so every use checks for null.
     */
    private QuickLoginHelper loadingHelper;

    private String shareTitle;
    private String shareContent;
    private String shareIcon;
    /**
     * Stays -1 unless the page was opened as a share page with a banner id; onMsgEvent skips
     * banner reports while it is not positive.
     */
    private int bannerId = -1;
    private String pointId;
    private String pointWechat;
    private String pointTimeline;

    private UserInfo userInfo;
    private WeChatShareHelper shareHelper;

    /**
     * Looks up handlers for page names that jumpToPage does not match itself.
     */
    private WebActionRouter pageActions;

    private WechatApi wechatApi;
    private boolean isAdvertising;

    /**
     * Created lazily by ensureDisposables and disposed and set to null in onDestroy, so every
     * request path calls ensureDisposables before adding to it.
     */
    private CompositeDisposable disposables3;

    /**
     * The message code that SaveImageHandler treats as a save-image request; the message carries
     * the base64 image text as its obj.
     */
    private static final int MSG_SAFE_INDEX_ID = 100;
    /**
     * Built when the field is initialised, so it is bound to the looper of the thread that creates
     * the fragment.
     */
    private final SaveImageHandler messageHandler = new SaveImageHandler(this);
    /**
     * True only for fragments from newRechargeInstance; it switches on the floating back icon in
     * onContentReady.
     */
    private boolean isRechargeActivity;

    /**
     * Plain page with a title; the title, when non-empty, overrides the title reported by the page
     * in ChromeClient.
     */
    public static CommWebViewFragment newInstance(String pageUrl, String pageTitle) {

        Bundle args = new Bundle();

        args.putString("url", pageUrl);
        args.putString("title", pageTitle);

        CommWebViewFragment fragment = new CommWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used when the page needs to know whose content it shows; the owner id and rid reach the page
     * through getTokenInfo.
     */
    public static CommWebViewFragment newInstanceWithBar(String pageUrl, String ownerUserId, String rid, boolean noTitleBar) {
        Bundle args = new Bundle();
        args.putString("url", pageUrl);
        args.putString("ownerUserId", ownerUserId);
        args.putBoolean("no_title_bar", noTitleBar);
        args.putString("rid", rid);
        CommWebViewFragment fragment = new CommWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The recharge layout flag is always set to true here, which makes onContentReady show its own
     * back icon.
     */
    public static CommWebViewFragment newRechargeInstance(String pageUrl, boolean noTitleBar) {
        Bundle args = new Bundle();
        args.putString("url", pageUrl);
        args.putBoolean("no_title_bar", noTitleBar);
        args.putBoolean("recharge_activity", true);
        CommWebViewFragment fragment = new CommWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * isShared is stored under "is_share"; the share strings, points and banner id are only read
     * back when it is greater than 0.
     */
    public static CommWebViewFragment newShareInstance(String pageUrl, String pageTitle, String shareTitle, String shareContent, String shareIcon, int isShared, String pointId, String pointWechat, String pointTimeline, boolean isAd, int bannerId) {
        Bundle args = new Bundle();
        args.putString("url", pageUrl);
        args.putString("title", pageTitle);
        args.putString("share_title", shareTitle);
        args.putString("share_content", shareContent);
        args.putString("share_icon", shareIcon);
        args.putInt("is_share", isShared);
        args.putString("point", pointId);
        args.putString("point_wechat", pointWechat);
        args.putString("point_timeline", pointTimeline);
        args.putBoolean("is_advertising", isAd);
        args.putInt("banner_id", bannerId);
        CommWebViewFragment fragment = new CommWebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        // Keys that are missing fall back to false, 0 or null, so a plain page gets shareType 0
        // and no advertising behaviour.
        isRechargeActivity = arguments.getBoolean("recharge_activity");
        pageUrl = arguments.getString("url");
        pageTitle = arguments.getString("title");
        shareType = arguments.getInt("is_share");
        ownerUserId = arguments.getString("ownerUserId", "");
        rid = arguments.getString("rid", "");
        noTitleBar = arguments.getBoolean("no_title_bar", false);
        isAdvertising = arguments.getBoolean("is_advertising", false);

        // For example is_share 0 leaves shareTitle null and bannerId at -1, which also keeps
        // banner reports off.
        if (shareType > 0) {
            shareTitle = arguments.getString("share_title");
            shareContent = arguments.getString("share_content");
            shareIcon = arguments.getString("share_icon");
            pointId = arguments.getString("point");
            pointWechat = arguments.getString("point_wechat");
            pointTimeline = arguments.getString("point_timeline");
            bannerId = arguments.getInt("banner_id", -1);
        }

        Logger.debug("initArgs mUrl =" + pageUrl);
    }

    @Override
    protected void exitPage() {
        Logger.info("返回back" + "Click");
        // Share pages post bus event type 82 on the way out so other listeners can react before
        // the page closes.
        if (shareType == 1) {
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(82);
            org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
        }
        // Advertising pages route the user onward before the normal exit runs, because the ad may
        // be the first screen shown.
        if (isAdvertising) {
            exitToHomeOrLogin();
        }
        super.exitPage();
    }

    @Override
    protected void onTopBarRightIconClick() {
        // The right icon is only set for share pages, in onPageFinished, so other values do
        // nothing here.
        if (shareType == 1) {
            LiveShareDialog2 liveShareDialog2 = new LiveShareDialog2(requireContext(), pageUrl, pageTitle, shareTitle, shareContent, shareIcon, pointWechat, pointTimeline);
            liveShareDialog2.show();
        }
    }

    @Override
    protected boolean hasTopBar() {
        return !noTitleBar;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_web_view);
    }

    @Override
    protected void onContentReady() {
        // Top bar styling runs before visibility is chosen; with noTitleBar the bar is hidden
        // right after.
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        setTopBarRightTextVisible(false);
        WebViewWithProgress webViewWithProgress = findView(R.id.frag_web_view);
        progressBar = webViewWithProgress.getProgressBar_();
        webView = webViewWithProgress.getWebView();

        setTopBarVisible(!noTitleBar);
        // The recharge layout has no title bar, so it shows its own back icon that leads to the
        // same exitPage path as the top bar.
        if (isRechargeActivity) {
            //调整样式
            ImageView backIv = findView(R.id.act_web_view_back_iv);

            // The cast assumes the back icon sits directly inside a FrameLayout in
            // fragment_web_view.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backIv.getLayoutParams();
            // Moving the icon down by the status bar height keeps it below the status bar on an
            // immersive screen.
            layoutParams.topMargin = ImmersionBar.getStatusBarHeight(this);
            backIv.setLayoutParams(layoutParams);
            // The click listener base class decides when repeated taps are ignored; the handler
            // itself just exits.
            backIv.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    exitPage();
                }
            });
            backIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // The router and user are prepared before the page loads, because bridge calls can arrive
        // as soon as it runs.
        pageActions = new WebActionRouter();
        userInfo = UserSession.getInstance().getUser();

        // In debug mode the share helper, login helper and WeChat API stay null, so the share and
        // pay paths that check for null do nothing there.
        if (!FeatureFlags.isDebugMode) {
            shareHelper = new WeChatShareHelper(activity);

            if (isAdvertising) {
                loadingHelper = new QuickLoginHelper((AppCompatActivity) requireActivity(), false, true, false, false);
            }
            // The WeChat API is needed by both pay paths: launchWechatPay and launchAlipayPay both
            // return early while it is null.
            wechatApi = WechatApiFactory.create(requireActivity(), "WECHAT_APP_ID", true);
        }

        // Registration is balanced by the unregister in onDestroy; without it onMsgEvent would
        // never receive events.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        webView.loadUrl(pageUrl);
        // Each page load here and each javascript: call below is also passed to the auto-track
        // analytics helper with the same URL.
        SensorsDataAutoTrackHelper.loadUrl2(webView, pageUrl);
        webView.setBrowserViewClient(new PageClient());
        webView.setBrowserChromeClient(new ChromeClient(webView));
        // The fragment itself is exposed twice, as Recharge_FLOWER and GET_SHARE_URL, so both
        // names reach rechargeFlower and getChatCardShareUrl.
        webView.addJavascriptInterface(this, "Recharge_FLOWER");
        // JsBridge holds the larger set of calls: token, recharge, gift, statistics, page jumps
        // and app download.
        webView.addJavascriptInterface(new JsBridge(), "Android_Method");
        webView.addJavascriptInterface(this, "GET_SHARE_URL");
    }

    /**
     * Opens the recharge screen for one item picked in the page; the JSON must map to a recharge
     * item whose id is passed on.
     */
    @JavascriptInterface
    public void rechargeFlower(String json) {
        // Empty or null JSON is ignored, so the page can call this with no item without effect.
        if (!TextUtils.isEmpty(json)) {
            RechargeMenuBean.RechargeItem rechargeItem = new Gson().fromJson(json, RechargeMenuBean.RechargeItem.class);
            CommActivity.startConsumerRecharge(requireContext(), 1, rechargeItem.getId());
        }
    }


    /**
     * Bridge calls arrive off the main thread; the image case goes through messageHandler so that
     * saving starts on the handler's looper.
     */
    @JavascriptInterface
    public void getChatCardShareUrl(String url, int shareType) {
        Logger.info(url + "&&&" + shareType);

        // When no user is cached, the user name in the title is left empty rather than failing.
        final String title = getString(R.string.chat_card_share_title, userInfo == null ? "" : userInfo.getName());
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        final String desc = getString(R.string.chat_card_share_content);

        // shareType 1 and 2 share the same page to WeChat with scene 0 and scene 1; any value
        // other than 1 to 3 does nothing.
        if (1 == shareType) {
            if (shareHelper != null) {
                shareHelper.shareWebPage(url, title, bitmap, desc, 0);
            }
        } else if (2 == shareType) {
            if (shareHelper != null) {
                shareHelper.shareWebPage(url, title, bitmap, desc, 1);
            }
        } else if (3 == shareType) {
            // In case 3 the url argument is a base64 data string of an image, not a link;
            // saveBase64Image later splits it at the comma.
            messageHandler.sendMessage(messageHandler.obtainMessage(MSG_SAFE_INDEX_ID, url));
        }
    }


    /**
     * Runs on the main thread through webView.post from jumpAndroidPage. It reads "pageName" from
     * the JSON, opens the matching screen or posts a bus event, then closes the host activity
     * unless a branch returned early.
     */
    private void jumpToPage(String action) {
        Logger.info(action);
        // Non-JSON text makes the parser throw here, before any branch runs.
        JSONObject parseObject = JSON.parseObject(action);

        // JSON without a pageName does nothing at all and leaves the host open.
        if (parseObject.containsKey("pageName")) {
            String pageName = parseObject.getString("pageName");
            //动态
            if (PageRoutes.taShow.equals(parseObject.getString("pageName"))) {
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(92);
                msgEvent.setContent(PageRoutes.taShow);
                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
            } else if (PageRoutes.taShowShootVideo.equals(parseObject.getString("pageName"))) {
                //小视频
                VideoRecordActivity.start(requireActivity());

            } else if (PageRoutes.taLive.equals(parseObject.getString("pageName"))) {

                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(92);
                msgEvent.setContent(PageRoutes.taLive);
                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
            } else if (PageRoutes.squareDynamic.equals(parseObject.getString("pageName"))) {
                //广场页动态
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(92);
                msgEvent.setContent(PageRoutes.squareDynamic);
                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
            } else if (PageRoutes.squareEncounter.equals(parseObject.getString("pageName"))) {
                //广场页缘份
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(92);
                msgEvent.setContent(PageRoutes.squareEncounter);
                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
            } else if (PageRoutes.squareDynamicRelease.equals(parseObject.getString("pageName"))) {
                //发布动态
                PublishActivity.start(requireContext(), null);
            } else if (PageRoutes.squareDynamicTopic.equals(parseObject.getString("pageName"))) {
                //动态话题详情列表
                if (parseObject.containsKey("topicName") && parseObject.containsKey("topicId")) {
                    // Both topic keys must be present; topicId must be a decimal integer string,
                    // because Integer.parseInt throws on anything else.
                    TopicInfo topicInfo = new TopicInfo();
                    topicInfo.setId(Integer.parseInt(parseObject.getString("topicId")));
                    topicInfo.setTopic(parseObject.getString("topicName"));
                    TopicDynamicListActivity.start(requireContext(), topicInfo);
                }

            } else if (PageRoutes.mineMyConnections.equals(parseObject.getString("pageName"))) {
                //我的好友
                MyConnectionActivity.start(requireActivity());
            } else if (PageRoutes.mineBasicInformation.equals(parseObject.getString("pageName"))) {
                //基本信息
                CommActivity.startBasicInfo(requireActivity());
            } else if (PageRoutes.mineMyWallet.equals(parseObject.getString("pageName"))) {
                //钱包
                CommActivity.startWallet(requireActivity());
            } else if (PageRoutes.mineNoble.equals(parseObject.getString("pageName"))) {
                //贵族
                UserInfo userInfo1 = UserSession.getInstance().getUser();
                // With no cached user a refresh is requested and the method returns, so the host
                // stays open and the page can be tapped again.
                if (userInfo1 == null) {
                    UserSession.getInstance().refreshUser(false);
                    return;
                }
                NobilityActivity.start(requireActivity(), userInfo1.getNoble_id());
            } else if (PageRoutes.mineTaskCenter.equals(parseObject.getString("pageName"))) {
                //任务
                CommActivity.startTaskCenter(requireActivity());
            } else if (PageRoutes.mineUserDetail.equals(parseObject.getString("pageName"))) {
                //用户详情
                if (parseObject.containsKey("userId")) {
                    // Returning here keeps the web page's host open behind the user detail screen;
                    // without a userId the branch falls through and the host is closed.
                    UserDetailActivity.start(requireActivity(), parseObject.getString("userId"));
                    return;
                }

            } else if (PageRoutes.taLiveRoom.equals(parseObject.getString("pageName"))) {
                //进入直播间
                if (parseObject.containsKey("liveId") && !TextUtils.isEmpty(parseObject.getString("liveId"))) {
                    // The live room is entered asynchronously and the host is closed only on a
                    // successful result, so this branch returns instead of finishing now.
                    requireActivity().runOnUiThread(() -> {
                        enterLiveFromJson(parseObject);
                    });
                    return;
                }
            } else {
                // Any other name goes to the router; unknown names have no handler, yet the host
                // still closes below.
                WebActionHandler handler = pageActions.getHandler(pageName);
                if (handler != null) {
                    handler.handle(requireContext(), parseObject);
                }
            }

            // Checked after dispatch so the flag is set whichever branch handled the name;
            // onResume then calls refreshGiftData once.
            if (PageRoutes.mineMyFlower.equals(parseObject.getString("pageName"))) {
                needRefreshOnResume = true;
            }

            // Reached for every handled name that did not return early, including names no handler
            // knows.
            finishHostActivity();
        }
    }

    /**
     * liveId is parsed as an int, so it must be a numeric string; the caller has already checked
     * it is not empty.
     */
    private void enterLiveFromJson(JSONObject parseObject) {
        enterLiveRoom(Integer.parseInt(parseObject.getString("liveId")));
    }

    /**
     * The result is observed with this fragment as lifecycle owner, so it is dropped if the
     * fragment is gone before it arrives.
     */
    private void enterLiveRoom(int liveId) {
        String token = PreferenceStore.getStringValue("access_token");

        LiveEnterRepository.getInstance().enterLive(token, liveId + "")
                .observe(this, this::handleEnterLiveResult);
    }

    /**
     * A failed result leaves the host open and shows nothing; only success starts the live room
     * and closes the host.
     */
    private void handleEnterLiveResult(CommRespData<IsEnterLiveBean> commRespData) {
        if (commRespData.success) {
            ActivityNavigator.startLiveRoom(requireActivity(), commRespData);
            finishHostActivity();
        }
    }

    /**
     * Drives the progress bar during page loads and shows the share icon once a share page has
     * loaded.
     */
    private class PageClient extends CommWebView.ViewClientBase {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            // The icon appears only after each load finishes, so the share action is offered for a
            // loaded page.
            if (shareType == 1) {
                setTopBarRightIconResource(R.drawable.ic_web_share);
            }
        }

        /**
         * Load errors are swallowed: no message is shown and the progress bar is left as the other
         * callbacks set it.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    /**
     * Passes the web view to the base chrome client and handles titles and load progress.
     */
    private class ChromeClient extends CommWebView.ChromeClientBase {
        private ChromeClient(CommWebView webView) {
            super(webView);
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A null title is ignored; otherwise a title given in the arguments wins over the
            // page's own title, as in "Help" staying "Help".
            if (title != null) {
                if (TextUtils.isEmpty(pageTitle)) {
                    setTopBarTitle(title);
                } else {
                    setTopBarTitle(pageTitle);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // At 100 the bar is hidden but still set to 100, so the next load starts from a full
            // bar until it is updated.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            }
            progressBar.setProgress(progress);
        }
    }

    /**
     * H5调用原生方法
     */
    class JsBridge {

        /**
         * Answers the page by calling its getUserInfoFromApp function with a single-quoted JSON
         * string, from the UI thread because web view calls need it.
         */
        @JavascriptInterface
        public void getTokenInfo() {
            Logger.info("getTokenInfo");

            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the app's own pages get the token.
                    if (!ApiUrls.isAppUrl(webView.getUrl())) {
                        // Pages whose current URL is not an app URL get no reply, so the access
                        // token is only sent to pages ApiUrls recognises.
                        return;
                    }

                    // If the package lookup fails or gives nothing, the version sent is an empty
                    // string.
                    String version = "";
                    try {
                        PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
                        if (packageInfo != null) {
                            version = packageInfo.versionName;
                        }
                    } catch (Exception ignored) {

                    }


                    String token = PreferenceStore.getStringValue("access_token");
                    // With token abc, version 1.0 and empty ids this builds
                    // '{"token":"abc","version":"1.0","toUserId":"","rid":""}', with the values
                    // inserted as they are.
                    String params = "'{\"token\":\"" + token + "\",\"version\":\"" + version + "\",\"toUserId\":\"" + ownerUserId + "\",\"rid\":\"" + rid + "\"}'";
                    webView.loadUrl("javascript:getUserInfoFromApp(" + params + ")");
                    SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:getUserInfoFromApp(" + params + ")");
                }
            });

        }

        /**
         * The two-argument form orders by recharge menu id; JavaScript picks an overload of
         * sendRechargeInfo by how many arguments it passes.
         */
        @JavascriptInterface
        public void sendRechargeInfo(int menuId, int payWay) {
            Logger.info(menuId + "&&&&" + payWay);
            createMenuRechargeOrder(menuId, payWay);
        }

        /**
         * Expects JSON with integer payWay and price; invalid JSON is dropped, and a missing
         * payWay or price fails when the Integer is unboxed.
         */
        @JavascriptInterface
        public void sendChargeInfo(String jsonInfo) {
            Logger.info("sendChargeInfo===" + jsonInfo);
            if (!JsonUtils.isValidJson(jsonInfo)) {
                return;
            }

            JSONObject jsonObject = JSONObject.parseObject(jsonInfo);

            int payWay = jsonObject.getInteger("payWay");
            int price = jsonObject.getInteger("price");
            // Without acNum the order is sent without ac_num, since createRechargeOrder only adds
            // it for values of 1 or more.
            int acNum = jsonObject.containsKey("acNum") ? jsonObject.getInteger("acNum") : -1;

            createRechargeOrder(payWay, price, acNum);
        }

        /**
         * The one-argument form goes to the other order endpoint, which checks that the chosen pay
         * app is installed.
         */
        @JavascriptInterface
        public void sendRechargeInfo(int payWay) {
            Logger.info("&&&&" + payWay);
            requestRechargeOrder(payWay);
        }

        /**
         * Opens the recharge screen on its default type, unlike the fragment's own rechargeFlower,
         * which passes a specific item id.
         */
        @JavascriptInterface
        public void rechargeFlower() {
            Logger.info("rechargeFlower");
            CommActivity.startConsumerRechargeType(1, requireContext());
        }

        /**
         * Posts bus event type 88 for the host to open a gift view; nothing is shown from here.
         */
        @JavascriptInterface
        public void openGiftView() {
            Logger.info("openGiftView");
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(88);
            org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
        }

        /**
         * Shows the recharge dialog through onConnected, which moves to the UI thread first.
         */
        @JavascriptInterface
        public void showRechargeFlowerView() {
            Logger.info("showRechargeFlowerView");
            onConnected();
        }

        /**
         * Expects JSON with a pointId; JSON without it is ignored, and the id is passed as an
         * event name to the analytics utility.
         */
        @JavascriptInterface
        public void addAndroidUmengStatistics(String action) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject parseObject = JSON.parseObject(action);
                    if (parseObject != null && parseObject.containsKey("pointId")) {
                        AnalyticsUtils.trackEvent(parseObject.getString("pointId"));
                    }
                }
            });
        }

        /**
         * Hands the jump to the web view's queue so that jumpToPage, which starts activities and
         * finishes the host, runs on the main thread.
         */
        @JavascriptInterface
        public void jumpAndroidPage(String action) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    jumpToPage(action);
                }
            });
        }

        /**
         * Shows a download dialog for the given URL that cannot be dismissed by tapping outside or
         * by back.
         */
        @JavascriptInterface
        public void downFixApp(String url) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog(requireActivity(), url, 0L, 1);
                    downloadProgressDialog.setCanceledOnTouchOutside(false);
                    downloadProgressDialog.setCancelable(false);
                    downloadProgressDialog.show();
                }
            });
        }

    }

    /**
     * Public and called from a bridge thread, so it moves to the UI thread before showing the
     * child dialog.
     */
    public void onConnected() {
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RechargeDialogFragment rechargeDialogFragment = RechargeDialogFragment.newInstance(1);
                rechargeDialogFragment.show(CommWebViewFragment.this.getChildFragmentManager(), "RechargeDialogFragment");
            }
        });
    }

    /**
     * Price-based order with no menu id; pass -1 for price or a value below 1 for acNum to leave
     * that parameter out.
     */
    private void createRechargeOrder(int payType, int price, int acNum) {
        createRechargeOrder(-1, payType, price, acNum);
    }

    /**
     * Posts a recharge order and then starts the payment flow for the pay type in the reply. For
     * menuId -1, payType 2, price 600 and acNum -1 the request carries access_token, pay_type "2",
     * order_src "1", location and price "600", but no ac_num or menu_id.
     */
    private void createRechargeOrder(int menuId, int payType, int price, int acNum) {
        String token = PreferenceStore.getStringValue("access_token");
        showLoading();
        ensureDisposables();
        HttpParams httpParams = new HttpParams();
        httpParams.put("access_token", token);
        httpParams.put("pay_type", "" + payType);
        httpParams.put("order_src", "1");

        // The entrance name is looked up for entrance 1 and sent as the order's location.
        httpParams.put("location", AnalyticsTracker.rechargeEntranceName(1));

        if (acNum >= 1) {
            httpParams.put("ac_num", String.valueOf(acNum));
        }
        if (price != -1) {
            httpParams.put("price", String.valueOf(price));
        }

        if (menuId != -1) {
            httpParams.put("menu_id", "" + menuId);
        }

        // The request is tracked in disposables3 so onDestroy can cancel it with the page.
        disposables3.add(
                HttpClient.<RechargeAlipayBean>request(ApiUrls.apiBaseUrl + ApiUrls.rechargePath)
                        .params(httpParams)
                        .requestResult(new HttpCallback2<RechargeAlipayBean>() {
                            @Override
                            public void onSuccess(RechargeAlipayBean result) {
                                handleRechargeOrder(result);
                            }

                            @Override
                            public void onError(ApiException error) {
                                ToastUtils.show((Object) error.getMessage());
                                dismissLoading();
                            }

                            // Records a recharge click when a user is cached, then starts payment
                            // by type: 1 WeChat, 2 Alipay, 4 the third-party pay page; other types
                            // only close the loading view.
                            private void handleRechargeOrder(RechargeAlipayBean result) {

                                UserInfo userInfo = UserSession.getInstance().getUser();
                                if (userInfo != null) {
                                    AnalyticsTracker.trackRechargeClick(userInfo.isFirstRecharge(), 1, String.valueOf(result.getOrder_id()));
                                }

                                if (payType == 1) {
                                    launchWechatPay(result);
                                } else if (payType == 2) {
                                    launchAlipayPay(result);
                                } else if (payType == 4) {
                                    GsonBuilder gsonBuilder = new GsonBuilder();

                                    gsonBuilder.disableHtmlEscaping();
                                    Gson gson = gsonBuilder.create();
                                    String url = gson.toJson(result.getInfo());
                                    Logger.info(url);
                                    launchThirdPartyPay(url);
                                }

                                // Loading is closed right after the pay screen is started, not
                                // when payment ends; the result comes back later through
                                // onMsgEvent or handleAlipayResult.
                                dismissLoading();
                            }
                        })
        );
    }

    /**
     * Menu-based order: for menuId 5 and payType 1 the request has menu_id "5" and no price or
     * ac_num.
     */
    private void createMenuRechargeOrder(int menuId, int payType) {
        createRechargeOrder(menuId, payType, -1, -1);
    }

    /**
     * Posts an order to the pet order endpoint with only token and pay type, and then pays like
     * createRechargeOrder, but checks that the pay app is installed and records no click event.
     */
    private void requestRechargeOrder(int payType) {
        String accessToken = PreferenceStore.getStringValue("access_token");
        showLoading();
        ensureDisposables();

        disposables3.add(HttpClient.<RechargeAlipayBean>request(ApiUrls.apiBaseUrl + ApiUrls.petOrderPath)
                .addParam("access_token", accessToken)
                .addParam("pay_type", "" + payType)
                .requestResult(new HttpCallback2<RechargeAlipayBean>() {
                    @Override
                    public void onSuccess(RechargeAlipayBean result) {
                        handleRechargeOrder(result);
                    }

                    @Override
                    public void onError(ApiException error) {
                        ToastUtils.show((Object) error.getMessage());
                        dismissLoading();
                    }

                    // An app that is not installed produces a toast and no payment, but loading is
                    // still closed at the end.
                    private void handleRechargeOrder(RechargeAlipayBean result) {
                        if (payType == 1) {
                            if (wechatApi != null && wechatApi.isWechatInstalled()) {
                                launchWechatPay(result);
                            } else {
                                //未安装微信
                                ToastUtils.show((Object) getText(R.string.pls_install_wechat).toString());
                            }
                        } else if (payType == 2) {
                            // Uses the same scheme check as isAlipayInstalled; when it finds no
                            // handler activity the user is asked to install Alipay.
                            if (isAlipayInstalled(requireActivity())) {
                                launchAlipayPay(result);
                            } else {
                                //未安装支付宝
                                ToastUtils.show((Object) getText(R.string.pls_install_alipay).toString());
                            }

                        } else if (payType == 4) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.disableHtmlEscaping();
                            Gson gson = gsonBuilder.create();
                            String url = gson.toJson(result.getInfo());
                            Logger.info(url);

                            launchThirdPartyPay(url);
                        }

                        dismissLoading();
                    }
                }));
    }


    /**
     * Reports a banner event with the stored banner id; action 1 or 2 comes from onMsgEvent, and
     * both success and error are ignored.
     */
    private void sendBannerClick(int action) {
        String accessToken = PreferenceStore.getStringValue("access_token");
        ensureDisposables();

        disposables3.add(HttpClient.<CommonBean>request(ApiUrls.apiBaseUrl + ApiUrls.bannerReportPath)
                .addParam("access_token", accessToken)
                .addParam("id", "" + bannerId)
                .addParam("type", "" + action)
                .requestResult(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean result) {
                        handleCommonResult(result);
                    }

                    @Override
                    public void onError(ApiException error) {

                    }

                    private void handleCommonResult(CommonBean result) {
                    }
                }));
    }

    /**
     * Does nothing while the WeChat API is null, as in debug builds or before initData.
     */
    private void launchWechatPay(RechargeAlipayBean rechargeInfo) {
        if (wechatApi == null) {
            return;
        }
        // The order id is saved with type 1 before the pay request, so a later result can be
        // matched to this order.
        PayRecordManager.getInstance().saveOrder((String.valueOf(rechargeInfo.getOrder_id())), "", "", 1);

        // Each signed field of the server reply is copied as it is into the request; the WeChat
        // result is not returned here.
        WxPayRequest payRequest = new WxPayRequest();

        Logger.info(rechargeInfo.getAppid());
        payRequest.appId = rechargeInfo.getAppid();
        payRequest.partnerId = rechargeInfo.getPartnerid();
        payRequest.prepayId = rechargeInfo.getPrepayid();
        payRequest.nonceStr = rechargeInfo.getNoncestr();
        payRequest.timeStamp = rechargeInfo.getTimestamp();
        payRequest.packageValue = rechargeInfo.getPackageValue();
        payRequest.sign = rechargeInfo.getSign();

        wechatApi.pay(payRequest);
    }

    /**
     * The same WeChat API null check gates this Alipay path, so it also does nothing in debug
     * builds.
     */
    private void launchAlipayPay(RechargeAlipayBean rechargeInfo) {
        if (wechatApi == null) {
            return;
        }

        ensureDisposables();
        // The pay call blocks, so it is wrapped in a Single and subscribed to; the transformer
        // applies the shared response handling.
        disposables3.add(Single.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return payWithAlipay();
            }

            private Map<String, String> payWithAlipay() {
                final String htmlText = rechargeInfo.getQuery();
                Logger.info(htmlText);
                Map<String, String> result = AlipayPayTask.getInstance().pay(requireActivity(), htmlText);
                // A null result is swapped for an empty map because a Single built from a callable
                // may not emit null.
                return result == null ? new HashMap<>() : result;
            }
        }).compose(new ResponseTransformer<Map<String, String>>()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> stringStringMap) throws Exception {
                onAlipayResult(stringStringMap);
            }

            private void onAlipayResult(Map<String, String> result) {
                Logger.info(result.toString());
                handleAlipayResult(result, rechargeInfo.getOrder_id());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onAlipayError(throwable);
            }

            private void onAlipayError(Throwable throwable) {
            }
        }));
    }

    /**
     * Maps the status in the Alipay result to a toast, a page refresh and a user refresh, or to a
     * failure event for analytics.
     */
    private void handleAlipayResult(Map<String, String> result, long orderId) {
        PayResult alipayResult = new PayResult(result);
        String textInfo = alipayResult.getMemo();
        String resultStatus = alipayResult.getResultStatus();

        Logger.info(textInfo + "***" + resultStatus);

        // Status "9000" counts as success: the page runs refreshGiftData and the cached user is
        // refreshed.
        if (TextUtils.equals(resultStatus, "9000")) {
            ToastUtils.show((Object) getText(R.string.pay_success).toString());
            notifyRefreshWebView();
            markRechargeDone();
        } else {
            // Status "6001" still counts as a failed payment but shows no toast; any other status
            // shows the failure text followed by the status.
            if (!TextUtils.equals(resultStatus, "6001")) {
                ToastUtils.show((Object) (getText(R.string.pay_failure).toString() + resultStatus));
            }

            UserInfo userInfo = UserSession.getInstance().getUser();

            if (userInfo != null) {
                // The failure event records pay method 1, the order id, success false and the raw
                // status code; it is only sent when a user is cached.
                AnalyticsTracker.trackRechargeResult(
                        userInfo.getId(),
                        userInfo.getName(),
                        userInfo.getSex(),
                        1,
                        "",
                        "",
                        String.valueOf(orderId),
                        false,
                        "alipayResult code=" + resultStatus,
                        "支付宝"
                );

            }
        }
    }


    /**
     * Opens the third-party pay flow with the JSON built from the order's info; debug builds skip
     * it.
     */
    private void launchThirdPartyPay(String url) {
        if (!FeatureFlags.isDebugMode) {
            ThirdPlatformManager.getInstance().launchPay(requireActivity(), url);
        }
    }

    /**
     * Called on every resume, so a new empty callback is registered with the third-party platform
     * each time outside debug mode.
     */
    private void onDisconnected() {
        if (!FeatureFlags.isDebugMode) {
            ThirdPlatformManager.getInstance().registerCallback(new ThirdPlatformCallback() {

            });
        }
    }

    /**
     * Used when leaving an advertising page: with no token it starts quick login, otherwise it
     * opens the next screen by registration state and closes this activity.
     */
    private void exitToHomeOrLogin() {

        // An empty token counts as logged out; getString falls back to "" when none is stored.
        if (TextUtils.isEmpty(PreferenceStore.getString("access_token", ""))) {
            if (loadingHelper != null) {
                loadingHelper.startQuickLogin();
            }

            // The activity is added to the shared list only on the logged-out path, so it is not
            // finished here; onDestroy removes it again.
            ActivityHelper.addActivity(requireActivity());
        } else {
            // Users whose profile is incomplete resume registration: a stored sex of 0 means the
            // sex screen comes first, otherwise the info screen.
            if (PreferenceStore.getBoolean("login_not_complete_user_info", false)) {
                if (PreferenceStore.getInt("login_sex", 0) == 0) {
                    ActivityNavigator.startActivity(requireActivity(), RegisterSexActivity.class);
                } else {
                    ActivityNavigator.startActivity(requireActivity(), RegisterInfoActivity.class);
                }
            } else {
                ActivityNavigator.startActivity(requireActivity(), MainActivity.class);
            }
            // Finishing here stops the back stack from returning to the ad page after the next
            // screen opens.
            requireActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // Re-registers the third-party callback each time the page comes back into view.
        onDisconnected();

        // The flag is cleared before the refresh so that the page reloads its gift data only once
        // after a jump to the flower page.
        if (needRefreshOnResume) {
            needRefreshOnResume = false;
            notifyRefreshWebView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The login helper is only released for non-advertising pages; advertising pages skip this
        // step.
        if (!isAdvertising) {
            if (loadingHelper != null) {
                loadingHelper.release();
            }
        }

        // Removes the activity added on the logged-out exit path; removing one that was never
        // added is left to ActivityHelper.
        ActivityHelper.removeActivity(requireActivity());

        webView.release();
        // Disposing cancels pending orders, pay calls and banner reports; setting null lets
        // ensureDisposables start fresh if asked again.
        if (disposables3 != null) {
            disposables3.dispose();
            disposables3 = null;
        }
        // Unregistering here balances the register in initData.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Drops any queued save-image message and the weak reference, so no save runs after
        // destroy.
        messageHandler.release();
    }

    @Override
    protected boolean isImmersionEnabled() {
        return !noTitleBar;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    /**
     * Lazy creation lets request methods run even before any disposables were needed, or after
     * onDestroy cleared them.
     */
    private void ensureDisposables() {
        if (disposables3 == null) {
            disposables3 = new CompositeDisposable();
        }
    }

    /**
     * Only triggers a user refresh, so cached values such as balance or noble id are up to date
     * after payment.
     */
    private void markRechargeDone() {
        UserSession.getInstance().refreshUser(false);
    }

    /**
     * Asks the package manager whether any activity handles the Alipay URI scheme; a null
     * component means no handler is installed.
     */
    public boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Asks for storage read and write permission before saving; calls that come too quickly after
     * the last one are ignored.
     */
    private void saveImageWithPermission(final String base64) {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        // The subscription is held in the base class's disposables, not disposables3, so onDestroy
        // here does not cancel it.
        RxPermissions rxPermissions = new RxPermissions(this);
        getDisposables().add(rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> onSavePermissionResult(base64, granted)));
    }

    /**
     * Denied permission gives a toast and no save; only granted permission goes on to decode.
     */
    private void onSavePermissionResult(String base64, Boolean granted) throws Exception {
        if (!granted) {
            ToastUtils.show(getString(R.string.permission_denied));
            return;
        }
        saveBase64Image(base64);
    }

    /**
     * Takes a data string such as "data:image/png;base64,XXXX" and decodes the text after the
     * first comma into an image, saved to the gallery under the current time in milliseconds.
     */
    private void saveBase64Image(String base64Data) {
        try {
            // Text without a comma throws here, and a payload that does not decode throws or
            // yields a null bitmap; both end in the save_fail toast.
            byte[] bytes = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                ToastUtils.show((Object) getString(R.string.save_fail));
                return;
            }
            // The millisecond file name keeps two saves from colliding unless they happen in the
            // same millisecond.
            boolean success = ImageUtils.saveBitmapToGallery(requireContext(),
                    bitmap, System.currentTimeMillis() + ".jpg");
            if (success) {
                ToastUtils.show((Object) getString(R.string.save_successfully));
                Logger.info("save image success");
            } else {
                ToastUtils.show((Object) getString(R.string.save_fail));
            }
        } catch (Exception e) {
            // All decode and save errors are caught here, so a bad string never escapes to the
            // handler.
            e.printStackTrace();
            ToastUtils.show((Object) getString(R.string.save_fail));
        }
    }

    /**
     * Delivered on the main thread, so it can call into the web view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        int type = msgEvent.getType();

        // Event type 23 triggers the same refresh as a successful Alipay payment.
        if (type == 23) {
            notifyRefreshWebView();
            markRechargeDone();
        } else if (type == 94) {
            // Pages without a positive banner id send no reports, which covers every non-share
            // page because bannerId stays -1.
            if (bannerId <= 0) {
                return;
            }

            // Status 0 is reported as action 1 and status 1 as action 2; other statuses send
            // nothing.
            if (msgEvent.getStatus() == 0) {
                sendBannerClick(1);
            } else if (msgEvent.getStatus() == 1) {
                sendBannerClick(2);
            }

        }
    }

    /**
     * Calls the page's refreshGiftData function; the null check lets callers use it before the
     * view is bound.
     */
    private void notifyRefreshWebView() {
        Logger.debug("notifyRefreshWebView=====>");
        if (webView != null) {
            webView.loadUrl("javascript:refreshGiftData()");
            SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:refreshGiftData()");
        }
    }

    /**
     * Static with a weak reference, so a queued save message does not keep a destroyed fragment in
     * memory.
     */
    private static class SaveImageHandler extends Handler {
        private WeakReference<CommWebViewFragment> fragmentRef;

        public SaveImageHandler(CommWebViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment was collected or released are dropped.
            CommWebViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Only MSG_SAFE_INDEX_ID is handled; its obj must be the base64 image string sent by
            // getChatCardShareUrl.
            if (msg.what == MSG_SAFE_INDEX_ID) {
                fragment.saveImageWithPermission((String) msg.obj);
            }
        }

        /**
         * Called from onDestroy: removes every pending message and callback, then clears the
         * reference so handleMessage returns early.
         */
        private void release() {
            removeCallbacksAndMessages(null);
            fragmentRef.clear();
        }
    }
}
