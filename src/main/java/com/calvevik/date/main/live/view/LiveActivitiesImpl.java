/*
 * Activity banner for a live room. The constructor binds the banner views, sets rounded corners
 * and the indicator, starts a cached HTTP request for one page of activities, and ties the banner
 * to the activity lifecycle. A successful reply is filtered by each entry's view value and shown
 * in the banner. Clicking an entry opens a dialog fragment with the entry's link and the page
 * source values given to the constructor, after dismissing a dialog this instance opened earlier
 * if it is still showing. The request is kept in the inherited disposables and disposed in
 * onDestroy.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.CacheRequest;
import com.calvevik.date.main.live.adapter.LiveActivitiesBannerAdapter;
import com.calvevik.date.main.live.bean.LiveActivitiesBean;
import com.calvevik.date.main.live.dialog.LiveActivitiesDialogFragment;
import com.calvevik.date.utils.AnalyticsUtils;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间活动
 */
public class LiveActivitiesImpl extends BaseLifecycleImpl {

    private LinearLayout rootLayout;
    private Banner<LiveActivitiesBean.ListBean, LiveActivitiesBannerAdapter> banner;
    private CircleIndicator indicator;
    private FragmentActivity activity;
    private LiveActivitiesDialogFragment dialogFragment;
    private View rootView;
    private int page;
    private boolean includeTypeOne;
    private String pageSource;
    private String pageSourceExtra;

    public LiveActivitiesImpl(Context context, View rootView, int page, boolean includeTypeOne, String pageSource, String pageSourceExtra) {
        // The context must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (FragmentActivity) context;
        this.rootView = rootView;
        this.page = page;
        this.includeTypeOne = includeTypeOne;
        this.pageSource = pageSource;
        this.pageSourceExtra = pageSourceExtra;
        this.bindViews();
        this.setupBanner();
        // Registers the banner as an observer of the activity lifecycle.
        this.banner.addBannerLifecycleObserver(this.activity);
    }

    private void bindViews() {
        this.rootLayout = this.rootView.findViewById(R.id.ll_live_activities_root);
        this.banner = this.rootView.findViewById(R.id.banner_live_activities);
        this.indicator = this.rootView.findViewById(R.id.indicator_live_activities_banner);
    }

    private void setupBanner() {
        // Corner radius comes from the sw_dp_4 dimension converted to pixels.
        this.banner.setBannerRound2(this.activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_4))
                .setIndicator(this.indicator, false);
        this.loadActivities();
    }

    private void loadActivities() {
        String url = ApiUrls.apiBaseUrl + ApiUrls.actsIndexPath;

        // Adding the request to disposables lets onDestroy cancel it, so a late reply does not
        // touch views after teardown.
        this.disposables.add((HttpClient.newCacheRequest(url)
                .param("page", "" + this.page))
                .execute(new HttpCallback<LiveActivitiesBean>() {
                    @Override
                    public void onSuccess(LiveActivitiesBean bean) {
                        this.onActivitiesLoaded((LiveActivitiesBean) bean);
                    }

                    public void onActivitiesLoaded(LiveActivitiesBean bean) {
                        // An empty list returns early, so the banner gets no adapter and the
                        // indicator is left as it is.
                        if (bean.getList().size() <= 0) {
                            return;
                        }

                        List<LiveActivitiesBean.ListBean> list = new ArrayList<>();
                        for (int index = 0; index < bean.getList().size(); ++index) {
                            // With includeTypeOne set, entries with view 0 or 1 are kept, and
                            // otherwise view 0 or 2. Example: views 0, 1, 2 give entries 0 and 1
                            // when the flag is true, and entries 0 and 2 when it is false.
                            if (includeTypeOne) {
                                if (bean.getList().get(index).getView() == 0 || bean.getList().get(index).getView() == 1) {
                                    list.add(bean.getList().get(index));
                                }
                            } else if (bean.getList().get(index).getView() == 0 || bean.getList().get(index).getView() == 2) {
                                list.add(bean.getList().get(index));
                            }
                        }

                        if (list.size() > 0) {
                            // The indicator is made visible only for two or more entries and is
                            // never hidden here.
                            if (list.size() > 1) {
                                indicator.setVisibility(View.VISIBLE);
                            }

                            banner.setAdapter(new LiveActivitiesBannerAdapter(list))
                                    .setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(Object data, int position) {
                                            if (AppUtils.isFastDoubleClick()) {
                                                return;
                                            }

                                            AnalyticsUtils.trackEvent(MobEventIds.liveActivitiesBannerClick);
                                            // The cast matches the adapter, which was built from
                                            // ListBean entries.
                                            LiveActivitiesBean.ListBean bean = (LiveActivitiesBean.ListBean) data;

                                            // 关闭已存在的对话框
                                            if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                                                dialogFragment.dismiss();
                                            }

                                            // The new dialog is kept in the field so the next
                                            // click can dismiss it.
                                            dialogFragment = new LiveActivitiesDialogFragment(bean.getLink(), pageSource, pageSourceExtra);
                                            dialogFragment.show(activity.getSupportFragmentManager(), "liveActivitiesDialogFragment");
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(ApiException error) {
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Disposes the pending request registered in loadActivities.
        this.disposables.dispose();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }
}
