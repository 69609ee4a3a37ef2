/*
 * Builds the live tab screen: a header with search, scan, followed-anchor and start-live buttons,
 * a banner, and a two-page pager that holds a video list and a voice list. The selected page is
 * kept in currentPage, which is set by swipes or tab taps. It decides which tab's SVGA animation
 * plays, which page banner showBanner accepts, and which child list pull-to-refresh reloads.
 * Start-live requests four runtime permissions; once all four are granted, it queries the anchor
 * auth endpoint and then opens either the audit dialog or the streaming screen. Lifecycle
 * callbacks pause and resume the banner, the floating gift view and the SVGA animations through
 * two resume flags, and EventBus messages open the followed-anchor dialog or hide the flower-rain
 * animation.
 */
package com.calvevik.date.main.fragment;

import android.Manifest;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.dialog.AnchorBanDialogFragment;
import com.calvevik.date.dialog.ApplyLiveDialog;
import com.calvevik.date.dialog.ConfirmNoBgDialog;
import com.calvevik.date.dialog.FlowerRainPrepareDialog;
import com.calvevik.date.dialog.MyAttentionAnchorDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.guide.BannerCallback;
import com.calvevik.date.main.activity.CaptureActivity;
import com.calvevik.date.main.adapter.BlindDateBannerAdapter;
import com.calvevik.date.main.bean.AnchorAuthBean;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.LoveActivitiesBean;
import com.calvevik.date.main.live.DetaLiveListActivity;
import com.calvevik.date.main.live.StartLiveFaceUnityActivity;
import com.calvevik.date.main.live.floatingview.GiftListFloatingView;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.UserSearchActivity;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.ScreenUtils3;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.NoAnimationViewPager;
import com.calvevik.date.view.dialog.AppActivity520PopupDialog;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGAImageView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both child pages are created with this fragment as their argument, and banner data comes back
 * through showBanner from BannerCallback.
 */
public class TaLiveNewFragment extends BaseDataFragment implements BannerCallback {
    /**
     * These four flags collect grants from separate requestEach emissions, so they live in fields
     * rather than locals. Only the all-granted branch resets them to false; a partial grant stays
     * set until a later request completes the set.
     */
    private boolean storagePermissionGranted;
    private boolean cameraPermissionGranted;
    private boolean audioPermissionGranted;
    private boolean phonePermissionGranted;
    private MyAttentionAnchorDialog rightDialog;
    /**
     * Page 0 is the video list and page 1 is the voice list. The value is written only in
     * onPageSelected and is read by refresh, tab clicks, showBanner, updateSvgaState, onPause and
     * onResume.
     */
    private int currentPage;
    /**
     * Counts the Permission results from the current start-live request. It is reset to 0 at the
     * start of each request, and the permission tips open when it reaches 4.
     */
    private int permissionCount;
    /**
     * Set in onPause only when the matching animation was running, and cleared in onResume after
     * restarting it, so animations that never started are not started by a resume.
     */
    private boolean shakeNeedsResume, svgaNeedsResume;

    private RelativeLayout rootLayout;
    private LinearLayout topLayout;
    private ImageView allNetListIcon;
    private EditText searchEdit;
    private ImageView scanIcon;
    private ImageView attentionIcon;
    private ImageView startLiveIcon;
    private CustomSmartRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private Banner bannerView;
    private FrameLayout videoSelectFrame;
    private FrameLayout voiceSelectFrame;
    private NoAnimationViewPager viewPager;
    private SVGAImageView videoSvga;
    private SVGAImageView voiceSvga;
    private ImageView videoSelectIcon;
    private ImageView voiceSelectIcon;
    private SVGAImageView shakeSvga;
    private SVGAImageView flowerRainSvga;
    private VideoLiveFragment videoFragment;
    private VoiceLiveFragment voiceFragment;

    /**
     * Last banner response accepted for each page, stored only when showBanner gets isShowAnim
     * true. Tab taps replay these with isShowAnim false, so a replay never overwrites the cache.
     */
    private BlindDateBannerBean pageOneBanner, pageTwoBanner;
    /**
     * Created in onContentReady for the current view, then resumed, paused and released along with
     * the fragment lifecycle.
     */
    private GiftListFloatingView floatingManager;

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(
                requireContext(),
                container,
                R.layout.fragment_ta_live_new
        );
    }

    @Override
    protected void onContentReady() {
        rootLayout = (RelativeLayout) findView(R.id.rl_ta_live_root);
        topLayout = (LinearLayout) findView(R.id.ll_ta_live_top);
        allNetListIcon = (ImageView) findView(R.id.iv_ta_live_all_net_list);
        searchEdit = (EditText) findView(R.id.et_ta_live_search);
        scanIcon = (ImageView) findView(R.id.iv_ta_live_scan);
        attentionIcon = (ImageView) findView(R.id.iv_ta_live_attention);
        startLiveIcon = (ImageView) findView(R.id.iv_ta_live_start_live);
        refreshLayout = (CustomSmartRefreshLayout) findView(R.id.srl_ta_live);
        appBarLayout = (AppBarLayout) findView(R.id.abl_personal_live);
        bannerView = (Banner) findView(R.id.banner_ta_live);
        videoSelectFrame = (FrameLayout) findView(R.id.ll_ta_live_room_selece_video);
        voiceSelectFrame = (FrameLayout) findView(R.id.ll_ta_live_room_selece_voice);
        viewPager = (NoAnimationViewPager) findView(R.id.navp_ta_live);
        videoSelectIcon = (ImageView) findView(R.id.iv_ta_live_room_selecet_video);
        videoSvga = (SVGAImageView) findView(R.id.svga_ta_live_room_selecet_video);
        voiceSelectIcon = (ImageView) findView(R.id.iv_ta_live_room_selecet_voice);
        voiceSvga = (SVGAImageView) findView(R.id.svga_ta_live_room_selecet_voice);
        shakeSvga = (SVGAImageView) findView(R.id.svga_ta_live_shake);
        flowerRainSvga = (SVGAImageView) findView(R.id.svga_ta_live_flower_rain);

        // Load-more is turned off; the layout is used only for pull-to-refresh, which onDataLoaded
        // routes to the visible page's list.
        refreshLayout.setEnableLoadMore(false);
        StatusBarUtils.setTopPadding(requireContext(), topLayout);
        // In test mode the whole root layout gets an additional offset on top of the padding
        // applied to the top bar.
        if (FeatureFlags.isTestMode) {
            StatusBarUtils.applyTestModeOffset(requireContext(), findView(R.id.rl_ta_live_root));
        }
        // The floating gift view is attached to its own container in the layout, not to the root.
        floatingManager = new GiftListFloatingView(this,
                (ViewGroup) findView(R.id.fl_ta_live_gift_list_floating_container));
    }

    @Override
    protected void initData() {
        // Unregistered in onDestroy. Registering the same subscriber twice makes EventBus throw,
        // so a recreated view skips it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Builds the pager and picks videoFragment and voiceFragment, which the refresh listener
        // later calls.
        initViewPager();
        // Defers the first tab animation and the love-activities request until the tab row has
        // been laid out.
        scheduleSvgaAndLoveActivities();
    }

    @Override
    protected void onDataLoaded() {
        // The observer is bound to this fragment's lifecycle. Each value is cast to
        // GiftBean.ListBean before it is passed on, so posting any other type under this key
        // throws ClassCastException.
        BusLiveDataManager.
                getInstance().
                getLiveData("selected_gift_event").
                observe(
                        this,
                        new Observer() {
                            @Override
                            public void onChanged(Object message) {
                                onGiftSelected((GiftBean.ListBean) message);
                            }

                            public void onGiftSelected(GiftBean.ListBean message) {
                            }
                        }
                );
        // onPageSelected must update currentPage before calling updateSvgaState, because
        // updateSvgaState decides which tab animates by reading that field.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateSvgaState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A pull or autoRefresh reloads only the visible list: page 0 calls videoFragment.refresh,
        // and any other page calls voiceFragment.refreshList. The spinner is ended by onConnected,
        // not here.
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                if (currentPage == 0) {
                    if (videoFragment != null) {
                        videoFragment.refresh();
                    }
                } else {
                    if (voiceFragment != null) {
                        voiceFragment.refreshList();
                    }
                }
            }
        });
        attentionIcon.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View v) {
                        showRightDialog();
                    }
                }
        );
        startLiveIcon.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View v) {
                        // The argument order matters, because the result handler matches each
                        // returned name against these four parameters to set the matching flag.
                        requestLivePermissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_PHONE_STATE
                        );
                    }
                }
        );
        videoSelectFrame.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View v) {
                        // Tapping the tab that is already selected calls refreshLayout.autoRefresh(0) instead
                        // of switching pages.
                        if (currentPage == 0) {
                            refreshLayout.autoRefresh(0);
                        } else {
                            // The switch happens only once the pager has child views. Otherwise
                            // the tap does nothing and the cached banner is not replayed.
                            if (viewPager.getChildCount() > 0) {
                                viewPager.setCurrentItem(0);
                                // showBanner drops index 2 unless currentPage is 0, so this replay
                                // depends on onPageSelected having updated currentPage during
                                // setCurrentItem.
                                if (pageOneBanner != null) {
                                    showBanner(pageOneBanner, 2, false);
                                }
                            }
                        }
                    }
                }
        );
        voiceSelectFrame.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View v) {
                        if (currentPage == 1) {
                            refreshLayout.autoRefresh(0);
                        } else {
                            if (viewPager.getChildCount() > 0) {
                                viewPager.setCurrentItem(1);
                                if (pageTwoBanner != null) {
                                    // Index 4 is the voice page's banner tag; showBanner accepts
                                    // it only while currentPage is 1.
                                    showBanner(pageTwoBanner, 4, false);
                                }
                            }
                        }
                    }
                }
        );
        allNetListIcon.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View v) {
                        // checkNetwork comes from the base class; a false result stops the
                        // navigation to the full live list.
                        if (!checkNetwork()) {
                            return;
                        }
                        DetaLiveListActivity.start(requireContext());
                    }
                }
        );
        searchEdit.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    public void onClickEvent(View v) {
                        ActivityNavigator.startActivity(requireActivity(), UserSearchActivity.class);
                    }
                }
        );
        scanIcon.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View v) {
                        // Scanning needs only the camera permission; CaptureActivity opens from
                        // the grant branch of the result handler.
                        requestScanPermission(Manifest.permission.CAMERA);
                    }
                }
        );
        shakeSvga.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View v) {
                        // The tag lets the child fragment manager identify the popup; a new
                        // instance is created on each tap.
                        AppActivity520PopupDialog.newInstance().show(getChildFragmentManager(), "AppActivity520PopupDialog");
                    }
                }
        );
        flowerRainSvga.setOnClickListener(
                new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View v) {
                        new FlowerRainPrepareDialog(requireActivity()).show();
                    }
                }
        );
    }

    @Override
    public void showBanner(BlindDateBannerBean response, int index, boolean isShowAnim) {
        if (response == null) return;
        if (index == 2 && currentPage != 0) return;
        if (index == 4 && currentPage != 1) return;

        // Only fresh responses, flagged by isShowAnim, are cached for later replay by the tab
        // taps.
        if (isShowAnim) {
            if (index == 2) {
                pageOneBanner = response;
            } else if (index == 4) {
                pageTwoBanner = response;
            }
        }

        // getList() must not be null. A non-empty list reconfigures the indicator, the corner
        // radius and a new adapter on every call. An empty list clears the data and hides the
        // banner, which also makes onPause and onResume skip stopping and starting it.
        if (response.getList().size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView
                    .setIndicator(new CircleIndicator(requireActivity()))
                    .setIndicatorGravity(1)
                    .setBannerRound2(requireActivity().getResources().getDimensionPixelSize(R.dimen.sw_dp_4))
                    .setScrollTime(500);
            bannerView.setAdapter(
                    new BlindDateBannerAdapter(response.getList())
            ).setOnBannerListener(
                    new OnBannerListener() {
                        @Override
                        public void OnBannerClick(Object data, int position) {
                            // Each clicked item is cast to BlindDateBannerBean.ListBean; an item
                            // with a null or empty link does nothing.
                            BlindDateBannerBean.ListBean bean = (BlindDateBannerBean.ListBean) data;
                            if (!TextUtils.isEmpty(bean.getLink())) {
                                Logger.log(bean.getLink());
                                String url = bean.getLink();
                                // The web page opens with the item's name, share title, content,
                                // icon and point fields so it can offer sharing.
                                WebViewActivity.startWebViewWithShare(
                                        requireActivity(),
                                        url,
                                        bean.getName(),
                                        bean.getWx_title(),
                                        bean.getWx_content(),
                                        bean.getWx_icon(),
                                        bean.getWeixin(),
                                        bean.getPoint(),
                                        bean.getPoint_wechat(),
                                        bean.getPoint_timeline(),
                                        bean.getId()
                                );
                            }
                        }
                    }
            );
        }else{
            bannerView.setDatas(null);
            bannerView.setVisibility(View.GONE);
        }
    }

    private void scheduleSvgaAndLoveActivities() {
        // The listener removes itself on the first layout pass, so this runs once per call instead
        // of on every relayout. After that pass it waits 500 ms, then starts the current tab's
        // animation and requests the love-activities state.
        videoSelectFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        videoSelectFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        videoSelectFrame.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        updateSvgaState();
                                        loadLoveActivities();
                                    }
                                },
                                500
                        );
                    }
                }
        );
    }

    @Override
    public void onConnected() {
        refreshLayout.finishRefresh();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            flowerRainSvga.setAlpha(0.5f);
            shakeSvga.setAlpha(0.5f);
        } else {
            flowerRainSvga.setAlpha(1f);
            shakeSvga.setAlpha(1f);
        }
    }

    /**
     * For the selected page, the tab's animation is shown and started, and its static icon is
     * hidden, only if it is not already running. For the other page it is stopped and swapped back
     * to the icon only if it is running. Because of the isAnimating checks, repeated calls for the
     * same page change nothing, and a page other than 0 or 1 changes nothing.
     */
    private void updateSvgaState() {
        if (currentPage == 0) {
            if (videoSvga != null && !videoSvga.isAnimating()) {
                videoSvga.setVisibility(View.VISIBLE);
                videoSelectIcon.setVisibility(View.GONE);
                videoSvga.startAnimation();
            }
            if (voiceSvga != null && voiceSvga.isAnimating()) {
                voiceSvga.setVisibility(View.GONE);
                voiceSelectIcon.setVisibility(View.VISIBLE);
                voiceSvga.stopAnimation();
            }
        } else if (currentPage == 1) {
            if (videoSvga != null && videoSvga.isAnimating()) {
                videoSvga.setVisibility(View.GONE);
                videoSelectIcon.setVisibility(View.VISIBLE);
                videoSvga.stopAnimation();
            }
            if (voiceSvga != null && !voiceSvga.isAnimating()) {
                voiceSvga.setVisibility(View.VISIBLE);
                voiceSelectIcon.setVisibility(View.GONE);
                voiceSvga.startAnimation();
            }
        }
    }

    private void initViewPager() {
        // Fresh instances are made first and then replaced by any pages the fragment manager
        // restored, so the list always has exactly two pages in video, voice order.
        List<Fragment> fragments = new ArrayList<>(2);
        videoFragment = VideoLiveFragment.newInstance(this);
        voiceFragment = VoiceLiveFragment.newInstance(this);
        // After a re-creation the pager keeps the pages the fragment manager restored, so refresh
        // goes to those.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof VideoLiveFragment) {
                videoFragment = (VideoLiveFragment) page;
            } else if (page instanceof VoiceLiveFragment) {
                voiceFragment = (VoiceLiveFragment) page;
            }
        }
        fragments.add(videoFragment);
        fragments.add(voiceFragment);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED, while
        // the offscreen limit of 2 keeps both pages created instead of destroying the hidden one.
        viewPager.setAdapter(
                new LiveFragmentAdapter(
                        getChildFragmentManager(),
                        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                        fragments
                )
        );
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * FragmentPagerAdapter calls getItem only when its tagged fragment is missing from the
     * manager. That is why initViewPager must use restored instances, or the list would hold pages
     * that are never shown.
     */
    private static final class LiveFragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments;

        LiveFragmentAdapter(FragmentManager manager, int behavior, List<Fragment> fragments) {
            super(manager, behavior);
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

    private void showRightDialog() {
        // A new dialog is made on each call. The field keeps the latest one so onDestroy can
        // release its ImmersionBar state.
        rightDialog = new MyAttentionAnchorDialog(
                requireActivity(),
                this,
                dialogProvider
        );
        rightDialog.setCanceledOnTouchOutside(true);
        Window window = rightDialog.getWindow();
        if (null != window) {
            // Clearing FLAG_ALT_FOCUSABLE_IM and FLAG_NOT_FOCUSABLE lets views in the dialog take
            // focus and use the soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        Integer[] size = ScreenUtils3.getScreenSize(getActivity().getWindow());
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.RightAnimation);
        // The first element of the screen size is used as the width, and the panel gets two thirds
        // of it using integer division. Example: 1080 gives 1080 * 2 / 3 = 720 px, at full height
        // on the right.
        window.setLayout(size[0] * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT);
        // The immersion bar is tied to this dialog and gives it a black status bar; onDestroy
        // releases it through rightDialog.
        ImmersionBar.with(getActivity(), rightDialog).statusBarColor(R.color.black).fitsSystemWindows(true).init();
        rightDialog.show();
    }

    /**
     * RxPermissions is built from the host activity here, and the subscription is added to the
     * base disposables. A grant logs the scan tracking event and opens CaptureActivity. A denial
     * that still allows a rationale shows a toast. A denial without a rationale adds the
     * permission's display name to a per-call list and shows the settings tips.
     */
    private void requestScanPermission(String scan) {
        ArrayList<String> resultPermissions = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        getDisposables().add(
                rxPermissions.requestEach(scan).subscribe(
                        new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handlePermission((Permission) o);
                            }

                            public void handlePermission(Permission permission) throws Exception {
                                if (permission.granted) {
                                    LogHelper.log(TrackConstants.SCAN_EVENT_ID, TrackConstants.SCAN_EVENT_NAME);
                                    ActivityNavigator.startActivity(TaLiveNewFragment.this.getActivity(), CaptureActivity.class);
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    ToastUtils.show((Object) getActivity().getText(R.string.lack_necessary_permission).toString());
                                } else {
                                    resultPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                                    PermissionSettingsUtils.showPermissionTips(requireActivity(), resultPermissions);
                                }
                            }
                        }
                )
        );
    }

    /**
     * requestEach emits one Permission for each requested name, and each emission increments
     * permissionCount. Example: storage and camera granted, audio denied with a rationale, and
     * phone denied for good puts two names in resultPermissions and never calls checkAnchorAuth.
     * On the fourth result the tips open with those two names.
     */
    private void requestLivePermissions(String storage, String camera, String audio, String phone) {
        permissionCount = 0;
        ArrayList<String> resultPermissions = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(this);
        getDisposables().add(
                rxPermissions.requestEach(
                        storage,
                        camera,
                        audio,
                        phone
                ).subscribe(
                        new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handlePermission((Permission) o);
                            }

                            public void handlePermission(Permission permission) throws Exception {
                                permissionCount++;
                                if (permission.granted) {
                                    if (permission.name.equals(storage)) {
                                        storagePermissionGranted = true;
                                    } else if (permission.name.equals(camera)) {
                                        cameraPermissionGranted = true;
                                    } else if (permission.name.equals(audio)) {
                                        audioPermissionGranted = true;
                                    } else if (permission.name.equals(phone)) {
                                        phonePermissionGranted = true;
                                    }

                                    // Checked after every grant, so the fourth grant triggers the
                                    // auth call. The flags are cleared first, so the next tap
                                    // starts from false.
                                    if (storagePermissionGranted &&
                                            cameraPermissionGranted &&
                                            audioPermissionGranted &&
                                            phonePermissionGranted) {
                                        storagePermissionGranted = false;
                                        cameraPermissionGranted = false;
                                        audioPermissionGranted = false;
                                        phonePermissionGranted = false;
                                        checkAnchorAuth();
                                    }
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // Both denial kinds add the display name to resultPermissions;
                                    // a rationale makes no difference here.
                                    resultPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                                } else {
                                    resultPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                                }
                                // all four results have arrived
                                if (permissionCount == 4) {
                                    // When all four were granted, this still runs on the fourth
                                    // result with an empty list, after checkAnchorAuth has
                                    // started.
                                    PermissionSettingsUtils.showPermissionTips(requireActivity(), resultPermissions);
                                }
                            }
                        }
                )
        );
    }

    private void loadLoveActivities() {
        // The stored access token is sent as the access_token parameter; the request is disposed
        // with the fragment's other subscriptions.
        final String access_token = PreferenceStore.getString2("access_token");
        getDisposables().add(
                HttpClient.
                        get(
                                ApiUrls.apiBaseUrl + ApiUrls.loveDataPath
                        ).
                        addParam(
                                "access_token",
                                access_token
                        ).execute(
                        new ResponseCallback<LoveActivitiesBean>(dialogProvider, false, false) {
                            @Override
                            public void onSuccess(LoveActivitiesBean data) {
                                handleLoveActivities((LoveActivitiesBean) data);
                            }

                            public void handleLoveActivities(LoveActivitiesBean data) {
                                // getData() must not be null. When check_love_time is 1, the shake
                                // animation is shown and started, and the flower rain is shown too
                                // if check_love is 0. Any other value, or a failed request, leaves
                                // both as the layout defines them.
                                if (data.getData().getCheck_love_time() == 1) {
                                    if (data.getData().getCheck_love() == 0) {
                                        flowerRainSvga.setVisibility(View.VISIBLE);
                                        flowerRainSvga.startAnimation();
                                    }
                                    shakeSvga.setVisibility(View.VISIBLE);
                                    shakeSvga.startAnimation();
                                }
                            }

                            @Override
                            public void onError(ApiException e) {
                            }
                        }
                )
        );
    }

    private void checkAnchorAuth() {
        // Loading is shown before the request and dismissed on the success path and the error path
        // alike.
        showLoading(false);
        final String access_token = PreferenceStore.getString2("access_token");
        getDisposables().add(
                HttpClient.
                        get(
                                ApiUrls.apiBaseUrl + ApiUrls.roomV1AuthPath
                        ).
                        addParam(
                                "access_token",
                                access_token
                        ).execute(
                        new ResponseCallback<AnchorAuthBean>(dialogProvider, false, false) {
                            @Override
                            public void onSuccess(AnchorAuthBean data) {
                                handleAnchorAuth((AnchorAuthBean) data);
                            }

                            public void handleAnchorAuth(AnchorAuthBean data) {
                                dismissLoading();
                                // A link_level of 0 opens the audit dialog with audit_status
                                // parsed as an int, which throws NumberFormatException on a
                                // non-numeric value. Any other level opens the streaming screen
                                // with the level, first-time and white-list values from the
                                // response.
                                if (data.getLink_level() == 0) {
                                    showAuditDialog(
                                            Integer.parseInt(data.getAudit_status())
                                    );
                                } else {
                                    StartLiveFaceUnityActivity.start(
                                            requireActivity(),
                                            true,
                                            true,
                                            UserSession.getInstance().getAccount(),
                                            data.getIs_first(),
                                            data.getLink_level(),
                                            data.getIs_white()
                                    );
                                }
                            }

                            @Override
                            public void onError(ApiException e) {
                                dismissLoading();
                                // Error code 601051 opens AnchorBanDialogFragment with the server
                                // message, and 601102 opens ConfirmNoBgDialog with it. Every other
                                // code falls back to the callback's default error handling.
                                if (e.getCode() == 601051) {
                                    new AnchorBanDialogFragment(e.getMessage()).
                                            show(
                                                    getChildFragmentManager(),
                                                    "AnchorBanDialogFragment"
                                            );
                                } else if (e.getCode() == 601102) {
                                    new ConfirmNoBgDialog(
                                            requireActivity(),
                                            e.getMessage(),
                                            "",
                                            0
                                    ).show();
                                } else {
                                    super.onError(e);
                                }
                            }
                        }
                )
        );
    }

    private void showAuditDialog(int auditStatus) {
        // The dialog can be cancelled by back or by an outside touch; the listener decides what
        // happens when it stops.
        ApplyLiveDialog applyLiveDialog = new ApplyLiveDialog(requireActivity(), auditStatus);
        applyLiveDialog.setCancelable(true);
        applyLiveDialog.setCanceledOnTouchOutside(true);
        applyLiveDialog.setListener(
                new AnimationCallback() {
                    @Override
                    public void onStop() {
                        // Only audit statuses 0 and 2 lead on to the apply-live screen when the
                        // dialog stops; any other status just closes it.
                        if (auditStatus == 0
                                || auditStatus == 2) {
                            CommActivity.startApplyLive(requireContext());
                        }
                    }

                    @Override
                    public void onStart() {
                    }
                }
        );
        applyLiveDialog.show();
    }

    /**
     * Hides and stops the flower-rain animation; onPause and onResume may still pause or restart
     * it later.
     */
    private void hideFlowerRain() {
        flowerRainSvga.setVisibility(View.GONE);
        flowerRainSvga.stopAnimation();
    }

    /**
     * Delivered on the main thread. Event type 79 opens the followed-anchor panel, type 98 hides
     * the flower rain, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event){
        switch (event.getType()){
            case 79:
                showRightDialog();
                break;

            case 98:
                hideFlowerRain();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner restarts only while visible, matching onPause, which stops it under the same
        // check.
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            bannerView.start();
        }
        if (floatingManager != null) floatingManager.resume();
        // Restarting the flower rain is tied to shakeNeedsResume, so it restarts only when the
        // shake animation was running at the last pause.
        if (shakeSvga != null && shakeNeedsResume) {
            shakeNeedsResume = false;
            if (!shakeSvga.isAnimating()) {
                shakeSvga.startAnimation();
            }
            if (flowerRainSvga != null && !flowerRainSvga.isAnimating()) {
                flowerRainSvga.startAnimation();
            }
        }
        // Only the current page's tab animation is restarted. The other tab was already stopped by
        // updateSvgaState.
        if (svgaNeedsResume) {
            svgaNeedsResume = false;
            if (currentPage == 0){
                if (videoSvga != null && !videoSvga.isAnimating()) {
                    videoSvga.startAnimation();
                }
            }else if (currentPage == 1){
                if (voiceSvga != null && !voiceSvga.isAnimating()) {
                    voiceSvga.startAnimation();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            bannerView.stop();
        }
        if (floatingManager != null) floatingManager.pause();
        // Only the current page's tab animation is paused, and the resume flag is set only if it
        // was actually running.
        if (currentPage == 0){
            if (videoSvga != null && videoSvga.isAnimating()) {
                svgaNeedsResume = true;
                videoSvga.pauseAnimation();
            }
        }else if (currentPage == 1){
            if (voiceSvga != null && voiceSvga.isAnimating()) {
                svgaNeedsResume = true;
                voiceSvga.pauseAnimation();
            }
        }

        // The flower rain is paused whenever the shake view exists, but it sets no flag of its
        // own.
        if (shakeSvga != null) {
            if (shakeSvga.isAnimating()) {
                shakeNeedsResume = true;
                pauseSvga(shakeSvga);
            }
            pauseSvga(flowerRainSvga);
        }
    }

    /**
     * Does nothing for a null view or one that is not animating.
     */
    private void pauseSvga(SVGAImageView svgaImageView) {
        if (svgaImageView != null && svgaImageView.isAnimating()) {
            svgaImageView.pauseAnimation();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in initData. It happens here rather than in onDestroyView,
        // so events keep arriving while only the view is recreated.
        EventBus.getDefault().unregister(this);
        // Releases the immersion bar set up for the last followed-anchor panel.
        ImmersionBar.destroy(requireActivity(), rightDialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the floating gift view bound to the old view; onContentReady creates a new one
        // for the next view.
        if (floatingManager != null) floatingManager.release();
    }
}
