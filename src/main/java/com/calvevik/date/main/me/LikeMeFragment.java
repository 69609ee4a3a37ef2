/*
 * Shows the "like me" list as a two-column grid, loaded page by page from accostEnjoyMeListPath
 * under a titled top bar. initData shows the loading view, builds the adapter, clears the
 * session's addLoveNum counter and sets up load-more. onFirstLoad resets paging before calling
 * loadLikes, so a repeated first load starts again from the first page; load-more calls loadLikes
 * directly. The callback reveals the content, replaces or appends rows or shows the empty views,
 * sets the load-more state and advances the page. Tapping a card opens the user detail screen
 * through startFromLive with false.
 */
package com.calvevik.date.main.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.adapter.LikeMeAdapter;
import com.calvevik.date.main.me.bean.LikeBean;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.storage.PreferenceStore;

/**
 * 喜欢我.
 */
public class LikeMeFragment extends BaseDataFragment {

    public static LikeMeFragment newInstance() {
        return new LikeMeFragment();
    }

    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView homeText;
    private LikeMeAdapter adapter;

    /**
     * Paging cursor; onFirstLoad resets it and showLikes advances it, so errors leave it on the
     * page that failed.
     */
    private PageInfo pageInfo;

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean needsLazyReload() {
        return true;
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_like_me, container, false);
    }

    @Override
    protected void onContentReady() {
        this.setTopBarTitle(getString(R.string.like_me));
        this.setTopBarLeftIconResource(R.drawable.back_black);
        this.setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.color_1e));
        recyclerView = findView(R.id.rv_like_me);
        emptyImage = findView(R.id.iv_like_me_bg);
        emptyText = findView(R.id.tv_like_me_no);
        homeText = findView(R.id.tv_like_me_home);
    }

    @Override
    protected void initData() {
        this.showLoading2();
        pageInfo = new PageInfo();
        adapter = new LikeMeAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));
        recyclerView.setAdapter(adapter);
        // Clears the counter at setup, before any request, and posts action 11 only when a
        // statistic bean exists.
        clearLikeCount();
        setupLoadMore();
    }

    @Override
    protected void onDataLoaded() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LikeBean.ListItemBean item = (LikeBean.ListItemBean) adapter.getData().get(position);

                //跳转到用户详情
                UserDetailActivity.startFromLive(requireActivity(), item.getUserId(), false);
            }
        });
    }


    private void setupLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadLikes();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        // With the not-full-page option off, a short first page does not cause a second load
        // straight away.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    @Override
    protected void onFirstLoad() {
        // Resetting first makes isFirstPage true in showLikes, so the response replaces the
        // existing rows instead of being appended to them.
        pageInfo.reset();
        loadLikes();
    }

    private void loadLikes() {
        String token = PreferenceStore.getString2("access_token");
        // Tracked in getDisposables(), the fragment's disposables container; each call sends the
        // token read at that moment.
        getDisposables().add(((LiveDataRequest) HttpClient.newRequest(ApiUrls.anchorBaseUrl + ApiUrls.accostEnjoyMeListPath).addParam("access_token", token)
                .addParam("pageNum", String.valueOf(pageInfo.page))
                .addParam("pageSize", String.valueOf(pageInfo.pageSize)))
                .requestResult(new HttpCallback2<LikeBean>() {

                    @Override
                    public void onSuccess(LikeBean response) {
                        showLikes(response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Unlike the success path, no error handler is called here; the footer is
                        // set to its failed state and the page is kept.
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        adapter.getLoadMoreModule().loadMoreFail();
                        // Stops a failed first load from leaving the loading view on screen.
                        if (!contentVisible) {
                            showContent();
                        }
                    }

                    private void showLikes(LikeBean response) {
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        // The content is shown before binding, so the empty views or rows become
                        // visible in the same pass.
                        if (!contentVisible) {
                            showContent();
                        }
                        if (pageInfo.isFirstPage()) {
                            if (response.getList().size() == 0) {
                                // Setting an empty list clears rows left over from an earlier
                                // load, since onFirstLoad can start again from the first page.
                                adapter.setList(response.getList());
                                emptyImage.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.VISIBLE);
                                homeText.setVisibility(View.VISIBLE);
                            } else {
                                adapter.setList(response.getList());
                                emptyImage.setVisibility(View.GONE);
                                emptyText.setVisibility(View.GONE);
                                homeText.setVisibility(View.GONE);
                            }
                        } else {
                            adapter.addData(response.getList());
                        }
                        // For example, with a page size of 20, 5 items end load-more, while
                        // exactly 20 items keep it going for the next page.
                        if (response.getList().size() < pageInfo.pageSize) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                        // Advances in every success case, so the next load-more asks for the
                        // following page.
                        pageInfo.nextPage();
                    }
                }));
    }

    private void clearLikeCount(){
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (null != userInfo) {
            UserInfo.StatisticBean bean = userInfo.getStatistic();
            if (null != bean) {
                bean.addLoveNum = 0;
                //广播用户数据变化
                UserSession.getInstance().postUserAction(UserAction.getAction(11));
            }
        }
    }
}
