/*
 * Shows the contribution totals of the current account and a paged record list from the total
 * reward endpoint. newInstance packs the level and three money strings into arguments. initData
 * reads them, arranges the summary rows by level, creates the adapter and requests the first page.
 * onDataLoaded enables load-more through the same loadList. The loading flag and pageInfo are
 * shared: loadList does nothing while a request is in flight, and pageInfo moves forward only
 * after a successful page.
 */
package com.calvevik.date.main.me.connection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.ConnectionDetailListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.adapter.ConnectionDetailListAdapter;
import com.calvevik.date.storage.PreferenceStore;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

/**
 * desc:个人详情
 */

public class ContributionDetailFragment extends BaseDataFragment {

    private RecyclerView recordList;
    private LinearLayout todayLayout;
    private TextView todayLabel;
    private TextView todayMoneyText;

    private LinearLayout allLayout;
    private TextView allLabel;
    private TextView allMoneyText;

    private LinearLayout waterLayout;
    private TextView waterLabel;
    private TextView waterDetailText;
    private LinearLayout bottomLayout;
    private TextView moneyLabel;
    private TextView waterText;

    private ConnectionDetailListAdapter listAdapter;
    private PageInfo pageInfo;
    private boolean loading;
    private SmartRefreshLayout refreshLayout;
    private int userLevel;
    private String todayMoney;
    private String allMoney;
    private String monthMoney;
    private LinearLayout  emptyLayout;

    /**
     * monthMoney is displayed only when userLevel is 3.
     */
    public static Fragment newInstance(int userLevel, String todayMoney, String allMoney,String monthMoney) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_level", userLevel);
        bundle.putString("today_money", todayMoney);
        bundle.putString("all_money", allMoney);
        bundle.putString("month_money", monthMoney);
        ContributionDetailFragment fragment = new ContributionDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // The layout from fragment_contribution_detail supplies every view that onContentReady
        // looks up.
        return inflateView(requireContext(), container, R.layout.fragment_contribution_detail);
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        // attachToRoot is false, so the view is returned unattached and the base class places it.
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected boolean hasLoadingPage() {
        // Opts into the loading page. handleListResult calls showContent when the first response
        // arrives.
        return true;
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.connection_detail));
        setTopBarLeftIconResource(R.drawable.back_black);

        // initData and handleListResult write to these views, so this lookup must have run before
        // either of them.
        recordList = findView(R.id.recycle_connection_detail);
        todayLayout = findView(R.id.ll_Connection_detail_today);
        todayLabel = findView(R.id.tv_Connection_detail_today);
        todayMoneyText = findView(R.id.ll_Connection_detail_today_money);

        allLayout = findView(R.id.ll_Connection_detail_all);
        allLabel = findView(R.id.tv_Connection_detail_all);
        allMoneyText = findView(R.id.tv_Connection_detail_all_money);

        waterLayout = findView(R.id.ll_Connection_detail_water);
        waterLabel = findView(R.id.tv_Connection_detail_water);
        waterDetailText = findView(R.id.tv_Connection_detail_water_detail);
        bottomLayout = findView(R.id.ll_connection_detail_tv);
        moneyLabel = findView(R.id.tv_connection_detail_money);
        waterText = findView(R.id.tv_connection_detail_water);
        refreshLayout = findView(R.id.sw_connection_detail);
        emptyLayout = findView(R.id.ll_empty);
    }

    @Override
    protected void initData() {
        // The arguments come from newInstance. getInt gives 0 when the key is missing, which takes
        // the non-level-3 branch.
        userLevel = getArguments().getInt("user_level");
        todayMoney = getArguments().getString("today_money");
        allMoney = getArguments().getString("all_money");
        monthMoney = getArguments().getString("month_money");

        // Level 3 keeps three rows: today's amount, the all amount, and monthMoney in the water
        // row, with the money label shown.
        if (userLevel == 3) {
            todayLayout.setVisibility(View.VISIBLE);
            todayMoneyText.setText(todayMoney);
            allMoneyText.setText(allMoney);
            waterDetailText.setText(monthMoney);
            moneyLabel.setVisibility(View.VISIBLE);
        } else {
            // Any other level hides the today row and shifts the values up one slot. The all row
            // is relabelled as today's contribution and the water row as total contribution. For
            // todayMoney "5" and allMoney "80", "5" shows under the today label and "80" under the
            // total label. monthMoney is not shown.
            todayLayout.setVisibility(View.GONE);
            allLabel.setText(getResources().getText(R.string.connection_today_contribution));
            waterLabel.setText(getResources().getText(R.string.connection_all_contribution));
            allMoneyText.setText(todayMoney);
            waterDetailText.setText(allMoney);
            moneyLabel.setVisibility(View.GONE);
            // The bottom water text also changes to the connection_money string for these levels.
            waterText.setText(getResources().getText(R.string.connection_money));
        }


        // Paging starts fresh here; loadList reads pageInfo.page and pageSize for every
        // request.
        pageInfo = new PageInfo();
        recordList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The third argument is false here, while ConnectionDetailFragment passes true to the same
        // adapter.
        listAdapter = new ConnectionDetailListAdapter(requireContext(), userLevel, false);
        recordList.setAdapter(listAdapter);
        // The first request goes out with the fresh PageInfo, before onDataLoaded has enabled
        // load-more.
        loadList();

    }

    @Override
    protected void onDataLoaded() {
        // Only load-more is enabled. Pull-to-refresh stays off, so pageInfo is never rewound to
        // the first page after initData.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        // The listener only calls loadList, which asks for the page pageInfo currently points
        // at.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadList();
            }
        });
    }

    /**
     * Requests the page pageInfo points at from the total endpoint, with no user id. A call made
     * while loading is true is dropped. A failed request leaves pageInfo unchanged, so the next
     * load-more retries the same page.
     */
    private void loadList() {
        if (loading) {
            return;
        }
        loading = true;
        // The token is read from storage on every call, so each page uses whatever token is stored
        // at that moment.
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest liveDataRequest = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.linkRewardDetailTotalPath)
                .params("access_token", accessToken)
                .params("page", pageInfo.page + "")
                .params("limit", pageInfo.pageSize + "");
        liveDataRequest.requestResult(new ResponseCallback<ConnectionDetailListBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(ConnectionDetailListBean model) {
                handleListResult(model);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Ends the footer animation and clears loading so a later load-more can retry.
                refreshLayout.finishLoadMore(true);
                loading = false;
            }

            public void handleListResult(ConnectionDetailListBean data) {
                // Swaps the loading page for content on the first response. Later pages repeat the
                // same switch.
                showContent();
                loading = false;
                refreshLayout.finishLoadMore();
                // Only the first page chooses between list and empty layout. Later pages append to
                // the adapter.
                if (pageInfo.isFirstPage()) {
                    if (data.getList().size() == 0) {
                        // An empty first page hides the bottom summary and the list and shows the
                        // empty layout.
                        bottomLayout.setVisibility(View.GONE);
                        recordList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        // Passing null clears any data the adapter held.
                        listAdapter.setList((List) null);
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                        recordList.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        listAdapter.setList(data.getList());
                    }
                } else {
                    listAdapter.addData(data.getList());
                }

                // A page shorter than pageSize marks the end. For example, 3 records against a
                // pageSize of 10 disables further load-more.
                if (data.getList().size() < pageInfo.pageSize) {
                    refreshLayout.setNoMoreData(true);
                }
                // Advanced after every successful page, including the last short one, so the next
                // loadList asks for the following page.
                pageInfo.nextPage();
            }
        });
    }

}
