/*
 * Shows the signed-in user's referral summary (avatar, level badge, daily and total reward, and a
 * monthly flow row for level 3) above a paged list of connections. initData starts two independent
 * GET requests, each carrying the stored access token: one fills the header and the other fills
 * the list one page at a time, driven by pageInfo. The loading page stays until the list request
 * ends, whether it succeeds or fails. Load-more from the refresh layout calls the same list loader
 * again, and the loading flag stops a second list request from starting while one is in flight.
 * The header values kept in fields are passed on when the summary area is clicked.
 */
package com.calvevik.date.main.me.connection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.MyConnectionInfoBean;
import com.calvevik.date.main.bean.MyConnectionListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.adapter.MyConnectionListAdapter;
import com.calvevik.date.main.webview.InviteWebViewActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.Collection;
import java.util.List;

/**
 * 我的人脉
 */
public class MyConnectionFragment extends BaseDataFragment {

    private RecyclerView recyclerView;
    private RoundedImageView avatarImage;
    private TextView levelText;
    private TextView todayText;
    private TextView allText;
    private TextView monthText;
    private View lineView;
    private LinearLayout monthLayout;
    private LinearLayout emptyLayout;
    private Button inviteButton;
    private TextView countText;
    private SmartRefreshLayout refreshLayout;
    private MyConnectionListAdapter adapter;
    /**
     * Holds the next page number and the page size; it is created in initData before the first
     * list request and advanced only after a page has been bound.
     */
    private PageInfo pageInfo;
    /**
     * Cached from the info response so the summary click can forward them; monthFlow is only
     * assigned when the level is 3.
     */
    private int linkLevel;
    private String dayReward;
    private String totalReward;
    private String monthFlow;
    private LinearLayout connectionLayout;
    private LinearLayout allLayout;
    /**
     * True while a list request is in flight; it is cleared in both bindList and onError, so a
     * failed page can be retried by the next load-more.
     */
    private boolean loading;

    public static Fragment newInstance() {
        return new MyConnectionFragment();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_my_connection);
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected boolean hasLoadingPage() {
        // The loading layout stays until showContent() runs, and showContent() is called from
        // bindList and from the list request's onError.
        return true;
    }

    /**
     * Binds the view fields that initData and onDataLoaded use, so it has to run before either of
     * them.
     */
    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.me_invite_contact));
        setTopBarLeftIconResource(R.drawable.back_black);
        recyclerView = (RecyclerView) findView(R.id.recycle_my_connection);
        avatarImage = (RoundedImageView) findView(R.id.iv_connection_head);
        levelText = (TextView) findView(R.id.tv_connection_level);
        todayText = (TextView) findView(R.id.tv_connection_today);
        allText = (TextView) findView(R.id.tv_connection_all);
        monthText = (TextView) findView(R.id.tv_connection_month);
        lineView = findView(R.id.view_connection_line);
        monthLayout = (LinearLayout) findView(R.id.ll_connection_month);
        emptyLayout = (LinearLayout) findView(R.id.ll_empty);
        inviteButton = (Button) findView(R.id.iv_connection_invite);
        countText = (TextView) findView(R.id.tv_connection_count);
        refreshLayout = (SmartRefreshLayout) findView(R.id.sw_my_connection);
        allLayout = (LinearLayout) findView(R.id.ll_connection_all);
        connectionLayout = (LinearLayout) findView(R.id.ll_connection);
    }

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false));
        adapter = new MyConnectionListAdapter(requireContext());
        recyclerView.setAdapter(adapter);
        // Shows a count of 0 until the first list response supplies the real total.
        countText.setText(getString(R.string.connection_my,0));
        // pageInfo must exist before loadConnectionList reads its page and pageSize.
        pageInfo = new PageInfo();
        // The two requests are independent and may return in either order, because each binds only
        // its own views.
        loadConnectionInfo();
        loadConnectionList();
    }

    @Override
    protected void onDataLoaded() {
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        // Pull-to-refresh is off, so the list only grows through load-more; nothing here resets
        // pageInfo to the first page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        // A load-more that arrives while a request is running returns early in loadConnectionList;
        // finishLoadMore is only called from that request's callbacks.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadConnectionList();
            }
        });

        // If this is clicked before the info response arrives, linkLevel is still 0 and the three
        // strings are null.
        connectionLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                CommActivity.startContributionDetail(requireActivity(), linkLevel,dayReward,totalReward,monthFlow);
            }
        });

        inviteButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.inviteContactClick);
                openInvitePage();
            }
        });
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MyConnectionListBean.ListBean listBean = (MyConnectionListBean.ListBean) adapter.getItem(position);
                view.getId();
            }
        });
    }

    /**
     * Fetches the header once; onError only defers to the base callback, so a failed request
     * leaves the header as the layout defines it.
     */
    private void loadConnectionInfo() {
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.linkIndexV1Path)
                .addParam("access_token",token);

        request.requestResult(new ResponseCallback<MyConnectionInfoBean>(dialogProvider, false,false) {
            @Override
            public void onSuccess(MyConnectionInfoBean result) {
                bindInfo(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }


            // Level 3 gets the president badge plus the divider and monthly row. Levels 0, 1 and 2
            // hide that row and get their own badge text and background. Any other level hides the
            // row and leaves the badge as the layout defines it.
            public void bindInfo(MyConnectionInfoBean bean) {
                ImageLoader.load(requireContext(),bean.getUser().getAvatar(),avatarImage,R.drawable.icon_user_default_avatar);
                linkLevel = bean.getUser().getLink_level();
                dayReward = bean.getDay_reward();
                totalReward = bean.getTotal_reward();
                if (bean.getUser().getLink_level() == 3){
                    levelText.setText(getString(R.string.connection_user_president));
                    levelText.setBackgroundResource(R.drawable.connection_president_shape);
                    lineView.setVisibility(View.VISIBLE);
                    monthLayout.setVisibility(View.VISIBLE);
                    monthText.setText(bean.getMonth_flow());
                    monthFlow = bean.getMonth_flow();
                }else {
                    lineView.setVisibility(View.GONE);
                    monthLayout.setVisibility(View.GONE);
                    if (bean.getUser().getLink_level() == 0){
                        levelText.setText(getString(R.string.connection_user_normal));
                        levelText.setBackgroundResource(R.drawable.connection_normal_shape);
                    }else if (bean.getUser().getLink_level() == 1){
                        levelText.setText(getString(R.string.connection_user_host));
                        levelText.setBackgroundResource(R.drawable.connection_host_shape);
                    }else if (bean.getUser().getLink_level() == 2){
                        levelText.setText(getString(R.string.connection_user_agent));
                        levelText.setBackgroundResource(R.drawable.connection_agent_shape);
                    }
                }
                // The reward strings are shown exactly as received, without formatting.
                todayText.setText(bean.getDay_reward());
                allText.setText(bean.getTotal_reward());
            }
        });
    }

    /**
     * Requests page pageInfo.page with pageInfo.pageSize items. The loading flag drops overlapping
     * calls, for example a second load-more fired before the first page has returned.
     */
    private void loadConnectionList() {
        if (loading ) {
            return;
        }
        loading = true;
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.linkDetailV1Path)
                .addParam("access_token",token)
                .addParam("page",""+pageInfo.page)
                .addParam("limit",""+pageInfo.pageSize);

        request.requestResult(new ResponseCallback<MyConnectionListBean>(dialogProvider, false,false) {
            @Override
            public void onSuccess(MyConnectionListBean result) {
                bindList(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // The loading page is dismissed on failure too, otherwise a failed first request
                // would leave it on screen. pageInfo is not advanced, so the next load-more asks
                // for the same page.
                showContent();
                refreshLayout.finishLoadMore();
                loading = false;
            }


            public void bindList(MyConnectionListBean bean) {
                showContent();
                loading = false;
                refreshLayout.finishLoadMore();
                // getTotal is a string parsed with Integer.parseInt, so a missing or non-numeric
                // total throws NumberFormatException here.
                countText.setText(getString(R.string.connection_my,Integer.parseInt(bean.getTotal())));
                // On the first page, an empty result swaps the list for the empty-state layout.
                // Later pages are only appended, so an empty later page changes nothing visible.
                if (pageInfo.isFirstPage()) {
                    if (bean.getList().size() == 0){
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        adapter.setList((List) null);
                    }else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        adapter.setList(bean.getList());
                    }
                } else {
                    adapter.addData((Collection) bean.getList());
                }
                // A short page ends paging. For example, with a pageSize of 20, a page of 7 items
                // turns load-more off. A page of exactly 20 leaves it on, so the next request may
                // come back empty and only then stop.
                if (bean.getList().size() < pageInfo.pageSize) {
                    refreshLayout.setNoMoreData(true);
                }
                // Advanced after every successful page, including the final short one, so
                // isFirstPage is false from the second response on.
                pageInfo.nextPage();
            }
        });
    }

    /**
     * Opens the invite page in the in-app web view, at the invite base URL joined with the invite
     * path.
     */
    private void openInvitePage(){
        InviteWebViewActivity.start(requireActivity(),ApiUrls.inviteBaseUrl + ApiUrls.invitePeopleUrl);
    }

}
