/*
 * Shows the contribution detail of one connected user: a header filled from launch arguments and a
 * paged record list from the single-user reward endpoint. newInstance packs the values into
 * arguments. initData reads them back, fills the header, creates the adapter and requests the
 * first page. onDataLoaded enables load-more, which reuses the same loadList. The loading flag and
 * pageInfo are shared across these calls: loadList does nothing while a request is in flight, and
 * pageInfo moves forward only after a successful page.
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

import com.calvevik.base.click.DateFormatUtils;
import com.calvevik.common.glide.ImageLoader;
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
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

/**
 * desc:连接详情
 */

public class ConnectionDetailFragment extends BaseDataFragment {

    private LinearLayout contributionLayout;
    private RoundedImageView avatarView;
    private TextView levelText;
    private TextView nameText;
    private TextView timeText;
    private TextView moneyText;
    private RecyclerView recordList;
    private ConnectionDetailListAdapter listAdapter;
    private PageInfo pageInfo;
    private boolean loading;
    private String userId;
    private int userLevel;
    private String userAvatar;
    private String userName;
    private String allMoney;
    private String connectionTime;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;

    /**
     * The level is stored under use_level, and initData reads that same spelling back.
     * connectionTime must be a decimal number string, because initData parses it with
     * Long.parseLong.
     */
    public static Fragment newInstance(String userId, int userLevel, String userAvatar, String userName, String allMoney, String connectionTime) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putInt("use_level", userLevel);
        bundle.putString("user_avatar", userAvatar);
        bundle.putString("user_name", userName);
        bundle.putString("all_money", allMoney);
        bundle.putString("connection_time", connectionTime);
        ConnectionDetailFragment fragment = new ConnectionDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_connection_detail);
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
        setTopBarTitle(getString(R.string.connection_contribution_detail));
        setTopBarLeftIconResource(R.drawable.back_black);

        // initData and handleListResult write to these views, so this lookup must have run before
        // either of them.
        refreshLayout = findView(R.id.sw_connection_contribution_detail);
        avatarView = findView(R.id.iv_connection_contribution_head);
        levelText = findView(R.id.tv_connection_contribution_level);
        nameText = findView(R.id.tv_connection_contribution_name);
        moneyText=findView(R.id.tv_connection_contribution_money);
        timeText=findView(R.id.tv_connection_contribution_time);
        contributionLayout = findView(R.id.ll_connection_detail_contribution);
        recordList = findView(R.id.recycler_connection_contribution_detail);
        emptyLayout = findView(R.id.ll_empty);

    }

    @Override
    protected void initData() {
        // The arguments come from newInstance. Without them getArguments() returns null and this
        // line throws.
        userId = getArguments().getString("user_id");
        userLevel = getArguments().getInt("use_level");
        userName = getArguments().getString("user_name");
        userAvatar = getArguments().getString("user_avatar");
        allMoney = getArguments().getString("all_money");
        connectionTime = getArguments().getString("connection_time");

        // icon_user_default_avatar is passed as the default image for the avatar.
        ImageLoader.loadImage(requireContext(), userAvatar, avatarView, R.drawable.icon_user_default_avatar);

        //1:主持 2:总代  3:总裁
        if (userLevel==0) {
            // Level 0 gets the normal badge, and levels 1 to 3 get host, agent and president. Any
            // other value leaves the badge text and background as the layout defined them.
            levelText.setText(getString(R.string.connection_user_normal));
            levelText.setBackgroundResource(R.drawable.connection_normal_shape);
        }else if (userLevel==1){
            levelText.setText(getString(R.string.connection_user_host));
            levelText.setBackgroundResource(R.drawable.connection_host_shape);

        }else if (userLevel==2){
            levelText.setText(getString(R.string.connection_user_agent));
            levelText.setBackgroundResource(R.drawable.connection_agent_shape);

        }else if (userLevel==3){
            levelText.setText(getString(R.string.connection_user_president));
            levelText.setBackgroundResource(R.drawable.connection_president_shape);
        }

        nameText.setText(userName);
        // A null or non-numeric connectionTime makes Long.parseLong throw NumberFormatException
        // here.
        String date = DateFormatUtils.formatDateTime(Long.parseLong(connectionTime));
        // Keeps the text before the first space, so a formatted value "A B" shows only "A". With
        // no space, indexOf gives -1 and substring throws.
        String time = date.substring(0, date.indexOf(" "));
        // The join_time string is appended directly after the date, with no separator.
        timeText.setText(time + getString(R.string.join_time));

        moneyText.setText(allMoney);

        // Paging starts fresh here; loadList reads pageInfo.page and pageSize for every
        // request.
        pageInfo = new PageInfo();
        recordList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The third argument is true here, while ContributionDetailFragment passes false to the
        // same adapter.
        listAdapter = new ConnectionDetailListAdapter(requireContext(), userLevel, true);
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
     * Requests the page pageInfo points at for this userId. A call made while loading is true is
     * dropped rather than queued, and both callbacks clear the flag. A failed request leaves
     * pageInfo where it was, so the next load-more asks for the same page again.
     */
    private void loadList() {
        if (loading) {
            return;
        }
        loading = true;
        // The token is read from storage on every call, so each page uses whatever token is stored
        // at that moment.
        String accessToken = PreferenceStore.getString2("access_token");
        // page, limit and user id are sent as strings. userId + "" turns a null id into the text
        // "null".
        LiveDataRequest liveDataRequest = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.linkRewardDetailSinglePath)
                .params("access_token", accessToken)
                .params("page", pageInfo.page + "")
                .params("limit", pageInfo.pageSize + "")
                .params("from_user_id", userId + "");
        liveDataRequest.requestResult(new ResponseCallback<ConnectionDetailListBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(ConnectionDetailListBean model) {
                handleListResult(model);
            }

            @Override
            public void onError(ApiException e) {
                // finishLoadMore stops the footer animation so the user can pull again. loading is
                // reset so that retry can start.
                super.onError(e);
                refreshLayout.finishLoadMore();
                loading = false;
            }

            public void handleListResult(ConnectionDetailListBean data) {
                // Swaps the loading page for content on the first response. Calling it again on
                // later pages repeats the same switch.
                showContent();
                loading = false;
                refreshLayout.finishLoadMore();
                // Only the first page chooses between list and empty layout. Later pages append to
                // what is already shown.
                if (pageInfo.isFirstPage()) {
                    if (data.getList().size() == 0) {
                        // An empty first page hides both the contribution block and the list and
                        // shows the empty layout instead.
                        contributionLayout.setVisibility(View.GONE);
                        recordList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        // Passing null clears any data the adapter held.
                        listAdapter.setList((List) null);

                    } else {
                        contributionLayout.setVisibility(View.VISIBLE);
                        recordList.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        listAdapter.setList(data.getList());
                    }
                } else {
                    listAdapter.addData(data.getList());
                }

                // A short page marks the end. If pageSize were 20 and 7 records came back,
                // load-more stops. A page of exactly 20 still allows one more request, which may
                // come back empty.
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
