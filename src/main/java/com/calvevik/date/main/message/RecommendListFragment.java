/*
 * Shows a paged list of recommended users with an optional banner header, and lets the user open a
 * profile, open a chat or send a greeting. onFirstLoad starts two independent requests:
 * onConnected fetches one page of the list using the shared pageInfo, and onDisconnected fetches
 * banner items and adds them as a header view if any arrive. Pull-to-refresh resets pageInfo
 * before calling onConnected, load-more calls it with the current page, and each successful
 * response advances pageInfo by one page. Tapping the greet button either opens a chat or calls
 * greetUser, whose success marks the row so the next tap opens the chat. MsgEvent posts of type
 * 104 or 105, received through EventBus between initData and onDestroy, trigger a delayed refresh.
 */
package com.calvevik.date.main.message;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.BlindDateBannerAdapter;
import com.calvevik.date.main.adapter.RecommendListAdapter;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.RecommendPageListBean;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.ChatEntryHelper;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendListFragment extends BaseDataFragment {

    private Banner bannerView;
    private CustomSmartRefreshLayout refreshLayout;
    private RecommendListAdapter adapter;
    private RecyclerView recommendList;
    /**
     * Paging cursor shared by refresh, load-more and every list response; it advances only after a
     * successful response, so a failed request leaves the same page to be asked for again.
     */
    private PageInfo pageInfo;
    private FrameLayout emptyLayout;
    private TextView emptyHintText;
    private FrameLayout listContainer;

    /**
     * Loading placeholder shown by showLoading in initData until the first list response, success
     * or error, calls showContent.
     */
    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity())
                .inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_recommend_list);
    }

    /**
     * Binds the views used by the list callbacks; the extra status bar offset on the list
     * container is applied only when FeatureFlags.isTestMode is set, on top of the padding that
     * initData always applies.
     */
    @Override
    protected void onContentReady() {
        listContainer = (FrameLayout) findView(R.id.fl_recommend_page_list);
        recommendList = (RecyclerView) findView(R.id.rv_recommend_page_list);
        refreshLayout = (CustomSmartRefreshLayout) findView(R.id.srl_recommend_page_list);
        emptyLayout = (FrameLayout) findView(R.id.fl_no_fate);
        emptyHintText = (TextView) findView(R.id.tv_empty_hint);
        if(FeatureFlags.isTestMode){
            StatusBarUtils.applyStatusBarOffset(requireContext(), findView(R.id.fl_recommend_page_list));
        }
    }

    @Override
    protected void initData() {

        // Registering here lets onMsgEvent receive events, and onDestroy undoes it; onMsgEvent
        // ignores events until the adapter below exists.
        EventBus.getDefault().register(this);

        StatusBarUtils.applyStatusBarPadding(requireContext(), listContainer);
        pageInfo = new PageInfo();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recommendList.setLayoutManager(layoutManager);
        adapter = new RecommendListAdapter(requireActivity());
        recommendList.setAdapter(adapter);
        // Keeps the loading view up until the first onConnected callback reaches showContent.
        showLoading();
    }

    /**
     * Starts the list request and the banner request side by side; they can finish in either
     * order, and the banner is added as a header whenever it arrives.
     */
    @Override
    protected void onFirstLoad() {
        onConnected();
        onDisconnected();
    }

    @Override
    protected void onDataLoaded() {

        // A refresh goes back to the first page so that the response replaces the adapter's rows
        // instead of appending to them.
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                pageInfo.reset();
                onConnected();
            }
        });

        // Load-more asks for whatever page pageInfo now points to, which the previous successful
        // response has already advanced.
        refreshLayout.setCustomLoadMoreListener(new CustomSmartRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                RecommendPageListBean.ListBean target = (RecommendPageListBean.ListBean) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.rl_item_homepage_list_userinfo:
                    case R.id.fl_item_homepage_list_avatar:
                        // The click is tracked before the double-click check, so a rejected rapid
                        // second tap is still counted.
                        AnalyticsUtils.trackEvent(MobEventIds.RECOMMEND_USER_CLICK);
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        UserDetailActivity.start(getActivity(), target.getId());
                        break;
                    case R.id.rl_commend_greet:
                        // An is_chat value of 1 opens the chat directly; greetUser sets this flag
                        // on success, so a second tap on the same row takes this branch instead of
                        // greeting again.
                        if(target.getIs_chat() == 1){
                            ChatEntryHelper.openChatIfNotInGroup(requireContext(), target.getId());
                            return;
                        }
                        greetUser(position, target);
                        break;
                }
            }
        });
    }

    /**
     * 加载推荐列表
     */
    private void onConnected() {
        // Fetches one page of recommended users, with the page number and limit taken from
        // pageInfo.
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.greetRecommendPath)
                .addParam("access_token", accessToken)
                .addParam("page", "" + pageInfo.page)
                .addParam("limit", "" + pageInfo.pageSize);

        getDisposables().add(request.execute(new ResponseCallback<RecommendPageListBean>(dialogProvider, false, true) {
            @Override
            public void onSuccess(RecommendPageListBean recommendPageListBean) {
                // Ends the refresh indicator on every success, whether the call came from refresh,
                // load-more or the first load.
                refreshLayout.endRefresh();

                // Only the first response finds the loading view still up; later ones skip this.
                if (!contentVisible) {
                    showContent();
                }

                // A non-empty first page replaces the rows and shows the list, and a non-empty
                // later page is appended. An empty first page shows the empty hint instead, and an
                // empty later page changes nothing on screen.
                if (recommendPageListBean.getList().size() > 0) {
                    if (pageInfo.isFirstPage()) {
                        emptyLayout.setVisibility(View.GONE);
                        recommendList.setVisibility(View.VISIBLE);
                        adapter.setList(recommendPageListBean.getList());
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.addData(recommendPageListBean.getList());
                    }
                } else {
                    if (pageInfo.isFirstPage()) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyHintText.setText(getString(R.string.recommend_list_empty_hint));
                        recommendList.setVisibility(View.GONE);
                    }
                }

                // A page shorter than pageSize means there are no more rows. For example, with a
                // page size of 20, a response of 12 items ends load-more with no more data, while
                // exactly 20 leaves it enabled; an empty later page also counts as short.
                if (recommendPageListBean.getList().size() < pageInfo.pageSize) {
                    refreshLayout.endLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.endLoadMore();
                }
                // Advanced after every success, including an empty or short page, so the next
                // load-more asks for the page after this one.
                pageInfo.nextPage();
            }

            @Override
            public void onError(ApiException e) {
                // Both indicators are stopped with a failure result and pageInfo is left as it
                // was, so retrying requests the same page; the loading view is still swapped for
                // content so the screen does not stay on loading.
                super.onError(e);
                refreshLayout.endRefresh(false);
                refreshLayout.endLoadMore(false);
                if (!contentVisible) {
                    showContent();
                }
            }
        }));
    }

    /**
     * 加载横幅
     */
    private void onDisconnected() {
        // Fetches banner items for the list header; in this class it is called only from
        // onFirstLoad.
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.bannerMsgPath)
                .addParam("access_token", accessToken);

        getDisposables().add(request.execute(new HttpCallback2<BlindDateBannerBean>() {
            @Override
            public void onSuccess(BlindDateBannerBean blindDateBannerBean) {
                if (blindDateBannerBean.getList().size() > 0) {
                    // The header is inflated without a parent and handed to the adapter below,
                    // which places it in the list.
                    View header = LayoutInflater
                            .from(requireActivity())
                            .inflate(R.layout.layout_message_banner, null);
                    bannerView = header.findViewById(R.id.banner_message);
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setIndicator(new CircleIndicator(requireActivity()))
                            .setIndicatorGravity(1)
                            .setBannerRound2(requireActivity().getResources().getDimensionPixelSize(R.dimen.sw_dp_4))
                            .setScrollTime(500);
                    bannerView.setAdapter(new BlindDateBannerAdapter(blindDateBannerBean.getList()))
                            .setOnBannerListener(new OnBannerListener<BlindDateBannerBean.ListBean>() {
                                @Override
                                public void OnBannerClick(BlindDateBannerBean.ListBean listBean, int position) {
                                    // Items without a link do nothing on click; the others open a
                                    // web page and pass along the item's share fields.
                                    if (!TextUtils.isEmpty(listBean.getLink())) {
                                        Logger.log(listBean.getLink());
                                        String link = listBean.getLink();
                                        WebViewActivity.startWebViewWithShare(requireActivity(),
                                                link,
                                                listBean.getName(),
                                                listBean.getWx_title(),
                                                listBean.getWx_content(),
                                                listBean.getWx_icon(),
                                                listBean.getWeixin(),
                                                listBean.getPoint(),
                                                listBean.getPoint_wechat(),
                                                listBean.getPoint_timeline(),
                                                listBean.getId());
                                    }
                                }
                            });
                    // Each successful non-empty response adds one header view; an empty list adds
                    // none.
                    adapter.addHeaderView(header, -1, android.widget.LinearLayout.VERTICAL);
                }
            }

            // Banner failures are ignored, so the list simply shows no header.
            @Override
            public void onError(ApiException e) {

            }
        }));
    }

    /**
     * Load-more sends the same request as refresh; the only difference is that refresh resets
     * pageInfo first.
     */
    private void loadMore() {
        onConnected();
    }

    private void greetUser(final int pos, final RecommendPageListBean.ListBean target) {
        // Greets a single user by sending their id as user_list; pos must still point at target in
        // the adapter when the response arrives, since the row at pos is replaced.
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.accostUserEnjoyBatchPath)
                .addParam("access_token", accessToken)
                .addParam("user_list", target.getId());

        getDisposables().add(request.execute(new ResponseCallback<CommonBean>(dialogProvider, false, true) {
            @Override
            public void onSuccess(CommonBean commonBean) {
                // Refreshes the signed-in user's data once the greeting succeeds.
                UserSession.getInstance().refreshUser(false);
                // 已经问候过了
                target.setGreet_action(1);
                // With is_chat set to 1, the click handler opens the chat for this row from now on
                // instead of calling greetUser.
                target.setIs_chat(1);
                // Puts the updated bean back at pos so the adapter redraws that row.
                adapter.setData(pos, target);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Code 600100 opens the recharge dialog with argument 7 and 602003 shows a tips
                // dialog; any other code gets only what super.onError does.
                if (e.getCode() == 600100) {
                    // 600100提醒充值
                    com.calvevik.date.view.dialog.NewRechargeDialogFragment.newInstance(7)
                            .show(getChildFragmentManager(),
                                    "NewRechargeDialogFragment");
                } else if (e.getCode() == 602003) {
                    TipsDialogFragment fragment = TipsDialogFragment.newInstance(false, true);
                    fragment.setConfirmText(getString(R.string.de_auth));
                    fragment.setConfirmTextColor(getResources().getColor(R.color.color_FF008A));
                    fragment.setTitleText(getString(R.string.greet_hint));
                    fragment.setCancelListener(new CommDialogFragment.CommDialogListener() {
                        @Override
                        public void onConfirm() {
                            fragment.dismiss();
                            // The confirm action needs the current user; with no user it only
                            // dismisses. A getRealPersonCer of 0 opens real-person certification,
                            // 2 or 3 opens the certification result page with an empty argument,
                            // and any other value does nothing more.
                            if (UserSession.getInstance().getUser() != null) {
                                if (UserSession.getInstance().getUser().getRealPersonCer() == 0) {
                                    CommActivity.startRealCertification(requireActivity());
                                } else if (UserSession.getInstance().getUser().getRealPersonCer() == 2 ||
                                        UserSession.getInstance().getUser().getRealPersonCer() == 3) {
                                    CommActivity.startRealCertificationResult(requireActivity(),
                                            "");
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            fragment.dismiss();
                        }
                    });
                    fragment.show(getChildFragmentManager(), "TipsDialogFragment");
                }
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Returns without acting if the adapter has not been created yet.
        if (adapter == null)
            return;
        // The non-short-circuit | gives the same result as || here, since both operands are plain
        // comparisons.
        boolean flag = msgEvent.getType() == 104
                | msgEvent.getType() == 105;
        if (flag) {
            // Starts a delayed refresh and scrolls back to the first row, but scrolls only when
            // the list has rows.
            refreshLayout.autoRefreshDelayed();
            if (adapter.getData().size() > 0) {
                recommendList.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check skips unregistering when the register call in initData has not
        // happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Flags read by BaseDataFragment: lazy loading and lazy reload are on, a loading page is
     * shown, and there is no top bar.
     */
    @Override
    protected boolean needsLazyReload() {
        return true;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }
}
