/*
 * Hosts a four-page live-streaming list screen: a ViewPager of child fragments driven by a
 * MagicIndicator tab strip, plus toolbar buttons for starting a broadcast, opening a
 * followed-anchors side panel, searching, scanning and opening a list screen. Setup is split
 * across overridden hooks: onContentReady binds views, registers on EventBus and builds the
 * indicator, initData installs the pages, and onDataLoaded wires the click handlers.
 * currentTabIndex is shared by the indicator click handler and the page listener, so a click on
 * the already selected tab posts a refresh event instead of switching. Starting a broadcast chains
 * a four-permission request, then a server authorization check, then either an audit dialog or the
 * broadcast activity.
 */
package com.calvevik.date.main.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.TrackConstants;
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
import com.calvevik.date.main.live.DetaLiveListActivity;
import com.calvevik.date.main.live.StartLiveFaceUnityActivity;
import com.calvevik.date.main.live.floatingview.GiftListFloatingView;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.UserSearchActivity;
import com.calvevik.date.main.message.adapter.ImageTextIndicatorAdapter;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.ScreenUtils3;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.adapter.CommonNavigator;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频 Fragment
 */
@Deprecated
public class BlindDateNewFragment extends BaseDataFragment {

    /**
     * Every id looked up in onContentReady must exist in the layout inflated here, or the casts
     * and later calls will fail.
     */
    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_blind_date_new);
    }

    private ImageView liveTopBgView;
    private ViewPager viewPager;
    private RelativeLayout toolbarLayout;
    private ImageView startLiveButton;
    private ImageView liveLikeButton;
    private ImageView scanButton;
    private EditText searchEdit;
    private ImageView netListButton;
    MagicIndicator magicIndicator;

    /**
     * Order must match the fragment order in loadTabs: title at index i labels page i. The array
     * length also sets the ViewPager offscreen limit.
     */
    private final int[] tabTitleIds = new int[]{
            R.string.personal_ta,
            R.string.pk,
            R.string.blind_date,
            R.string.private_live_room,
    };

    /**
     * Last selected page index, written only through selectTab and compared against indicator
     * clicks to detect a repeat click.
     */
    private int currentTabIndex = 0;
    /**
     * Counts results within one requestPermissions round. It is reset at the start of each round,
     * and the tips dialog is shown when it reaches 4.
     */
    private int permissionResultCount;
    /**
     * These four flags are fields, so they outlive a single callback. They are cleared together
     * only once all four are true, just before the authorization check runs.
     */
    private boolean storageGranted;
    private boolean cameraGranted;
    private boolean audioGranted;
    private boolean phoneStateGranted;

    /**
     * Created in onContentReady; the lifecycle overrides null-check it because they may run when
     * it has not been built.
     */
    private GiftListFloatingView giftFloatingView;
    private GeneralBlindDateFragment generalFragment;
    /**
     * Most recently shown side panel; each showRightDialog call replaces it with a new instance.
     */
    MyAttentionAnchorDialog rightDialog;

    @Override
    protected void onContentReady() {
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already active.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        liveTopBgView = (ImageView) findView(R.id.iv_live_top_bg);
        viewPager = (ViewPager) findView(R.id.frag_blind_date_vp);
        toolbarLayout = (RelativeLayout) findView(R.id.frag_blind_date_toolbar_rl);
        startLiveButton = (ImageView) findView(R.id.iv_blind_date_start_live);
        liveLikeButton = (ImageView) findView(R.id.iv_blind_date_live_like);
        scanButton = (ImageView) findView(R.id.iv_live_scan);
        searchEdit = (EditText) findView(R.id.et_live_search_content);
        netListButton = (ImageView) findView(R.id.iv_bind_date_net_list);
        magicIndicator = (MagicIndicator) findView(R.id.magic_indicator);
        StatusBarUtils.fitStatusBar(requireContext(), toolbarLayout);
        if (FeatureFlags.isTestMode) {
            StatusBarUtils.applyTestModeStyle(requireContext(), findView(R.id.frag_blind_root_cl));
        }

        // Must be created after the views are bound, since it needs the container looked up here.
        giftFloatingView = new GiftListFloatingView(this,
                (ViewGroup) findView(R.id.frag_blind_date_gift_list_floating_container));
        // Runs last because the indicator setup reads both viewPager and magicIndicator, which are
        // assigned above.
        initTabIndicator();
    }

    /**
     * EventBus delivers this on the main thread. Only type 79 is handled; it logs a tracking event
     * and opens the same side panel as the like button. Any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.getType()) {
            case 79:
                LogHelper.log(TrackConstants.EVENT_ATTENTION_LIVE_ID, TrackConstants.EVENT_ATTENTION_LIVE_NAME);
                showRightDialog();
                break;
        }
    }

    private void initTabIndicator() {

        magicIndicator.setBackgroundColor(Color.TRANSPARENT);

        CommonNavigator commonNavigator = new CommonNavigator(requireContext());
        commonNavigator.setScrollPivotX(0.85f);
        commonNavigator.setAdjustMode(true);

        ImageTextIndicatorAdapter adapter = new ImageTextIndicatorAdapter(requireActivity(), tabTitleIds);
        commonNavigator.setAdapter(adapter);
        // A repeat click on the selected tab posts a refresh event; a click on another tab
        // switches pages through selectTab.
        adapter.setOnItemClickListener(new ImageTextIndicatorAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position) {
                if (viewPager != null) {
                    if (currentTabIndex == position) {
                        // Clicking the current tab again asks that tab to refresh
                        MsgEvent msgEvent1 = new MsgEvent();
                        // The event type is 69 plus the tab index, e.g. tab 2 posts 71. An index
                        // outside 0 to 3 would post an event whose type was never set.
                        if (currentTabIndex == 0) {
                            msgEvent1.setType(69);
                        } else if (currentTabIndex == 1) {
                            msgEvent1.setType(70);
                        } else if (currentTabIndex == 2) {
                            msgEvent1.setType(71);
                        } else if (currentTabIndex == 3) {
                            msgEvent1.setType(72);
                        }
                        EventBus.getDefault().post(msgEvent1);
                    } else {
                        selectTab(position);
                    }
                }
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection to the indicator, so swiping moves the
        // tab highlight without going through the click handler.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Both indicator clicks and page swipes end here. setCurrentItem fires onPageSelected, which
     * calls this method again with the same index; that nested call changes nothing in the pager,
     * so the recursion stops after one level.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index);
        currentTabIndex = index;
    }

    @Override
    protected boolean hasTopBar() {
        // The fragment draws its own toolbar, so the base class adds no top bar.
        return false;
    }

    @Override
    protected void initData() {
        loadTabs();
    }

    private void loadTabs() {
        // Pages are built in the same order as tabTitleIds: single, PK, general, private.
        List<Fragment> fragments = new ArrayList<>(4);
        generalFragment = GeneralBlindDateFragment.newInstance();
        fragments.add(SingleLiveFragment.newInstance());
        fragments.add(PKLiveFragment.newInstance());
        fragments.add(generalFragment);
        fragments.add(PrivateLiveFragment.newInstance());
        // With this behavior only the visible page reaches the resumed state; the other pages stay
        // at most started.
        viewPager.setAdapter(new FragmentListAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments));
        // A limit of 4 with 4 pages keeps every page instance alive while the user moves between
        // tabs.
        viewPager.setOffscreenPageLimit(tabTitleIds.length);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Moving to page 1 and back to 0 makes both calls real page changes, so onPageSelected
        // fires each time, and currentTabIndex ends at 0.
        selectTab(1);
        selectTab(0);
    }

    @Override
    protected void onDataLoaded() {
        startLiveButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Arguments are passed in the order of requestPermissions' parameters: storage,
                // camera, audio, phone state.
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE
                );
            }
        });
        liveLikeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showRightDialog();
            }
        });
        // Uses a plain listener rather than SafeClickListener and reports the click to Sensors
        // analytics itself.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(requireActivity(), UserSearchActivity.class);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        scanButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                requestCameraPermission(Manifest.permission.CAMERA);
            }
        });
        netListButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // When checkNetwork returns false, the click does nothing.
                if (!checkNetwork()) {
                    return;
                }
                DetaLiveListActivity.start(requireContext());
            }
        });
    }

    /**
     * A fresh dialog is built on every call. The ImmersionBar state tied to the previous dialog is
     * destroyed first so it is not left attached to the activity.
     */
    private void showRightDialog() {
        if (rightDialog != null) {
            ImmersionBar.destroy(requireActivity(), rightDialog);
        }
        rightDialog = new MyAttentionAnchorDialog(getActivity(), this, dialogProvider);
        rightDialog.setCanceledOnTouchOutside(true);
        Window window = rightDialog.getWindow();
        if (window != null) {
            // Clearing both flags lets the dialog window take input focus and show the soft
            // keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        Integer[] ScreenInts = ScreenUtils3.getScreenSize(getActivity().getWindow());
        window.setGravity(Gravity.RIGHT);
        window.setWindowAnimations(R.style.RightAnimation);
        // Width is two thirds of the first value from getScreenSize, using integer division: a
        // value of 1080 gives 720. Height fills the screen, and together with right gravity and
        // the slide style the panel appears from the right edge.
        window.setLayout(ScreenInts[0] * 2 / 3, ViewGroup.LayoutParams.MATCH_PARENT);
        // Status bar styling is applied to the dialog before show so that it is in place when the
        // dialog first appears.
        ImmersionBar.with(getActivity(), rightDialog).statusBarColor(R.color.black).fitsSystemWindows(true).init();
        rightDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onContentReady.
        EventBus.getDefault().unregister(this);
        ImmersionBar.destroy(requireActivity(), rightDialog);
    }


    @SuppressLint("CheckResult")
    private void requestCameraPermission(String permission) {
        // The list is rebuilt for each request and holds at most one name, since only one
        // permission is requested.
        List<String> permissionNames = new ArrayList<>();
        final RxPermissions rxPermissions = new RxPermissions(requireActivity());
        getDisposables().add(rxPermissions.requestEach(permission)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission granted) throws Exception {
                        // Granted opens the scanner activity after logging. Denied with a
                        // rationale available only shows a toast. Denied permanently shows the
                        // settings tips for that permission.
                        if (granted.granted) { // 用户已经同意该权限
                            LogHelper.log(TrackConstants.EVENT_LIVE_SCAN_ID, TrackConstants.EVENT_LIVE_SCAN_NAME);
                            ActivityNavigator.startActivity(getActivity(), CaptureActivity.class);
                        } else if (granted.shouldShowRequestPermissionRationale) {
                            ToastUtils.show((Object) getActivity().getText(R.string.lack_necessary_permission).toString());
                        } else {// 用户拒绝了该权限，并且选中『不再询问』
                            permissionNames.add(PermissionSettingsUtils.getPermissionName(granted.name));
                            PermissionSettingsUtils.showPermissionTips(requireActivity(), new ArrayList<>(permissionNames));
                        }

                    }
                }));

    }

    /**
     * 检测主播是否有直播权限
     */
    private void checkAnchorAuth() {
        // The loading indicator shown here is dismissed on both the success and error paths below.
        showLoading(false);
        // The stored token is sent as the access_token form parameter of the authorization
        // request.
        String token = PreferenceStore.getString2("access_token");
        getDisposables().add(HttpClient.post(ApiUrls.BASE_URL + ApiUrls.ANCHOR_AUTH)
                .params("access_token", token)
                .execute(new ResponseCallback<AnchorAuthBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(AnchorAuthBean data) {
                        handleAuthResult(data);

                    }

                    @Override
                    public void onError(ApiException e) {
                        dismissLoading();
                        // Two error codes get their own dialogs that show the server message;
                        // every other error falls back to ResponseCallback's default handling.
                        if (e.getCode() == 601051) {
                            new AnchorBanDialogFragment(e.getMessage()).show(getChildFragmentManager(), "AnchorBanDialogFragment");
                        } else if (e.getCode() == 601102) {
                            new ConfirmNoBgDialog(requireActivity(), e.getMessage(), "", 0).show();
                        } else {
                            super.onError(e);
                        }
                    }

                    /**
                     * 处理检测主播是否有直播权限
                     */
                    public void handleAuthResult(AnchorAuthBean anchorAuthBean) {
                        dismissLoading();
                        // A link level of 0 leads to the audit dialog, with the audit status
                        // converted from a string to an int. Any other level opens the broadcast
                        // setup activity with the account and the response's first-time, level and
                        // whitelist values.
                        if (anchorAuthBean.getLink_level() == 0) {
                            showAuditDialog(Integer.parseInt(anchorAuthBean.getAudit_status()));
                        } else {
                            StartLiveFaceUnityActivity.start(requireActivity(), true, true, UserSession.getInstance().getAccount(),
                                    anchorAuthBean.getIs_first(), anchorAuthBean.getLink_level(),anchorAuthBean.getIs_white());
                        }

                    }
                }));
    }

    private void showAuditDialog(final int auditStatus) {
        ApplyLiveDialog dialog = new ApplyLiveDialog(requireActivity(), auditStatus);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                // Only audit statuses 0 and 2 lead to the apply-live screen when the dialog's stop
                // callback runs; for any other status the dialog simply closes.
                if (auditStatus == 0 || auditStatus == 2) {
                    CommActivity.startApplyLive(requireContext());
                }
            }
        });
        dialog.show();
    }

    /**
     * 请求存储、相机、麦克风和电话状态权限
     */
    @SuppressLint("CheckResult")
    private void requestPermissions(String storage, String camera, String audio, String phone) {
        // Both the counter and the denied-name list start empty for each round, so results from an
        // earlier tap do not carry over.
        permissionResultCount = 0;
        //创建一个集合用来存放未获取的权限名称。
        List<String> permissionNames = new ArrayList<>();

        final RxPermissions rxPermissions = new RxPermissions(this);
        getDisposables().add(rxPermissions.requestEach(storage, camera, audio, phone)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission granted) throws Exception {
                        // requestEach emits one result per requested permission, so each round
                        // raises this count to 4.
                        permissionResultCount++;
                        if (granted.granted) { // 用户已经同意该权限
                            if (granted.name.equals(storage)) {
                                storageGranted = true;
                            } else if (granted.name.equals(camera)) {
                                cameraGranted = true;
                            } else if (granted.name.equals(audio)) {
                                audioGranted = true;
                            } else if (granted.name.equals(phone)) {
                                phoneStateGranted = true;
                            }
                            // Authorization runs only once all four flags are true. They are
                            // cleared first, so the next tap must collect all four grants again.
                            if (storageGranted && cameraGranted && audioGranted && phoneStateGranted) {
                                storageGranted = false;
                                cameraGranted = false;
                                audioGranted = false;
                                phoneStateGranted = false;
                                checkAnchorAuth();

                            }

                        } else if (granted.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』,提醒用户打开相关权限。
                            permissionNames.add(PermissionSettingsUtils.getPermissionName(granted.name));
                        } else {// 用户拒绝了该权限，并且选中『不再询问』
                            permissionNames.add(PermissionSettingsUtils.getPermissionName(granted.name));
                        }

                        // After the fourth result, the tips dialog receives a copy of the
                        // denied-permission names; for example, a round denying camera and audio
                        // passes two names.
                        if (permissionResultCount == 4) {
                            PermissionSettingsUtils.showPermissionTips(requireActivity(), new ArrayList<>(permissionNames));
                        }
                    }
                }));

    }

    /**
     * Serves the pre-built fragment list by position instead of creating pages on demand, so
     * getItem returns the same instances that loadTabs made.
     */
    private static final class FragmentListAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private final java.util.List<Fragment> fragments;

        FragmentListAdapter(FragmentManager fragmentManager, int behavior, java.util.List<Fragment> fragmentList) {
            super(fragmentManager, behavior);
            this.fragments = fragmentList;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the floating gift list so that it follows the fragment's visibility.
        if (giftFloatingView != null)
            giftFloatingView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause to the floating gift list, the counterpart of the resume call above.
        if (giftFloatingView != null)
            giftFloatingView.pause();
    }

    @Override
    public void onDestroyView() {
        // The floating view is released when the fragment's view is destroyed, since it was built
        // against containers inside that view.
        super.onDestroyView();
        if (giftFloatingView != null) {
            giftFloatingView.release();
        }
    }

}
