/*
 * Shows a paged coupon list in a RecyclerView and fetches each page over HTTP as the user scrolls.
 * Loading waits for the fragment's first lazy load. Then loadCoupons asks for the page that
 * pageInfo points to, replaces or appends the rows, shows the empty-state image and text when the
 * first page is empty, and moves pageInfo forward. Tapping an item's child view flips that item's
 * check flag.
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
 * 已经使用的
 */
public class HaveBeenUsedFragment extends BaseDataFragment {
    private RecyclerView couponList;
    private HistoryCouponAdapter couponAdapter;
    private ImageView couponBgImage;
    private TextView couponBgText;
    //分页数据
    private PageInfo pageInfo;

    @Override
    protected View createContentView ( ViewGroup container ) {
       return inflateView(requireContext(),container,R.layout.fragment_have_bean_used);
    }

    /**
     * The first request runs here, after initData has built pageInfo and the adapter.
     */
    @Override
    protected void onFirstLoad ( ) {
        loadCoupons( );
    }

    @Override
    protected boolean hasTopBar ( ) {
        return false;
    }

    @Override
    protected void onContentReady ( ) {
        couponList = (RecyclerView) findView(R.id.rv_history_coupon );
        couponBgImage = (ImageView) findView(R.id.iv_coupon_bg );
        couponBgText = (TextView) findView(R.id.tv_coupon_bg );
    }

    @Override
    protected boolean isLazyLoad ( ) {
        return true;
    }


    @Override
    protected void initData ( ) {
        // pageInfo must exist before onFirstLoad's request reads pageInfo.page.
        pageInfo = new PageInfo();

        // The adapter and its load-more listener must exist before the first response arrives,
        // because the callback writes to both.
        couponAdapter = new HistoryCouponAdapter();
        couponList.setLayoutManager( new LinearLayoutManager( requireContext() ) );
        couponList.setAdapter( couponAdapter );

        setupLoadMore();
    }

    /**
     * Auto load-more calls loadCoupons again near the end of the list. Load-more stays off while
     * the rows do not fill the screen, so a short first page triggers no extra request.
     */
    private void setupLoadMore ( ) {

        couponAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener( ) {
            @Override
            public void onLoadMore ( ) {
                loadCoupons();
            }
        } );

        couponAdapter.getLoadMoreModule().setAutoLoadMore(true);

        couponAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);

    }

    @Override
    protected void onDataLoaded ( ) {

        // Flips the tapped item's check flag and redraws only that row; the flag lives on the data
        // object, so it survives rebinding.
        couponAdapter.setOnItemChildClickListener(new OnItemChildClickListener( ) {
            @Override
            public void onItemChildClick ( BaseQuickAdapter adapter, View view, int position ) {
                DiscountCouponBean.ListBean listBean = (DiscountCouponBean.ListBean) adapter.getData().get(position);
                if (listBean.isCheck()) {
                    listBean.setCheck(false);
                } else {
                    listBean.setCheck(true);
                }
                couponAdapter.notifyItemChanged(position);
            }
        } );

    }

    /**
     * Reads the stored token on every call, and each call requests the page pageInfo currently
     * holds, asking for 10 items.
     */
    private void loadCoupons() {
        String accessToken = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.couponListPath)
                .param("access_token", accessToken)
                .param("status", "2")
                .param("product", "0")
                .param("page", pageInfo.page + "")
                .param("limit", "10"))
                .requestResult(new ResponseCallback<DiscountCouponBean>(dialogProvider, true ,false) {
                    @Override
                    public void onSuccess(DiscountCouponBean discountCouponBean) {
                        showCoupons(discountCouponBean);
                    }

                    @Override
                    public void onError(ApiException error) {
                        // On failure pageInfo is not advanced, so a load-more retry asks for the
                        // same page again.
                        super.onError(error);
                        couponAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        couponAdapter.getLoadMoreModule().loadMoreFail();
                    }

                    public void showCoupons(DiscountCouponBean discountCouponBean) {
                        // Turned on for every response, so later scrolling can trigger the next
                        // page.
                        couponAdapter.getLoadMoreModule().setEnableLoadMore(true);

                        // The first page replaces the list and decides the empty state. Later
                        // pages are appended, and an empty later page leaves the background views
                        // unchanged.
                        if ( pageInfo.isFirstPage()) {
                            if (discountCouponBean.getList().size() == 0) {
                                couponBgText.setVisibility(View.VISIBLE);
                                couponBgImage.setVisibility(View.VISIBLE);
                            } else {
                                couponAdapter.setList(discountCouponBean.getList());
                                couponBgText.setVisibility(View.GONE);
                                couponBgImage.setVisibility(View.GONE);
                            }
                        } else {
                            couponAdapter.addData(discountCouponBean.getList());
                        }

                        // A page shorter than pageInfo.pageSize ends paging. For example, with
                        // pageSize 10, a page of 7 items shows the end footer and a page of 10
                        // keeps load-more on.
                        if (discountCouponBean.getList().size() < pageInfo.pageSize) {
                            couponAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            couponAdapter.getLoadMoreModule().loadMoreComplete();
                        }

                         // Runs after every successful page, including the last one.
                         pageInfo.nextPage();
                    }
                });

    }
}
