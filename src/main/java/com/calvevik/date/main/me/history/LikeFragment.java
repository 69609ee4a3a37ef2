/*
 * Shows a paged two-column grid of like records in one of two modes chosen by isLikesMeMode: users
 * who liked the current user (the default) or users the current user liked. onContentReady builds
 * the grid and adapter, which initData then needs for its paging state and click handlers.
 * onFirstLoad fetches one page, and it serves both the first load and every load-more request; the
 * shared pageInfo tells the two apart. The response handler replaces or appends records, adds a
 * header tip in likes-me mode or an empty placeholder, and drives the load-more state. Opening
 * likes-me mode also clears the locally cached new-like counter.
 */
package com.calvevik.date.main.me.history;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.bean.MeHistoryBean;
import com.calvevik.date.main.me.bean.MeHistoryRecord;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.me.history.adapter.MeHistoryAdapter;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.view.itemdecoration.MeHistoryItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LikeFragment extends BaseDataFragment {

    private MeHistoryAdapter adapter;
    /**
     * Holds the page number and size sent with each request. It is created in initData, so
     * onFirstLoad must not run before that, and it advances after every successful response.
     */
    private PageInfo pageInfo;

    public LikeFragment() {
    }

    /**
     * Returns the default likes-me mode with empty arguments.
     */
    public static LikeFragment newInstance() {
        Bundle args = new Bundle();

        LikeFragment fragment = new LikeFragment();
        fragment.setArguments(args);
        return fragment;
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
    protected boolean hasErrorPage() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_me_history_content_layout);
    }

    @Override
    protected void onContentReady() {
        RecyclerView rvContent = findView(R.id.frag_content_rv);
        // The adapter receives the mode so it can render records for the matching list.
        adapter = new MeHistoryAdapter(isLikesMeMode());

        // Two spans per row: each ordinary record takes one span, so records sit two to a row.
        GridLayoutManager lm = new GridLayoutManager(requireContext(), 2);
        lm.setOrientation(RecyclerView.VERTICAL);
        rvContent.setLayoutManager(lm);
        rvContent.addItemDecoration(new MeHistoryItemDecoration(getResources().getDimensionPixelSize(R.dimen.sw_dp_5), isLikesMeMode()));
        rvContent.setAdapter(adapter);
        adapter.setGridSpanSizeLookup(new GridSpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
                // 头部提示与空态条目占满整行
                if (viewType == 2 | viewType == 3) {
                    // With two spans this returns 2, so the header tip and the empty placeholder
                    // each fill a whole row on their own.
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    protected void initData() {
        this.pageInfo = new PageInfo();
        // Load-more is not triggered while the list is too short to fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more reuses onFirstLoad; the page number held in pageInfo decides which
                // page is fetched.
                onFirstLoad();
            }
        });
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MeHistoryRecord record = LikeFragment.this.adapter.getItem(position);
                P2PMessageActivity.start(requireContext(), record.userId, null);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MeHistoryRecord record = LikeFragment.this.adapter.getItem(position);
                UserDetailActivity.start(requireActivity(), record.userId);
            }
        });

        // The loading page stays up until the response handler switches to the content page or the
        // error page.
        showLoading2();

        // Only likes-me mode resets the new-like counter; I-like mode leaves it alone.
        if (isLikesMeMode()) {
            resetNewLikeCount();
        }
    }

    @Override
    protected void onFirstLoad() {
        // The endpoint depends on the mode, and the page parameters are read from pageInfo when
        // the request is built.
        String apiUrl = isLikesMeMode() ? ApiUrls.anchorUrl(ApiUrls.recUserLikeMeListPath) : ApiUrls.anchorUrl(ApiUrls.recUserLikeMyListPath);
        LiveData liveData = ((LiveDataRequest) HttpClient.request(apiUrl)
                .addParam("access_token", UserSession.getInstance().getAccessToken())
                .addParam("pageNum", String.valueOf(pageInfo.page))
                .addParam("pageSize", String.valueOf(pageInfo.pageSize)))
                .requestLiveData(MeHistoryBean.class, true);

        if (liveData != null) {
            // Each call observes a new LiveData tied to the fragment's lifecycle, so an observer
            // stops delivering once the fragment is gone.
            liveData.observe(this, new Observer<LiveDataRespData<MeHistoryBean>>() {
                @Override
                public void onChanged(LiveDataRespData<MeHistoryBean> liveDataRespData) {
                    handleResponse(liveDataRespData);
                }

                private void handleResponse(LiveDataRespData<MeHistoryBean> result) {
                    // This is computed before nextPage below, so it describes the page that was
                    // just requested, not the next one.
                    boolean nonFirst = !pageInfo.isFirstPage();
                    if (result.success) {
                        showContent();
                        // The page advances on every successful response, even one that brings no
                        // records.
                        pageInfo.nextPage();
                        // Stays 0 unless the bean is present and the fragment is in likes-me mode.
                        int likeMeTotal = 0;
                        List<MeHistoryRecord> records = null;
                        MeHistoryBean bean = result.mData;
                        if (bean != null) {
                            if (isLikesMeMode()) {
                                if (bean.likeMeList != null) {
                                    records = bean.likeMeList.records;
                                }
                                likeMeTotal = bean.likeMeTotal;
                            } else {
                                if (bean.myLikeList != null) {
                                    records = bean.myLikeList.records;
                                }
                            }
                            // A missing bean, missing list or empty list falls through to the end
                            // and placeholder handling below.
                            if (records != null && records.size() > 0) {
                                if (nonFirst) {
                                    adapter.addData(records);
                                } else {
                                    if (isLikesMeMode()) {
                                        // The tip of type 2 is inserted only at the front of the
                                        // first page, and it carries the total like count. For
                                        // example, 20 returned records become 21 items.
                                        MeHistoryRecord wheelTip = new MeHistoryRecord();
                                        wheelTip.type = 2;
                                        wheelTip.likeMeNum = likeMeTotal;
                                        records.add(0, wheelTip);
                                    }
                                    adapter.setList(records);
                                }

                                // The size is taken after the tip is inserted, so in likes-me mode
                                // the first page counts one more item than the server returned.
                                int recordSize = records.size();
                                // A page shorter than pageSize means there is no more data. A full
                                // first page makes no load-more call, since load-more has not
                                // started yet; a full later page calls loadMoreComplete so the
                                // next scroll can fetch again.
                                if (recordSize < pageInfo.pageSize) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                } else {
                                    if (nonFirst) {
                                        adapter.getLoadMoreModule().loadMoreComplete();
                                    }
                                }
                                // The return skips the empty-result handling below.
                                return;
                            }
                        }
                        if (nonFirst) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            // On an empty first page, a single placeholder of type 3 fills the
                            // whole row, and loadMoreEnd(true) hides the end footer under it.
                            MeHistoryRecord emptyTip = new MeHistoryRecord();
                            emptyTip.type = 3;
                            List<MeHistoryRecord> emptyPlacement = new ArrayList<>(1);
                            emptyPlacement.add(emptyTip);
                            adapter.setList(emptyPlacement);
                            adapter.getLoadMoreModule().loadMoreEnd(true);
                        }
                    } else {
                        // A failure on the first page swaps to the error page. On later pages the
                        // loaded items stay, load more is marked failed and the toast appears.
                        if (!nonFirst)
                            showError();
                        else
                            adapter.getLoadMoreModule().loadMoreFail();

                        ToastUtils.showToast((Object) result.mException.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Only the cached session statistic is changed here, and this code makes no request. If there
     * is no user or no statistic, both the reset and the action post are skipped.
     */
    private void resetNewLikeCount() {
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            UserInfo.StatisticBean statistic = user.getStatistic();
            if (statistic != null) {
                statistic.addLoveNum = 0;
                UserSession.getInstance().postUserAction(UserAction.getAction(11));
            }
        }
    }

    /**
     * Decides the endpoint, the data list, the header tip, the adapter mode and the counter reset.
     * It is read many times per instance, so an override must return the same value every time.
     */
    protected boolean isLikesMeMode() {
        return true;
    }

}
