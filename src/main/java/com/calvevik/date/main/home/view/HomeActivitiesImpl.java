/*
 * Floating panel that shows an activities banner over an activity. showActivities fetches the
 * activity list when the feature flag for the current fullscreen mode is on, and the response
 * attaches the panel if there is data and autoShow allows it. setupViews builds the banner from
 * that fetched list, and showBanner attaches only when the list is non-empty. The close button
 * clears the matching flag and removes the panel; after that, setAutoShow stores its value but
 * changes nothing. Requests are held in disposables and disposed in onDestroy.
 */
package com.calvevik.date.main.home.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.R;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.CacheRequest;
import com.calvevik.date.main.live.adapter.LiveActivitiesBannerAdapter;
import com.calvevik.date.main.live.bean.LiveActivitiesBean;
import com.calvevik.date.main.plugin.PanelPluginLayout;
import com.calvevik.date.main.plugin.TouchMoveLayout;
import com.calvevik.date.main.webview.WebViewActivity;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

public class HomeActivitiesImpl extends PanelPluginLayout {

    /**
     * The constructor casts the context to this type, so the context must be a FragmentActivity.
     */
    private final FragmentActivity activity;
    private final int              screenHeight;
    /**
     * Selects which feature flag gates the request and which flag the close button clears.
     */
    private boolean fullscreen;

    private TouchMoveLayout rootLayout;
    private Banner              banner;
    private CircleIndicator     indicator;
    private ImageView           closeButton;
    /**
     * Last fetched list. It is null until a response arrives and is replaced by each later
     * response.
     */
    private List<LiveActivitiesBean.ListBean> activities;

    /** 是否启用自动显示，默认 true，供数据返回后 {@link #showBanner} 展示 */
    private boolean autoShow = true;

    /** 用户主动关闭后为 true */
    private boolean closed;

    public HomeActivitiesImpl(Context context, boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        activity = (FragmentActivity) context;
        Point p = new Point();
        // The activity's WindowManager gives its display on every API level (getDisplay() throws
        // before the window is up). Real size includes the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealSize(p);
        screenHeight = p.y;
    }

    /**
     * 对应开关打开时通过 {@link #requestActivities} 请求活动数据，回包后按 autoShow 决定是否展示。
     */
    public void showActivities() {
        // Fullscreen mode is gated by isUpdateEnabled and other modes by isAdEnabled; when that
        // flag is off, nothing is requested.
        if (fullscreen ? FeatureFlags.isUpdateEnabled : FeatureFlags.isAdEnabled) {
            requestActivities();
        }
    }

    /**
     * 查找控件并初始化 Banner 与关闭按钮。
     */
    @Override
    protected void setupViews() {
        rootLayout = (TouchMoveLayout) findViewById(R.id.ll_home_activities_root);
        rootLayout.setScreenHeight(screenHeight);
        banner = (Banner) findViewById(R.id.banner_home_activities);
        indicator = (CircleIndicator) findViewById(R.id.indicator_home_activities_banner);
        closeButton = (ImageView) findViewById(R.id.iv_home_activities_close);

        banner.setIntercept(false);
        banner.addBannerLifecycleObserver(activity);

        // Banner 样式 + 指示器
        setupBanner();
        // 关闭按钮
        setupCloseButton();

        // The dot indicator appears only for two or more entries. This step reads activities, so
        // the list must already have been fetched.
        if (activities.size()>1){
            indicator.setVisibility(View.VISIBLE);
        }else {
            indicator.setVisibility(View.GONE);
        }
        banner.setAdapter(new LiveActivitiesBannerAdapter(activities))
              .setOnBannerListener(new OnBannerListener() {
                  @Override
                  public void OnBannerClick(Object data, int position) {
                      // Rapid repeat taps are ignored so the link does not open twice.
                      if (AppUtils.isFastDoubleClick()) {
                          return;
                      }
                      LiveActivitiesBean.ListBean bean = (LiveActivitiesBean.ListBean) data;
                      WebViewActivity.startWebViewWithMode(activity,bean.getLink(), "", true);
                  }
              });
    }


    /** 设置 Banner 圆角与指示器 */
    private void setupBanner() {
        banner.setBannerRound2(activity.getResources()
                                                  .getDimensionPixelSize(R.dimen.sw_dp_4))
              .setIndicator(indicator, false);
    }

    /** 设置关闭按钮点击：关闭对应开关，隐藏并销毁 Banner，移除根视图 */
    private void setupCloseButton() {
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Clearing the flag also stops later showActivities calls from requesting again,
                // and closed makes setAutoShow stop changing visibility.
                closed = true;
                if (fullscreen){
                    FeatureFlags.isUpdateEnabled =false;
                }else {
                    FeatureFlags.isAdEnabled =false;
                }
                rootLayout.setVisibility(View.GONE);
                banner.destroy();
                removeRootView();
            }
        });
    }

    /** 请求活动列表接口；回包后若 autoShow 为 true 则 {@link #showBanner()} */
    private void requestActivities() {
        // Added to disposables so that onDestroy can cancel a request still in flight.
        disposables.add(
                HttpClient.newCacheRequest(ApiUrls.apiBaseUrl + ApiUrls.actsIndexPath)
                                          .addParam("page", "1")
                        .requestResult(new HttpCallback2<LiveActivitiesBean>() {
                            @Override
                            public void onSuccess(LiveActivitiesBean result) {
                                handleActivities(result);
                            }
                            @Override
                            public void onError(ApiException exception) {}

                            public void handleActivities(LiveActivitiesBean result) {
                                activities = result.getList();
                                if (autoShow) {
                                    showBanner();
                                }
                            }
                        })
        );
    }

    /**
     * 活动数据非空且尚未附着时，附着到 Activity 展示活动 Banner。
     */
    public void showBanner() {
        // Requires a non-empty list, and the isAttached check prevents attaching twice.
        if (activities != null && activities.size() > 0 && !isAttached()) {
            attachToActivity(activity);
        }
    }

    /**
     * 设置是否自动显示活动 Banner。已附着时切换可见性，未附着时按需展示；用户关闭后不再处理。
     * @param autoShow true=数据返回后自动展示，false=不自动展示
     */
    public void setAutoShow(boolean autoShow) {
        // The value is stored even after the user has closed the panel, but it has no effect then.
        this.autoShow = autoShow;
        if (closed){
            return;
        }
        if (isAttached()){
            // Once attached, autoShow only hides or shows the root view, and the panel stays
            // attached.
            rootView.setVisibility(autoShow?View.VISIBLE:View.GONE);
        }else {
            if (this.autoShow) {
                // When no data has arrived yet this does nothing, and the response attaches the
                // panel later if autoShow is still true.
                showBanner();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending activity requests after the base cleanup has run.
        disposables.dispose();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_home_activities;
    }
}
