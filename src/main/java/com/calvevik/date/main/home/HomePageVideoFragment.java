/*
 * Shows a tabbed short-video home screen: it asks an activity-scoped view model for video
 * categories and keeps the base fragment's loading or error page up until they arrive. When they
 * arrive it builds one child page per category in a pager, with a title indicator linked to it
 * after layout. Once data is loaded it wires the search and record buttons and listens for upload
 * events that drive a cover-and-progress overlay. It also listens for bus events that refresh the
 * current tab or toggle swiping. EventBus registration in initData and the forever-observer added
 * in onDataLoaded are both undone in onDestroyView.
 */
package com.calvevik.date.main.home;

import android.Manifest;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.FileUriUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.click.UriSchemeUtils;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.HomePageEvent;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.eventbus.VideoOperationEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.home.adapter.CommFragmentStatePagerAdapter;
import com.calvevik.date.main.home.adapter.FragmentFactory;
import com.calvevik.date.main.home.adapter.ScalingTabTitleAdapter;
import com.calvevik.date.main.home.videorecord.VideoRecordActivity;
import com.calvevik.date.main.home.viewmodel.HomePageVideoViewModel;
import com.calvevik.date.main.http.shortvideo.model.VideoTypeBean;
import com.calvevik.date.main.message.adapter.ImageTextIndicatorAdapter;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.FrescoUtils;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.CircleProgressView;
import com.calvevik.date.view.ViewPagerFixed;
import com.calvevik.date.view.adapter.CommonNavigator;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * 首页短视频Fragment
 */
public class HomePageVideoFragment extends BaseDataFragment {

    /**
     * Title strip for the categories; it gets its navigator only after the first layout pass and
     * is then linked to viewPager.
     */
    private MagicIndicator indicator;
    private ViewPagerFixed viewPager;
    /**
     * Starting swipe state given to the pager in setupTabs; it also decides whether home page
     * events are observed at all.
     */
    private boolean swipeEnabled = true;

    /**
     * Stays null until the first upload event inflates the stub, so it also serves as the "already
     * inflated" flag.
     */
    private View uploadLayout;
    private CircleProgressView uploadProgressView;
    private SimpleDraweeView uploadCoverView;

    private HomePageVideoViewModel viewModel;

    /**
     * Index of the selected tab, set by selectPage and by the page listener; used to detect a
     * re-tap and sent as the payload of refresh events.
     */
    private int currentPosition;
    private ImageView searchView;
    private ImageView releaseView;
    /**
     * Counts the results of one permission request; the tips dialog is shown when it reaches 3.
     */
    private int permissionResultCount;
    /**
     * These three flags build up across the callbacks of one request and are cleared only once all
     * three are true.
     */
    private boolean storagePermissionGranted;
    private boolean cameraPermissionGranted;
    private boolean audioPermissionGranted;

    @Override
    protected View createLoadingView(ViewGroup rootView) {
        // Inflated without attaching to rootView.
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout,
                rootView, false);
    }

    @Override
    protected void buildDialog() {
        // Paints the loading page's root view black.
        findView(R.id.layout_comm_loading_root_view).setBackgroundColor(getResources().getColor(R.color.black));
    }

    @Override
    protected View createErrorView(ViewGroup rootView) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.layout_short_video_load_fail,
                rootView, false);
    }

    @Override
    protected void onErrorViewReady() {
        // Tapping the error page retries: it shows loading again and repeats the first-load
        // request. The result comes back through the observer set up in initData.
        findView(R.id.layout_short_video_loading_fail_root_fl).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showLoading2();
                onFirstLoad();
            }
        });
    }

    /**
     * Tells the base class to skip the top bar but provide loading and error pages.
     */
    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasErrorPage() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup rootView) {
        return inflateView(requireContext(), rootView, R.layout.fragment_home_page_video_layout);
    }

    @Override
    protected void onContentReady() {
        viewPager = findView(R.id.frag_home_page_video_vp);
        // Pads the top bar by the status bar height so it sits below the status bar.
        StatusBarUtils.setStatusBarPadding(requireContext(), findView(R.id.home_page_video_top_bar_rl));
        searchView = findView(R.id.home_page_video_search_iv);
        releaseView = findView(R.id.home_page_video_release_iv);
        indicator = findView(R.id.home_page_video_magic_indicator);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        // Scoped to the activity, so other fragments in the same activity that request
        // HomePageVideoViewModel get this same instance and its LiveData.
        viewModel = ViewModelProviders.of(requireActivity()).get(HomePageVideoViewModel.class);
        showLoading2();
        // Tied to the view lifecycle. A null response shows the error page. A failed response also
        // shows a toast: the generic request-failed text for errorCode -1, otherwise the server
        // message. A success with a null or empty list also shows the error page. Only a non-empty
        // list builds the tabs and shows content.
        viewModel.getVideoTypes().observe(getViewLifecycleOwner(), new Observer<CommRespData<List<VideoTypeBean>>>() {
            @Override
            public void onChanged(CommRespData<List<VideoTypeBean>> respData) {
                if (respData != null) {
                    if (respData.success) {
                        if (respData.mData != null && respData.mData.size() != 0) {
                            setupTabs(respData.mData);
                            showContent();
                        } else {
                            showError();

                        }
                    } else {
                        showError();
                        if (respData.errorCode == -1) {
                            ToastUtils.showToast(getString(R.string.request_fail));
                        } else {
                            ToastUtils.showToast(respData.errorMsg);
                        }
                    }
                } else {
                    showError();
                }
            }
        });
    }

    private void bindIndicator() {
        // A colour of 0 is fully transparent in ARGB. ViewPagerHelper then forwards pager scrolls
        // and selections to the indicator.
        indicator.setBackgroundColor(0);
        ViewPagerHelper.bind(indicator, this.viewPager);
    }

    /**
     * Animates jumps of two or more tabs explicitly. For example, moving from 0 to 3 gives a gap
     * of 3, so setCurrentItem(3, true) is called, while moving from 1 to 2 uses the one-argument
     * overload. A currentPosition of -1 skips the gap check.
     */
    private void selectPage(int position) {
        if (currentPosition != -1) {
            int gap = Math.abs(currentPosition - position);
            if (gap >= 2) {
                viewPager.setCurrentItem(position, true);
            } else {
                viewPager.setCurrentItem(position);
            }
        } else {
            viewPager.setCurrentItem(position);
        }
        currentPosition = position;
    }

    @Override
    protected void onFirstLoad() {
        viewModel.loadVideoTypes(UserSession.getInstance().getAccessToken());
    }

    private void setupTabs(List<VideoTypeBean> dataBeans) {
        //导航标题
        final String[] titles = new String[dataBeans.size()];
        for (int i = 0, size = dataBeans.size(); i < size; i++) {
            VideoTypeBean videoTypeBean = dataBeans.get(i);
            titles[i] = videoTypeBean.label;
        }
        //布局完成后再配置导航
        indicator.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the navigator is built only once, even though global
                        // layout fires on every later layout pass.
                        indicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        CommonNavigator navigator = new CommonNavigator(requireContext());
                        navigator.setLeftPadding((int) getResources().getDimension(R.dimen.sw_dp_8));
                        navigator.setTitleMarginEnd((int) getResources().getDimension(R.dimen.sw_dp_5));
                        navigator.setFadingEdgeLength(AppUtils.dpToPx(requireContext(), 25.0F));
                        navigator.setHorizontalFadingEdgeEnabled(true);
                        navigator.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        navigator.setScrollPivotX(0.85f);
                        navigator.setSkimOver(true);
                        final ScalingTabTitleAdapter tabTitleAdapter = new ScalingTabTitleAdapter(titles);
                        navigator.setAdapter(tabTitleAdapter);
                        tabTitleAdapter.setOnItemClickListener(new ImageTextIndicatorAdapter.OnItemClickListener2() {
                            @Override
                            public void onItemClick(final int position) {
                                // Tapping the tab that is already selected posts its index to
                                // "video_refresh_event" instead of switching pages; any other tab
                                // goes through selectPage.
                                if (viewPager != null) {
                                    if (currentPosition == position) {
                                        //再次点击当前标签时刷新
                                        BusLiveDataManager.getInstance().getLiveData("video_refresh_event").setValue(position);
                                    } else {
                                        selectPage(position);
                                    }
                                }
                            }
                        });
                        // The navigator must be set before bindIndicator so the pager drives this
                        // navigator.
                        indicator.setNavigator(navigator);
                        //连接
                        bindIndicator();
                    }
                });

        //配置页面
        Logger.debug("WeakReference fragment size====>" + dataBeans.size());
        // The factory creates each page on demand from its position and category id.
        CommFragmentStatePagerAdapter<VideoTypeBean> fragmentPagerAdapter = new CommFragmentStatePagerAdapter<>(getChildFragmentManager(),
                new FragmentFactory<VideoTypeBean>() {
                    @Override
                    public Fragment createFragment(VideoTypeBean videoTypeBean, int position) {
                        return SubVideoFragment.showErrorMessage(position, videoTypeBean.id);
                    }
                });
        fragmentPagerAdapter.setItems(dataBeans);
        // Keeps currentPosition in sync when the user swipes, so re-tap detection and refresh
        // payloads follow the visible page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });
        viewPager.setScrollEnabled(swipeEnabled);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Keeps up to four pages on each side of the current one alive; with page 0 selected,
        // pages 1 to 4 are retained.
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * Delivered on the main thread. Type 61 reposts the current index on the same refresh channel
     * a tab re-tap uses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        if (msgEvent.getType() == 61) {
            BusLiveDataManager.getInstance().getLiveData("video_refresh_event").setValue(currentPosition);
        }
    }

    @Override
    protected void onDataLoaded() {
        // observeForever is not bound to any lifecycle, which is why onDestroyView removes this
        // observer by reference.
        BusLiveDataManager.getInstance().<VideoOperationEvent>getLiveData("video_operation_event").observeForever(videoOperationObserver);
        // Home page events are observed only when swiping starts enabled, and this subscription is
        // bound to the fragment's lifecycle.
        if (swipeEnabled) {
            BusLiveDataManager.getInstance().<HomePageEvent>getLiveData("home_page_event").observe(this,
                    this::handleHomePageEvent);
        }
        searchView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                ActivityNavigator.startActivity(requireActivity(), VideoSearchActivity.class);
            }
        });
        releaseView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                String[] permissions = new String[3];
                permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permissions[1] = Manifest.permission.CAMERA;
                permissions[2] = Manifest.permission.RECORD_AUDIO;
                // Asks for storage, camera and audio together; recording opens only once all three
                // are granted.
                requestPermissions(permissions[0], permissions[1], permissions[2]);
            }
        });
    }

    private void handleHomePageEvent(HomePageEvent homePageEvent) {
        // Only type 1 is handled; it switches pager swiping on or off. Other types are ignored.
        switch (homePageEvent.type) {
            case 1:
                viewPager.setScrollEnabled(homePageEvent.enabled);
                break;
        }
    }

    private void requestPermissions(String storagePermission, String cameraPermission, String audioPermission) {
        // Resets the counter and starts an empty tips list for each tap, so results from an
        // earlier request do not mix in.
        permissionResultCount = 0;
        ArrayList<String> tips = new ArrayList<>();
        // requestEach emits one Permission per name, so accept runs once for each of the three
        // permissions.
        new RxPermissions(this).requestEach(storagePermission, cameraPermission, audioPermission)
                .subscribe(new Consumer<Permission>() {
                               @Override
                               public void accept(Permission permission) throws Exception {
                                   permissionResultCount++;
                                   if (permission.granted) {
                                       if (permission.name.equals(storagePermission)) {
                                           storagePermissionGranted = true;
                                       } else if (permission.name.equals(cameraPermission)) {
                                           cameraPermissionGranted = true;
                                       } else if (permission.name.equals(audioPermission)) {
                                           audioPermissionGranted = true;
                                       }
                                       // Opens the recording screen only when all three flags are
                                       // set, then clears them so the next launch needs a new full
                                       // round of grants.
                                       if (storagePermissionGranted && cameraPermissionGranted && audioPermissionGranted) {
                                           storagePermissionGranted = false;
                                           cameraPermissionGranted = false;
                                           audioPermissionGranted = false;
                                           VideoRecordActivity.start(requireActivity());
                                       }
                                   } else if (permission.shouldShowRequestPermissionRationale) {
                                       // A denied permission's readable name is added whether or
                                       // not a rationale could be shown.
                                       tips.add(PermissionSettingsUtils.getPermissionName(permission.name));
                                   } else {
                                       tips.add(PermissionSettingsUtils.getPermissionName(permission.name));
                                   }
                                   // After the third result, the collected names go to
                                   // showPermissionTips, even when the list is empty.
                                   if (permissionResultCount == 3) {
                                       PermissionSettingsUtils.showPermissionTips(requireActivity(), tips);
                                   }
                               }
                           }
                );
    }

    private void showUploadLayout() {
        // A ViewStub can be inflated only once, so the first call inflates it and caches its
        // views, and later calls only make the cached layout visible again.
        if (uploadLayout == null) {
            ViewStub stub = findView(R.id.frag_home_page_video_upload_progress_vstb);
            View view = stub.inflate();
            uploadCoverView = view.findViewById(R.id.layout_upload_video_cover_sdv);
            uploadProgressView = view.findViewById(R.id.layout_upload_video_progress_view);
            uploadLayout = view;
        } else {
            uploadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Kept in a field so onDestroyView can remove this same instance.
     */
    private final Observer<VideoOperationEvent> videoOperationObserver = new Observer<VideoOperationEvent>() {
        @Override
        public void onChanged(VideoOperationEvent videoOperationEvent) {
            handleVideoOperation(videoOperationEvent);
        }

        public void handleVideoOperation(VideoOperationEvent videoOperationEvent) {
            // Type 1 shows the overlay and cover, type 2 updates progress, and type 3 ends the
            // upload; other types do nothing.
            switch (videoOperationEvent.type) {
                case 1:
                    showUploadLayout();
                    //上传视频
                    if (uploadCoverView != null) {
                        Uri uri;
                        // Uses the cover string as a URI if UriSchemeUtils treats it as http;
                        // otherwise treats it as a file path and converts it through FileUriUtils.
                        if (UriSchemeUtils.isHttpUri(Uri.parse(videoOperationEvent.videoCover))) {
                            uri = Uri.parse(videoOperationEvent.videoCover);
                        } else {
                            uri = FileUriUtils.getFileUri(requireContext().getApplicationContext(),
                                    new File(videoOperationEvent.videoCover));
                        }
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(FrescoUtils.buildImageRequestFromUri(uri))
                                .setOldController(uploadCoverView.getController())
                                .build();
                        uploadCoverView.setController(controller);
                    }
                    break;
                case 2:
                    //更新进度
                    if (uploadProgressView != null) {
                        uploadProgressView.setCurrProgress(videoOperationEvent.uploadProgress);
                    }
                    break;
                case 3:
                    //上传视频结束
                    if (uploadLayout != null) {
                        uploadLayout.setVisibility(View.GONE);
                    }
                    if (uploadProgressView != null) {
                        // Resets the ring to 0 so the next upload starts from empty; the toast
                        // then picks the success or failure text from the event.
                        uploadProgressView.setCurrProgress(0.0f);
                    }
                    ToastUtils.showToast(getString(videoOperationEvent.success ? R.string.video_publish_success :
                            R.string.video_publish_fail));
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Mirrors the registration in initData. The forever-observer must be removed by hand here,
        // because nothing else detaches it.
        EventBus.getDefault().unregister(this);
        BusLiveDataManager.getInstance().<VideoOperationEvent>getLiveData("video_operation_event").removeObserver(videoOperationObserver);
        super.onDestroyView();
    }
}
