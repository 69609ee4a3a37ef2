/*
 * Hosts a four-tab pager of live-room list pages under a header with two stacked background
 * images, a tab indicator and action buttons. Child pages report scroll ratios and banner
 * crossfade offsets through EventBus MsgEvents. onMsgEvent stores each value per page in the
 * activity-scoped LiveListViewModel and touches the views only when the event's page is the
 * current tab. When the tab changes, applyTabState can then restore that page's cached images,
 * header alpha and indicator theme. The header buttons ask for runtime permissions before scanning
 * or before an HTTP anchor check that either starts a live session or shows an audit dialog.
 */
package com.calvevik.date.main.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.dialog.AnchorBanDialogFragment;
import com.calvevik.date.dialog.ApplyLiveDialog;
import com.calvevik.date.dialog.ConfirmNoBgDialog;
import com.calvevik.date.dialog.MyAttentionAnchorDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.activity.CaptureActivity;
import com.calvevik.date.main.bean.AnchorAuthBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.LiveListTopState;
import com.calvevik.date.main.live.DetaLiveListActivity;
import com.calvevik.date.main.live.StartLiveFaceUnityActivity;
import com.calvevik.date.main.live.floatingview.GiftListFloatingView;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.UserSearchActivity;
import com.calvevik.date.main.message.adapter.ImageTextIndicatorAdapter;
import com.calvevik.date.main.viewmodel.LiveListViewModel;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.ScreenUtils3;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.adapter.CommonNavigator;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Description:    Ta直播
 */
public class TaLiveFragment extends BaseDataFragment {
    private RelativeLayout rootLayout;
    private AppBarLayout appBarLayout;
    private RelativeLayout topLayout;
    private FrameLayout topImageContainer;
    private MagicIndicator magicIndicator;
    private ImageTextIndicatorAdapter tabAdapter;
    private ImageView liveLikeView;
    private ImageView startLiveView;
    private ViewPager viewPager;
    /**
     * Each is set as its live permission comes back granted. All four are cleared together once
     * they are all true, just before checkAnchorAuth runs.
     */
    private boolean storageGranted;
    private boolean cameraGranted;
    private boolean audioGranted;
    private boolean phoneStateGranted;
    /**
     * Counts results for the current live permission request. It is reset to 0 at the start of
     * requestLivePermissions, and the tips dialog is shown when it reaches 4.
     */
    private int permissionResultCount;
    /**
     * The two background layers are crossfaded against each other by alpha. Which URL lands on
     * which layer depends on the event's isChange flag.
     */
    private ImageView topBgImage;
    private ImageView topBgImageTwo;
    private EditText searchEdit;
    private ImageView scanView;
    private ImageView allNetListView;
    private GiftListFloatingView floatingView;
    private FrameLayout giftListContainer;
    private CommonNavigator navigator;
    /**
     * The theme last drawn on the header views, starting as false. applyIndicatorColor redraws
     * only when the requested theme differs from this value.
     */
    private boolean pageIndicatorWhite;
    private LiveListViewModel liveListViewModel;
    /**
     * Tab order must match the page order built in initViewPager. The array length, 4, is also
     * used as the offscreen page limit.
     */
    private final int[] tabTitles = {
            R.string.personal_ta, R.string.pk, R.string.three_people_room, R.string.private_live_room};
    /**
     * Starts at 0, the first page. selectTab ignores a selection equal to this value, so repeated
     * page-selected callbacks do no work.
     */
    private int currentTabIndex = 0;
    int defaultTab = 1;
    /**
     * Replaced on every showSideDialog call. It is kept so onDestroy can tear down the
     * ImmersionBar bound to the last dialog.
     */
    private MyAttentionAnchorDialog sideDialog;
    private GeneralBlindDateFragment generalFragment;

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_ta_live);
    }

    @Override
    protected void onContentReady() {
        topImageContainer = findView(R.id.iv_ta_live_top_img_fl);
        topBgImage = findView(R.id.iv_ta_live_top_bg);
        topBgImageTwo = findView(R.id.iv_ta_live_top_bg_two);
        rootLayout = findView(R.id.rl_ta_live_root);
        appBarLayout = findView(R.id.abl_ta_live);
        topLayout = findView(R.id.rl_ta_live_top);
        magicIndicator = findView(R.id.magic_indicator_ta_live);
        liveLikeView = findView(R.id.iv_ta_live_live_like);
        startLiveView = findView(R.id.iv_ta_live_start_live);
        viewPager = findView(R.id.vp_ta_live);
        searchEdit = findView(R.id.et_ta_live_search);
        scanView = findView(R.id.iv_ta_live_scan);
        allNetListView = findView(R.id.iv_ta_live_all_net_list);
        // This container is looked up here and again by id when the floating view is built below.
        giftListContainer = findView(R.id.fl_ta_live_gift_list_floating_container);
        StatusBarUtils.applyStatusBarOffset(requireContext(), topLayout);
        // The extra root offset is applied only when FeatureFlags.isTestMode is set.
        if (FeatureFlags.isTestMode) {
            StatusBarUtils.applyTestEnvOffset(requireContext(), findView(R.id.rl_ta_live_root));
        }
        // The floating view is resumed, paused and released from onResume, onPause and
        // onDestroyView. Each of those checks for null, in case this method has not run yet.
        floatingView = new GiftListFloatingView(this, findView(R.id.fl_ta_live_gift_list_floating_container));
        // Must come after viewPager is looked up, because initIndicator binds the indicator to it.
        initIndicator();
    }

    @Override
    protected void onDataLoaded() {
        BusLiveDataManager.getInstance().<GiftBean.ListBean>getLiveData("selected_gift_event")
                .observe(this, new Observer<GiftBean.ListBean>() {
                    @Override
                    public void onChanged(GiftBean.ListBean giftBean) {
                    }
                });
        // The four permission names are passed in this order. requestLivePermissions matches
        // results against them by name, not by position.
        startLiveView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                requestLivePermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE");
            }
        });
        // This opens the same side dialog as a MsgEvent of type 79.
        liveLikeView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showSideDialog();
            }

        });
        searchEdit.setOnClickListener(new SafeClickListener() {
            @Override
            public void onClickEvent(View v) {
                ActivityNavigator.startActivity(requireActivity(), UserSearchActivity.class);
            }
        });
        // Scanning needs only the camera permission. Once it is granted, the handler opens
        // CaptureActivity.
        scanView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                requestPermissionAndScan("android.permission.CAMERA");
            }
        });
        allNetListView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Opening the full list is skipped when checkNetwork returns false.
                if (!checkNetwork()) {
                    return;
                }
                DetaLiveListActivity.start(requireContext());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        if (msgEvent.getType() == 79) {
            showSideDialog();
        } else if (msgEvent.getType() == 81) {
            applyTabState(msgEvent.pagePosition, currentTabIndex, false);
        } else if (msgEvent.getType() == 84) {
            Logger.debug("event.ratio===>" + msgEvent.ratio + ": event.isBooleanResult()="
                    + msgEvent.isBooleanResult() + ": currSelectedTabIndex=" + currentTabIndex
                    + "; event pagePos=" + msgEvent.pagePosition);
            // The header fades as the page scrolls: a ratio of 0.25 gives an alpha of 0.75. The
            // value is cached even for pages that are not shown, so selecting them later restores
            // it.
            float alpha = 1 - msgEvent.ratio;
            // 页面缓存
            liveListViewModel.setTopContainerBgAlpha(alpha, msgEvent.pagePosition);
            // 修改alpha
            if (currentTabIndex == msgEvent.pagePosition) {
                topImageContainer.setAlpha(alpha);
            }
            // Ta直播要处理特殊逻辑
            if (msgEvent.isBooleanResult()) {
                // The two thresholds form a dead band. In direction 2 the theme turns dark once
                // ratio is at least 0.1. In the other direction it turns white once ratio is at
                // most 0.58. For example, ratio 0.7 in the other direction, or 0.05 in direction
                // 2, leaves the theme as it was.
                if (msgEvent.direction == 2) {
                    if (msgEvent.ratio >= 0.1f) {
                        applyIndicatorColor(false, msgEvent.pagePosition, false);
                    }
                } else {
                    if (msgEvent.ratio <= 0.58f) {
                        applyIndicatorColor(true, msgEvent.pagePosition, false);
                    }
                }
                // 滑动到顶部， 设置背景为白色
                if (msgEvent.ratio == 0f) {
                    applyIndicatorColor(true, msgEvent.pagePosition, false);
                }
            } else {
                // If the event's boolean result is false, the page always gets the dark theme,
                // whatever the ratio.
                applyIndicatorColor(false, msgEvent.pagePosition, false);
            }
        } else if (msgEvent.getType() == 83) {
            // Type 83 crossfades two banner URLs by positionOffset. Nothing happens when the
            // boolean result is false.
            if (msgEvent.isBooleanResult()) {
                if (msgEvent.isChange()) {
                    // 修改
                    float alpha = 1 - msgEvent.getPositionOffset();
                    float alpha2 = msgEvent.getPositionOffset();
                    if (currentTabIndex == msgEvent.pagePosition) {
                        // 已显示的第一张
                        ImageLoader.load(requireActivity(), msgEvent.getUrlOne(), topBgImageTwo);
                        // 已显示的第二张
                        ImageLoader.load(requireActivity(), msgEvent.getUrlTwo(), topBgImage);
                        topBgImageTwo.setAlpha(alpha);
                        topBgImage.setAlpha(alpha2);
                    }
                    // 各页面数据缓存
                    liveListViewModel.setTopImage2(alpha, msgEvent.getUrlOne(), msgEvent.pagePosition);
                    liveListViewModel.setTopImage1(alpha2, msgEvent.getUrlTwo(), msgEvent.pagePosition);
                } else {
                    // 不修改
                    float alpha = msgEvent.getPositionOffset();
                    float alpha1 = 1.0f - msgEvent.getPositionOffset();
                    if (currentTabIndex == msgEvent.pagePosition) {
                        ImageLoader.load(requireActivity(), msgEvent.getUrlTwo(), topBgImageTwo);
                        ImageLoader.load(requireActivity(), msgEvent.getUrlOne(), topBgImage);
                        topBgImageTwo.setAlpha(alpha);
                        topBgImage.setAlpha(alpha1);
                    }
                    liveListViewModel.setTopImage2(alpha, msgEvent.getUrlTwo(), msgEvent.pagePosition);
                    liveListViewModel.setTopImage1(alpha1, msgEvent.getUrlOne(), msgEvent.pagePosition);
                    // 只有这个条件已经回调滑动到白色背景的顶部了
                    if (msgEvent.mItemIsAttach){
                        applyIndicatorColor(true, msgEvent.pagePosition, false);
                    }
                }
            }
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy. Events posted before this line are not
        // delivered to this fragment.
        EventBus.getDefault().register(this);
        // Scoped to the activity, so any fragment of the same activity that asks for
        // LiveListViewModel gets this same instance and the same per-page cache.
        liveListViewModel = ViewModelProviders.of(requireActivity()).get(LiveListViewModel.class);
        initViewPager();
    }

    private void initViewPager() {
        // Page order is fixed. Index 1, the PK page, is handled specially in applyTabState, and
        // the indexes must match tabTitles.
        List<Fragment> fragments = new ArrayList<>(4);
        generalFragment = GeneralBlindDateFragment.newInstance();
        fragments.add(SingleLiveFragment.newInstance());
        fragments.add(PKLiveFragment.newInstance());
        fragments.add(generalFragment);
        fragments.add(PrivateLiveFragment.newInstance());
        // 初始化顶部图
        List<LiveListTopState> allTopStates = new ArrayList<>(fragments.size());
        for (int i = 0, size = fragments.size(); i < size; i++) {
            allTopStates.add(new LiveListTopState());
        }
        liveListViewModel.setTopStates(allTopStates);
        // With this behavior only the visible page is moved to the resumed state. Other pages are
        // held at most at started.
        final FragmentListAdapter adapter = new FragmentListAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
        viewPager.setAdapter(adapter);
        // 指定缓存
        viewPager.setOffscreenPageLimit(tabTitles.length);
        // Both swipes and setCurrentItem from an indicator tap arrive here and pass through
        // selectTab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    /**
     * Records the previous index before overwriting it. applyTabState needs both indexes to
     * compare the old and new header images.
     */
    private void selectTab(int tabIndex) {
        if (currentTabIndex == tabIndex) {
            return;
        }
        int lastSelectedTabIndex = currentTabIndex;
        currentTabIndex = tabIndex;
        applyTabState(tabIndex, lastSelectedTabIndex, true);
    }

    /**
     * Reads the cached state for the given tab. If that tab is current, it rebuilds the header
     * from the cache. The indicator theme is then applied, which always writes the cache but
     * redraws only for the current tab. A missing state for the index skips everything.
     */
    private void applyTabState(int currSelectedTabIndex, int lastSelectedTabIndex, boolean isSlide) {
        LiveListTopState topState = liveListViewModel.getTopState(currSelectedTabIndex);
        Logger.debug("bannerData ==" + topState);
        if (topState != null) {
            // 更新数据
            if (currentTabIndex == currSelectedTabIndex) {
                float nextTopContainerBgAlpha;
                int duration;
                // Tab 1 skips the images but still animates the header to its cached alpha over
                // 300 ms. Other initialized tabs restore both images and animate over 500 ms. An
                // uninitialized tab, other than tab 1, fades the header to 0 over 300 ms.
                if (topState.mIsInit || currSelectedTabIndex == 1) {
                    //顶部选中的图片展示
                    if (currSelectedTabIndex != 1) {
                        // An empty URL clears the layer, so the previous tab's picture does not
                        // stay visible.
                        if (!TextUtils.isEmpty(topState.mTopImage2Url)) {
                            ImageLoader.load(requireActivity(), topState.mTopImage2Url, topBgImageTwo);
                        } else {
                            topBgImageTwo.setImageDrawable(null);
                        }
                        if (!TextUtils.isEmpty(topState.mTopImage1Url)) {
                            ImageLoader.load(requireActivity(), topState.mTopImage1Url, topBgImage);
                        } else {
                            topBgImage.setImageDrawable(null);
                        }
                        topBgImageTwo.setAlpha(topState.mTopImage2Alpha);
                        topBgImage.setAlpha(topState.mTopImage1Alpha);
                    }
                    nextTopContainerBgAlpha = topState.mTopContainerBgAlpha;
                    duration = currSelectedTabIndex == 1 ? 300 : 500;
                    // When switching between two tabs other than tab 1 whose visible images
                    // differ, the header restarts from 0.5 alpha, so the new image fades in rather
                    // than jumping.
                    if (lastSelectedTabIndex != 1 && currSelectedTabIndex != 1 && !TextUtils.equals(getTopImageUrl(liveListViewModel.getTopState(lastSelectedTabIndex)), getTopImageUrl(topState))) {
                        topImageContainer.setAlpha(0.5f);
                    }
                    topImageContainer.animate().setDuration(duration).alpha(nextTopContainerBgAlpha).start();
                } else {
                    topImageContainer.animate().setDuration(300).alpha(0).start();
                }
            }
            // 更新指示器的颜色
            applyIndicatorColor(topState.mPageIndicatorIsWhite, currSelectedTabIndex, isSlide);
        }
    }

    /**
     * Returns the URL of the more opaque layer, with ties going to image 1. For example, alphas of
     * 0.7 for image 2 and 0.3 for image 1 give mTopImage2Url. A null state gives null, which
     * TextUtils.equals treats as equal only to null.
     */
    private String getTopImageUrl(LiveListTopState topState) {
        if (topState == null) {
            return null;
        }
        return topState.mTopImage2Alpha > topState.mTopImage1Alpha ? topState.mTopImage2Url : topState.mTopImage1Url;
    }

    private void updateIndicatorState(int currSelectedTabIndex, boolean isWhiteTheme) {
        liveListViewModel.setPageIndicatorWhite(isWhiteTheme, currSelectedTabIndex);
    }

    /**
     * Always records the theme for the page. Icons, tabs, navigator and status bar change only
     * when the theme differs from pageIndicatorWhite and the page is current. The status-bar bus
     * value is the inverse of the theme: a white theme posts false.
     */
    private void applyIndicatorColor(boolean isWhiteTheme, int currSelectedTabIndex, boolean isSlide) {
        updateIndicatorState(currSelectedTabIndex, isWhiteTheme);
        if (pageIndicatorWhite != isWhiteTheme && currentTabIndex == currSelectedTabIndex) {
            Logger.info("setSelectTabColor =>" +isWhiteTheme + "***" + pageIndicatorWhite + ": isSlide=" + isSlide);
            pageIndicatorWhite = isWhiteTheme;
            liveLikeView.setImageResource(isWhiteTheme ? R.drawable.live_like_white : R.drawable.live_like);
            startLiveView.setImageResource(isWhiteTheme ? R.drawable.start_live_white : R.drawable.start_live);
            allNetListView.setImageResource(isWhiteTheme ? R.drawable.icon_net_list_white : R.drawable.icon_net_list);
            tabAdapter.setWhiteTheme(isWhiteTheme);
            if (navigator != null) {
                navigator.updateTheme(isWhiteTheme, isSlide);
            }
            BusLiveDataManager.getInstance().<Boolean>getLiveData("status_bar_color").setValue(!isWhiteTheme);
        }
    }

    /**
     * The indicator scrolls so the selected tab sits near 85% of its width, and tabs keep their
     * own widths because adjust mode is off.
     */
    private void initIndicator() {
        magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        navigator = new CommonNavigator(requireContext());
        navigator.setScrollPivotX(0.85f);
        navigator.setAdjustMode(false);
        tabAdapter = new ImageTextIndicatorAdapter(requireActivity(), tabTitles);
        navigator.setAdapter(tabAdapter);
        tabAdapter.setOnItemClickListener(new ImageTextIndicatorAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int index) {
                if (viewPager != null) {
                    // Tapping the selected tab posts a MsgEvent of type 69, 70, 71 or 72 for index
                    // 0 to 3. Tapping any other tab switches the page, which reaches selectTab
                    // through the page-change listener.
                    if (currentTabIndex == index) {
                        MsgEvent msgEvent = new MsgEvent();
                        if (currentTabIndex == 0) {
                            msgEvent.setType(69);
                        } else if (currentTabIndex == 1) {
                            msgEvent.setType(70);
                        } else if (currentTabIndex == 2) {
                            msgEvent.setType(71);
                        } else if (currentTabIndex == 3) {
                            msgEvent.setType(72);
                        }
                        EventBus.getDefault().post(msgEvent);
                    } else {
                        viewPager.setCurrentItem(index);
                    }
                }
            }
        });
        magicIndicator.setNavigator(navigator);
        // Forwards the pager's scroll and selection callbacks to the indicator so it tracks
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Builds a new dialog on every call and anchors it to the right edge at two thirds of the
     * screen width. A screen 1080 px wide gives a dialog 720 px wide.
     */
    private void showSideDialog() {
        sideDialog = new MyAttentionAnchorDialog(requireActivity(), this, dialogProvider);
        sideDialog.setCanceledOnTouchOutside(true);
        Window windows = sideDialog.getWindow();
        if (windows != null) {
            // Clearing both flags lets the dialog window take focus and work with the soft
            // keyboard.
            windows.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        Integer[] screen = ScreenUtils3.getScreenSize(getActivity().getWindow());
        windows.setGravity(Gravity.RIGHT);
        windows.setWindowAnimations(R.style.RightAnimation);
        windows.setLayout(screen[0] * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT);
        // Binds status-bar styling to this dialog instance. onDestroy destroys the binding for the
        // last dialog shown.
        ImmersionBar.with(getActivity(), sideDialog)
                .statusBarColor(R.color.black)
                .fitsSystemWindows(true)
                .init();
        sideDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Passes the last dialog created, which may be null if showSideDialog never ran.
        ImmersionBar.destroy(requireActivity(), sideDialog);
    }

    /**
     * Returns the prebuilt fragment instances by position. FragmentPagerAdapter calls getItem only
     * when no fragment for that position is attached yet.
     */
    private static final class FragmentListAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;

        FragmentListAdapter(FragmentManager fm, int behavior, List<Fragment> fragments) {
            super(fm, behavior);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * requestEach emits one result per permission name. A grant logs the scan event and opens
     * CaptureActivity. A denial that can still show a rationale shows a toast. Any other denial
     * opens settings tips listing the permission's display name.
     */
    private void requestPermissionAndScan(String permission) {
        ArrayList<String> deniedList = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        // The subscription is added to the fragment's composite disposable.
        getCompositeDisposable().add(rxPermissions.requestEach(permission).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    LogHelper.log(TrackConstants.SCAN_EVENT_ID, TrackConstants.SCAN_EVENT_NAME);
                    ActivityNavigator.startActivity(getActivity(), CaptureActivity.class);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    ToastUtils.show((Object) getActivity().getText(R.string.lack_necessary_permission).toString());
                } else {
                    deniedList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                    PermissionSettingsUtils.showPermissionTips(requireActivity(), deniedList);
                }
            }
        }));
    }

    /**
     * Posts the stored access token to the room auth endpoint while a loading indicator shows.
     * Loading is hidden on both success and error. A link level of 0 leads to the audit dialog.
     * Any other level starts the live activity with the account and the flags from the response.
     */
    private void checkAnchorAuth() {
        showLoading(false);
        String accessToken = PreferenceStore.getString2("access_token");
        getCompositeDisposable().add(HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.roomV1AuthPath)
                .params("access_token", accessToken)
                .execute(new ResponseCallback<AnchorAuthBean>(dialogProvider, false, false) {

                    @Override
                    public void onSuccess(AnchorAuthBean result) {
                        AnchorAuthBean anchorAuthBean = (AnchorAuthBean) result;
                        hideLoading();
                        if (anchorAuthBean.getLink_level() == 0) {
                            // audit_status arrives as a string and is parsed with
                            // Integer.parseInt, which throws on text that is not numeric.
                            showAuditStatusDialog(Integer.parseInt(anchorAuthBean.getAudit_status()));
                        } else {
                            StartLiveFaceUnityActivity.start(requireActivity(), true,
                                    true, UserSession.getInstance().getAccount(), anchorAuthBean.getIs_first(),
                                    anchorAuthBean.getLink_level(), anchorAuthBean.getIs_white());
                        }
                    }

                    @Override
                    public void onError(ApiException exception) {
                        hideLoading();
                        // Code 601051 shows a ban dialog fragment and 601102 a confirmation
                        // dialog, both with the server's message. Every other code falls back to
                        // the callback's default error handling.
                        if (exception.getCode() == 601051) {
                            new AnchorBanDialogFragment(exception.getMessage())
                                    .show(getChildFragmentManager(), "AnchorBanDialogFragment");
                        } else if (exception.getCode() == 601102) {
                            new ConfirmNoBgDialog(
                                    requireActivity(), exception.getMessage(), "", 0
                            ).show();
                        } else {
                            super.onError(exception);
                        }
                    }
                }));
    }

    /**
     * Each result bumps the counter and either sets its granted flag or adds its display name to
     * the denied list. When all four flags are true, the anchor check runs. After the fourth
     * result the tips dialog is shown with the denied list. For example, if only camera is
     * refused, the list holds the camera name and no check runs.
     */
    private void requestLivePermissions(String storagePermission,
                                        String cameraPermission, String audioPermission, String mobilePermission) {
        permissionResultCount = 0;
        ArrayList<String> deniedList = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(this);
        getCompositeDisposable().add(rxPermissions
                .requestEach(storagePermission, cameraPermission, audioPermission, mobilePermission)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        ++permissionResultCount;
                        if (permission.granted) {
                            if (permission.name.equals(storagePermission)) {
                                storageGranted = true;
                            } else if (permission.name.equals(cameraPermission)) {
                                cameraGranted = true;
                            } else if (permission.name.equals(audioPermission)) {
                                audioGranted = true;
                            } else if (permission.name.equals(mobilePermission)) {
                                phoneStateGranted = true;
                            }
                            // Check all permissions
                            if (storageGranted && cameraGranted
                                    && audioGranted && phoneStateGranted) {
                                // Flags are cleared before the check, so the next tap on start
                                // live has to collect all four grants again.
                                storageGranted = false;
                                cameraGranted = false;
                                audioGranted = false;
                                phoneStateGranted = false;
                                checkAnchorAuth();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            deniedList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            deniedList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }
                        // Show permission tips once all four results have arrived.
                        if (permissionResultCount == 4) {
                            PermissionSettingsUtils.showPermissionTips(requireActivity(), deniedList);
                        }
                    }
                }));
    }

    /**
     * The dialog can be dismissed by back press or an outside touch. When its animation stops,
     * audit status 0 or 2 opens the apply-live screen; any other status just closes it.
     */
    private void showAuditStatusDialog(int auditStatus) {
        ApplyLiveDialog applyDlg = new ApplyLiveDialog(requireActivity(), auditStatus);
        applyDlg.setCancelable(true);
        applyDlg.setCanceledOnTouchOutside(true);
        applyDlg.setListener(new AnimationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                if (auditStatus == 0 || auditStatus == 2) {
                    CommActivity.startApplyLive(TaLiveFragment.this.requireContext());
                }
            }
        });
        applyDlg.show();
    }

    @Override
    public void onResume() {
        // The floating gift list runs only while the fragment is resumed and is paused in onPause.
        super.onResume();
        if (floatingView != null) {
            floatingView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (floatingView != null) {
            floatingView.pause();
        }
    }

    @Override
    public void onDestroyView() {
        // The floating view is built on the layout container in onContentReady, so it is released
        // together with the view rather than in onDestroy.
        super.onDestroyView();
        Logger.debug("onDestroyView===>");
        if (floatingView != null) {
            floatingView.release();
        }
    }
}
