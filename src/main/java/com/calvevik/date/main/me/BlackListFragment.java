/*
 * Shows the user's blocked users in pages of 20, with pull-to-refresh, load-more, a detail page on
 * tap and removal on cancel. initData shows the loading page, onFirstLoad requests page 1 or shows
 * the empty page when not logged in, and onDataLoaded attaches the row and refresh listeners.
 * pageIndex is shared by refresh and load-more, and onListLoaded uses the isLoadMore and
 * isFirstLoad flags to choose between appending, replacing, finishing the refresh animation and
 * switching pages.
 */
package com.calvevik.date.main.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.adapter.BlackListAdapter;
import com.calvevik.date.main.http.user.model.BlackListItem;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.tools.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

/**
 * @description: 黑名单
 */
public class BlackListFragment extends BaseDataFragment {


    private RecyclerView recyclerView;
    private BlackListAdapter adapter;

    private SmartRefreshLayout refreshLayout;

    /**
     * 1-based page number sent with each request; refresh resets it to 1 and load-more advances it
     * before fetching.
     */
    private int pageIndex = 1;

    public static BlackListFragment newInstance() {
        return new BlackListFragment();
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        // Reuses a generic empty layout; onEmptyViewReady swaps in the black-list image and hint
        // text.
        return LayoutInflater.from(requireActivity()).inflate(R.layout.empty_consumer_records_layout, parent, false);
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, parent, false);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_black_list, parent, false);
    }

    @Override
    protected void onEmptyViewReady() {
        ImageView imageView = (ImageView) findView(R.id.empty_page_iv);
        TextView textView = (TextView) findView(R.id.frag_consumer_records_hint_tv);

        imageView.setImageResource(R.drawable.empty_black_list_icon);
        textView.setText(getString(R.string.no_black_list_data));
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.black_list));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        refreshLayout = (SmartRefreshLayout) findView(R.id.frag_black_list_srl);
        recyclerView = (RecyclerView) findView(R.id.frag_black_list_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        // Without an item animator, removed or replaced rows change instantly.
        recyclerView.setItemAnimator(null);

        adapter = new BlackListAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        showLoading2();
    }

    @Override
    protected void onDataLoaded() {
        adapter.setItemActionListener(new BlackListAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                BlackListItem blackListItem = adapter.getItem(position);
                UserDetailActivity.start(requireActivity(), blackListItem.getTo_user_id());
            }

            @Override
            public void onCancel(int position) {
                BlackListItem blackListItem = adapter.getItem(position);
                Logger.d("BlackListItem ==>" + blackListItem);
                // A null item or user id is ignored and no request is sent.
                if (blackListItem != null && blackListItem.getTo_user_id() != null) {
                    removeBlackListUser(blackListItem.getTo_user_id(), position);
                }
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request, so the first load-more fetches page 2; a null
                // result does not roll it back.
                incrementPage();
                loadBlackList(true, false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 下拉刷新从第一页重新加载
                pageIndex = 1;
                // Re-enabled because an earlier short or null page may have turned load-more off.
                refreshLayout.setEnableLoadMore(true);
                loadBlackList(false, false);
            }
        });
    }



    private void incrementPage() {
        pageIndex++;
    }

    private void removeBlackListUser(String uid, int position) {
        showLoading(false);
        String token = UserSession.getInstance().getAccessToken();
        // The LiveData result, observed on this fragment's lifecycle, says whether the user was
        // removed.
        ApiRepository.getInstance().setBlacklistStatus(token, uid).observe(this, isUpdated -> {
            onRemoveResult(position, isUpdated);
        });
    }

    /**
     * pos is the row index captured at click time; on false only the loading indicator is
     * dismissed, and removing the last row, 1 to 0, switches to the empty page.
     */
    private void onRemoveResult(int pos, Boolean isRome) { // 返回是否移除成功
        dismissLoading();
        if (isRome) {
            adapter.removeItem(pos);
            ToastUtils.show(getString(R.string.cancel_blacklist_success));
            if (adapter.getItemCount() == 0) {
                showEmpty2();
            }
        }
    }

    @Override
    protected void onFirstLoad() {
        if (UserSession.getInstance().isLoggedIn()) {
            loadBlackList(false, true);
        } else {
            showEmpty2();
        }
    }

    private void loadBlackList(boolean isLoadMore, boolean isFirstLoad) {
        String token = UserSession.getInstance().getAccessToken();
        // The page size 20 must match the 20 checked in onListLoaded to detect the last page.
        ApiRepository.getInstance().fetchBlackList(token, pageIndex, 20).observe(this, blackList -> {
            onListLoaded(isLoadMore, isFirstLoad, blackList);
        });
    }

    private void onListLoaded(boolean isLoadMore, boolean isFirstLoad, List<BlackListItem> blackList) {

        if (blackList != null) {
            // A short page ends paging: 13 items disables load-more, while a final page of exactly
            // 20 leaves it on until a later short or null page.
            if (blackList.size() < 20) {
                Logger.i("没有更多数据");
                refreshLayout.setEnableLoadMore(false);
            }

            // Only onLoadMore passes isLoadMore true, and it passes isFirstLoad false, so
            // finishLoadMore always runs here.
            if (isLoadMore) {
                adapter.appendItems(blackList);// 补充数据
                if (!isFirstLoad) {
                    refreshLayout.finishLoadMore();
                }

            } else {
                // On first load no refresh animation runs, so the content page is shown instead;
                // an empty non-null list also lands here and shows content.
                adapter.replaceItems(blackList);
                if (!isFirstLoad) {
                    refreshLayout.finishRefresh();
                } else {
                    showContent();
                }
            }
        } else {// 服务没有返回数据
            Logger.i("没有更多数据==" + isLoadMore + " firstLoad:" + isFirstLoad);
            // A null refresh keeps existing rows and shows the empty page only when none remain; a
            // null first load shows it directly.
            if (!isLoadMore) {// 下拉刷新
                if (!isFirstLoad) {
                    refreshLayout.finishRefresh();
                    if (adapter.getItemCount() <= 0) {
                        showEmpty2();
                    }
                } else {
                    showEmpty2();
                }
            } else { // 加载更多
                // A null load-more result finishes and disables load-more until the next refresh.
                Logger.i("没有更多数据");
                refreshLayout.finishLoadMore();
                refreshLayout.setEnableLoadMore(false);
            }
        }
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }
}
