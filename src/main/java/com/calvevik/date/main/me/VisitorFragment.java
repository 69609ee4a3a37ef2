/*
 * Shows a paged two-column grid of recent visitors, split into today's visits and earlier ones,
 * with header counts and an empty state. initData reads the session user's VIP flag and sex value,
 * then builds the adapter and its load-more hook. onDataLoaded fetches the first page, and each
 * load-more fetches the next one through loadVisitorData. Every response is merged into the shared
 * visitorList under two title rows and handed to the adapter, and pageInfo moves on only after a
 * success. Item taps read isVip, which an EventBus event of type 112 refreshes, to choose between
 * opening the visitor's profile and showing an unlock dialog.
 */
package com.calvevik.date.main.me;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.UnlockIdentityDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.http.user.model.VIPInfo;
import com.calvevik.date.main.me.adapter.VisitorAdapter;
import com.calvevik.date.main.me.bean.VisitorBean;
import com.calvevik.date.main.me.bean.VisitorTitleBean;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 到访界面
 */
public class VisitorFragment extends BaseDataFragment {

    private RecyclerView recyclerView;
    private VisitorAdapter adapter;
    private ImageView bgImage;
    private TextView recordText, perfectInfoText, unlockGuestText;
    private TextView totalReadText, todayComeText, todayReadText;
    /**
     * Stays false unless the session user has VIP info that says otherwise. dynamicEvent refreshes
     * it, and the item click handler reads it at tap time.
     */
    private boolean isVip;
    /**
     * Sex value of the session user, read once in initData and left at 0 when there is no user.
     * With value 2 the unlock prompt is hidden and every tap opens the profile.
     */
    private int sex;
    /**
     * Page cursor sent with each request. initData creates it, and it advances only after a
     * successful response, so a failed page is requested again.
     */
    private PageInfo pageInfo;
    /**
     * Grid rows: title entries mixed with today beans (view type 2) and earlier beans (view type
     * 3), as the click handler's casts assume. The click handler indexes this list directly with
     * the adapter position.
     */
    private List<MultiItemEntity> visitorList;
    /**
     * Neither flag is reset in this class, so after the first response later pages only insert
     * beans and add no titles.
     */
    private boolean todayTitleAdded;
    private boolean previousTitleAdded;

    @Override
    protected View createLoadingView(ViewGroup root) {
        return inflateView(requireContext(), root, R.layout.loading_comm_layout);
    }

    public static VisitorFragment newInstance() {
        return new VisitorFragment();
    }

    @Override
    protected View createContentView(ViewGroup root) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_visitor, root, false);
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here in onCreate (again in onContentReady for a recreated view) and
        // unregistered in onDestroyView, so events that arrive
        // while registered may touch views bound in onContentReady.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.recently_come));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.color_1e));

        recyclerView = findView(R.id.rv_visitor);
        bgImage = findView(R.id.iv_visitor_bg);
        recordText = findView(R.id.tv_visitor_record);
        perfectInfoText = findView(R.id.tv_visitor_perfect_information);
        unlockGuestText = findView(R.id.tv_unlock_guest);
        totalReadText = findView(R.id.tv_visitor_always_browse);
        todayComeText = findView(R.id.tv_visitor_today);
        todayReadText = findView(R.id.tv_visitor_today_browse);
        // EventBus throws if the same subscriber registers twice. The check therefore skips the
        // call on the first view, where onCreate has already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initData() {
        // Shows the loading view. The first success or error callback switches back to content
        // while contentVisible is still false.
        showLoading2();
        // The unlock prompt is hidden for VIP users and always hidden for sex value 2; otherwise
        // it is shown. Without a session user neither field changes, and the prompt keeps its
        // layout visibility.
        if (UserSession.getInstance().getUser() != null) {
            VIPInfo mVIPInfo = UserSession.getInstance().getUser().mVIPInfo;
            if (mVIPInfo != null) {
                isVip = mVIPInfo.isVIP();
            }
            sex = UserSession.getInstance().getUser().getSex();
            if (isVip) {
                unlockGuestText.setVisibility(View.GONE);
            } else {
                unlockGuestText.setVisibility(View.VISIBLE);
            }
            if (sex == 2) {
                unlockGuestText.setVisibility(View.GONE);
            }
        }

        pageInfo = new PageInfo();
        visitorList = new ArrayList<>();
        adapter = new VisitorAdapter();

        // Span sizes for the two-column grid: view type 1 fills the whole row, and types 2 and 3
        // take one column each, so visitor cards pair up under full-width titles. Any other type
        // gets 0.
        adapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
                switch (viewType) {
                    case 1:
                        return 2;
                    case 2:
                    case 3:
                        return 1;
                    default:
                        return 0;
                }
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        recyclerView.setAdapter(adapter);

        // Needs the adapter created above. It only wires paging; the first page is requested from
        // onDataLoaded.
        setupLoadMore();
    }

    @Override
    protected void onFirstLoad() {
        // Both handlers read isVip and sex when tapped, so a later change from dynamicEvent takes
        // effect without rebinding the listeners.
        unlockGuestText.setOnClickListener(this::onUnlockClick);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // With sex value 2 every visitor card opens the profile. Otherwise a non-VIP tap
                // shows the unlock dialog with the visitor's head image instead. Each cast pairs
                // the view type with the bean class at the same index of visitorList.
                if (sex == 2) {
                    if (adapter.getItemViewType(position) == 2) {
                        VisitorBean.TodayUserInfoListBean bean = (VisitorBean.TodayUserInfoListBean) visitorList.get(position);
                        UserDetailActivity.start(requireActivity(), bean.getUserId());
                    } else if (adapter.getItemViewType(position) == 3) {
                        VisitorBean.AfterUserInfoListBean bean = (VisitorBean.AfterUserInfoListBean) visitorList.get(position);
                        UserDetailActivity.start(requireActivity(), bean.getUserId());
                    }
                } else {
                    if (adapter.getItemViewType(position) == 2) {
                        VisitorBean.TodayUserInfoListBean bean = (VisitorBean.TodayUserInfoListBean) visitorList.get(position);
                        if (isVip) {
                            UserDetailActivity.start(requireActivity(), bean.getUserId());
                        } else {
                            showHeadImgDialog(true, bean.getHeadImg(), true);
                        }
                    } else if (adapter.getItemViewType(position) == 3) {
                        VisitorBean.AfterUserInfoListBean bean = (VisitorBean.AfterUserInfoListBean) visitorList.get(position);
                        if (isVip) {
                            UserDetailActivity.start(requireActivity(), bean.getUserId());
                        } else {
                            showHeadImgDialog(true, bean.getHeadImg(), true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 解锁身份
     */
    private void onUnlockClick(View view) {
        // Opens the VIP page, then reports the tap to the Sensors analytics helper.
        CommActivity.startVip(requireContext());
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 弹出头像弹窗
     */
    private void showHeadImgDialog(boolean isBlur, String coverImg, boolean showUnLock) {
        // Every caller in this class passes true for both flags, so the dialog branch is the one
        // used. The else branch goes straight to the VIP page.
        if (showUnLock) {
            UnlockIdentityDialog dialog = new UnlockIdentityDialog(requireActivity(), isBlur, coverImg);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // The VIP page opens when the dialog reports onStop; onStart does nothing.
            dialog.setListener(new AnimationCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    CommActivity.startVip(requireContext());
                }
            });
            dialog.show();
        } else {
            CommActivity.startVip(requireContext());
        }
    }

    private void setupLoadMore() {
        // Auto-load asks for the next page when the footer comes into view. With not-full-page
        // loading turned off, a first page shorter than the screen does not set off another
        // request by itself.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadVisitorData();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadVisitorData() {
        // Token, page number and page size are sent as string parameters. The returned disposable
        // is added to the fragment's container.
        String token = PreferenceStore.getString2("access_token");
        getDisposables().add(((LiveDataRequest) HttpClient.request(ApiUrls.anchorBaseUrl + ApiUrls.accostRecentlyComeListPath)
                .addParam("access_token", token)
                .addParam("pageNum", "" + pageInfo.page)
                .addParam("pageSize", "" + pageInfo.pageSize))
                .execute(new HttpCallback2<VisitorBean>() {
                    @Override
                    public void onSuccess(VisitorBean result) {
                        onVisitorsLoaded((VisitorBean) result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ApiErrorHandler.handle(e);
                        // Load-more is re-enabled and marked failed so the footer can retry.
                        // Because pageInfo is not advanced, the retry asks for the same page.
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        adapter.getLoadMoreModule().loadMoreFail();
                        // Leaves the loading view even when the very first request fails.
                        if (!contentVisible) {
                            showContent();
                        }
                    }

                    // Each page is added to visitorList, today's entries ahead of the earlier-visits
                    // title. The two flags make sure each title row
                    // is added only once, on the first response.
                    public void onVisitorsLoaded(VisitorBean bean) {
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        if (!contentVisible) {
                            showContent();
                        }
                        if (bean != null) {
                            totalReadText.setText(String.valueOf(bean.getTotalReadCount()));
                            todayComeText.setText(String.valueOf(bean.getTodayComeCount()));
                            todayReadText.setText(String.valueOf(bean.getTodayReadCount()));
                        }
                        // Worked example: a first response with today [a, b, c] and earlier [x, y]
                        // builds [today title, a, b, c, earlier title, x, y].
                        if (!todayTitleAdded) {
                            visitorList.add(new VisitorTitleBean(getString(R.string.today_come_to_visitor)));
                            todayTitleAdded = true;
                        }
                        if (bean != null && bean.getTodayUserInfoList() != null) {
                            // The default insertion point is the end of the list. Once the
                            // earlier-visits title exists, the loop keeps the last title's index.
                            // With the list above, a second page's today beans [d] go in at index
                            // 4, giving [today title, a, b, c, d, earlier title, x, y].
                            int index = visitorList.size();
                            if (previousTitleAdded) {
                                for (int i = 0; i < visitorList.size(); i++) {
                                    if (visitorList.get(i) instanceof VisitorTitleBean) {
                                        index = i;
                                    }
                                }
                            }
                            visitorList.addAll(index, bean.getTodayUserInfoList());
                        }
                        if (!previousTitleAdded) {
                            visitorList.add(new VisitorTitleBean(getString(R.string.previous_visit)));
                            previousTitleAdded = true;
                        }
                        if (bean != null && bean.getAfterUserInfoList() != null) {
                            // Earlier beans always go at the end, after everything already loaded.
                            visitorList.addAll(bean.getAfterUserInfoList());
                        }
                        // 第一页数据判断
                        if (pageInfo.isFirstPage()) {
                            if (bean == null || (bean.getTodayUserInfoList() == null && bean.getAfterUserInfoList() == null)) {
                                bgImage.setVisibility(View.VISIBLE);
                                recordText.setVisibility(View.VISIBLE);
                                perfectInfoText.setVisibility(View.VISIBLE);
                                unlockGuestText.setVisibility(View.GONE);
                            } else {
                                adapter.setList(visitorList);
                                bgImage.setVisibility(View.GONE);
                                recordText.setVisibility(View.GONE);
                                perfectInfoText.setVisibility(View.GONE);
                            }
                        } else {
                            adapter.setList(visitorList);
                        }
                        // Paging ends when fewer beans than pageSize came back, counting whichever
                        // lists are present. With a page size of 20, 12 today plus 5 earlier is
                        // 17, which calls loadMoreEnd, while 15 plus 5 is 20, which calls
                        // loadMoreComplete. A null bean or two null lists ends paging.
                        if (bean != null && bean.getTodayUserInfoList() != null && bean.getAfterUserInfoList() != null) {
                            // 判断是否需要加载数据
                            if (bean.getTodayUserInfoList().size() + bean.getAfterUserInfoList().size() < pageInfo.pageSize) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else if (bean != null && bean.getTodayUserInfoList() != null) {
                            // 判断是否需要加载数据
                            if (bean.getTodayUserInfoList().size() < pageInfo.pageSize) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else if (bean != null && bean.getAfterUserInfoList() != null) {
                            // 判断是否需要加载数据
                            if (bean.getAfterUserInfoList().size() < pageInfo.pageSize) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                        // Runs after every successful response, including the one that ended
                        // paging.
                        pageInfo.nextPage();
                    }
                }));
    }

    @Override
    protected void onDataLoaded() {
        // Requests the first page; later pages come from the load-more listener.
        loadVisitorData();
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean needsLazyReload() {
        return true;
    }

    /***
     * 状态刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dynamicEvent(MsgEvent event) {
        // Only events of type 112 are handled. Rows are rebound first, then isVip is re-read; if
        // the user has no VIP info, isVip keeps its previous value. sex is not re-read, so the
        // value 2 rule still uses the value from initData.
        if (event.getType() == 112) {
            Logger.debug("RECHARGE_VIP_SUCCESS=============>");
            refreshAdapter();
            UserInfo info = UserSession.getInstance().getUser();
            if (info != null) {
                VIPInfo mVIPInfo = info.mVIPInfo;
                if (mVIPInfo != null) {
                    isVip = mVIPInfo.isVIP();
                }
                if (isVip) {
                    unlockGuestText.setVisibility(View.GONE);
                } else {
                    unlockGuestText.setVisibility(View.VISIBLE);
                }
                if (sex == 2) {
                    unlockGuestText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 刷新adapter
     */
    private void refreshAdapter() {
        // Skips the call when the adapter has not been created yet; otherwise every row is rebound
        // from the adapter's current data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the isRegistered check in onContentReady, which registers again when the view
        // is recreated for the same fragment instance.
        super.onDestroyView();
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }
}
