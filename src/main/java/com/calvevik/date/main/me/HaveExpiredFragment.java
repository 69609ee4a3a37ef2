/*
 * Shows a paged list of discount coupons from the coupon list endpoint, requested with status "0"
 * and product "0", in a lazily loaded fragment with no top bar. initData builds the paging state,
 * the adapter and the load-more hook. onFirstLoad and every load-more trigger call loadCoupons,
 * which sends the current page and page size and passes the response to bindCoupons. bindCoupons
 * fills or extends the list, or shows the background image and text for an empty first page, then
 * sets the load-more state and advances the page. Tapping a row's child view flips that row's
 * check flag and redraws only that row.
 */
package com.calvevik.date.main.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.adapter.HistoryCouponAdapter;
import com.calvevik.date.main.me.bean.DiscountCouponBean;
import com.calvevik.date.storage.PreferenceStore;

/**
 * 已过期.
 */
public class HaveExpiredFragment extends BaseDataFragment {

    private RecyclerView recyclerView;
    private HistoryCouponAdapter adapter;
    private ImageView bgImage;
    private TextView bgText;

    /**
     * Paging cursor shared by loadCoupons and bindCoupons; only a successful response advances it,
     * so after a failure the next load asks for the same page again.
     */
    private PageInfo pageInfo;

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_have_expired);
    }

    @Override
    protected void onContentReady() {
        // initData uses recyclerView and bindCoupons uses both background views, so these lookups
        // must be done before either runs.
        recyclerView = findView(R.id.rv_history_coupon);
        bgImage = findView(R.id.iv_coupon_bg);
        bgText = findView(R.id.tv_coupon_bg);
    }

    @Override
    protected void initData() {
        pageInfo = new PageInfo();
        adapter = new HistoryCouponAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // Needs the adapter built on the line above, because the load-more module belongs to that
        // adapter.
        initLoadMore();
    }

    @Override
    protected void onFirstLoad() {
        loadCoupons();
    }

    private void initLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCoupons();
            }
        });
        // Auto load-more fires loadCoupons when the user scrolls to the footer; with the
        // not-full-page option off, a short first page that fits on screen does not trigger a
        // second request.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    @Override
    protected void onDataLoaded() {
        // The listener's adapter parameter hides the field, which is why the redraw below has to
        // name the fragment's adapter explicitly.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DiscountCouponBean.ListBean listBean = (DiscountCouponBean.ListBean) adapter.getData().get(position);
                // Same effect as setCheck(!isCheck()): each tap flips the flag, and
                // notifyItemChanged rebinds just that position.
                if (listBean.isCheck()) {
                    listBean.setCheck(false);
                } else {
                    listBean.setCheck(true);
                }
                HaveExpiredFragment.this.adapter.notifyItemChanged(position);
            }
        });
    }

    private void loadCoupons() {
        // The token is read on every call, so a token saved after the first page is used for later
        // pages.
        String token = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.couponListPath)
                .addParam("access_token", token)
                .addParam("status", "0")
                .addParam("product", "0")
                .addParam("page", String.valueOf(pageInfo.page))
                .addParam("limit", String.valueOf(pageInfo.pageSize)))
                .requestResult(new ResponseCallback<DiscountCouponBean>(this.dialogProvider, true, false) {
                    @Override
                    public void onSuccess(DiscountCouponBean o) {
                        bindCoupons(o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Re-enabling before loadMoreFail leaves the footer in its failed state,
                        // where the user can trigger a retry; the page is not advanced.
                        super.onError(e);
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    private void bindCoupons(DiscountCouponBean response) {
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        if (pageInfo.isFirstPage()) {
                            // On an empty first page the adapter's list is left unchanged and only
                            // the background image and text are shown.
                            if (response.getList().size() == 0) {
                                bgText.setVisibility(View.VISIBLE);
                                bgImage.setVisibility(View.VISIBLE);
                            } else {
                                adapter.setList(response.getList());
                                bgText.setVisibility(View.GONE);
                                bgImage.setVisibility(View.GONE);
                            }
                        } else {
                            // Later pages are appended; an empty later page adds nothing.
                            adapter.addData(response.getList());
                        }
                        // A short page means there is nothing more to load. For example, with a
                        // page size of 10, a response of 7 rows calls loadMoreEnd, while a
                        // response of 10 calls loadMoreComplete so the next scroll asks for the
                        // following page.
                        if (response.getList().size() < pageInfo.pageSize) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                        // This runs in every success case, including an empty first page, so page
                        // numbers stay in step with the requests already served.
                        pageInfo.nextPage();
                    }
                });
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }
}
