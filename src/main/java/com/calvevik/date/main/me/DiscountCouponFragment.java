/*
 * Shows the user's coupons in a paged list with load-more, an empty state and an entry to past
 * coupons. initData builds the adapter and load-more hook, and onFirstLoad fetches the first page.
 * Every page goes through showCoupons, which sets item types, tags the first unusable coupon once,
 * and then either fills or appends to the list. The pageInfo object is shared by every request and
 * only advances after a successful response. onDataLoaded wires up the history entry, the scroll
 * behaviour, and the two item buttons, which either open a purchase flow or expand an item.
 */
package com.calvevik.date.main.me;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.CouponInfoBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.adapter.DiscountCouponAdpater;
import com.calvevik.date.main.me.bean.DiscountCouponBean;
import com.calvevik.date.main.me.nobility.NobilityActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class DiscountCouponFragment extends BaseDataFragment {

    private RecyclerView couponList;
    private ImageView emptyBackground;
    private TextView emptyText;
    private DiscountCouponAdpater couponAdapter;
    /**
     * Page cursor for loadCoupons; isFirstPage decides between replacing and appending, and
     * nextPage runs only on success.
     */
    private PageInfo pageInfo;
    private LinearLayout historyEntry;
    /**
     * Set once the first unusable coupon in the list gets its label, so later pages never label
     * another.
     */
    private boolean hasMarkedUnusable;

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        // Paired with onFirstLoad: loading waits until the base class decides the fragment should
        // load.
        return true;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_discount_coupon);
    }

    @Override
    protected void onContentReady() {
        couponList = (RecyclerView) findView(R.id.rv_discount_coupon);
        emptyBackground = (ImageView) findView(R.id.iv_discount_bg);
        emptyText = (TextView) findView(R.id.tv_discount_bg);
        historyEntry = (LinearLayout) findView(R.id.lly_history_discount);
    }

    @Override
    protected void initData() {

        pageInfo = new PageInfo();
        couponAdapter = new DiscountCouponAdpater();
        couponList.setLayoutManager(new LinearLayoutManager(requireContext()));
        couponList.setAdapter(couponAdapter);

        setupLoadMore();
    }

    @Override
    protected void onFirstLoad() {
        loadCoupons();
    }

    private void setupLoadMore() {

        couponAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadCoupons();
            }
        });
        couponAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // Load-more stays off while the first page does not fill the screen, and it fires
        // automatically near the end otherwise.
        couponAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    @Override
    protected void onDataLoaded() {

        // The history entry is hidden during any vertical movement and shown again once the list
        // is idle.
        historyEntry.setOnClickListener(view -> onHistoryClick(view));

        couponList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE.
                if (newState == 0) {
                    historyEntry.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 || dy < 0) {
                    historyEntry.setVisibility(View.GONE);
                }
            }
        });

        couponAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which holds
                // DiscountCouponBean.ListBean items.
                DiscountCouponBean.ListBean listBean = (DiscountCouponBean.ListBean) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.tv_to_use:
                        // Product 2 coupons lead to the nobility page for the cached user's noble
                        // id; other coupons are copied field by field into a CouponInfoBean for
                        // the purchase screen.
                        if (listBean.getProduct() == 2) {
                            UserInfo user = UserSession.getInstance().getUser();
                            // Without a cached user the tap only triggers a refresh and does
                            // nothing else; a later tap can succeed.
                            if (user == null) {
                                UserSession.getInstance().refreshUser(false);
                                return;
                            }
                            NobilityActivity.start(requireContext(), user.getNoble_id());
                        } else {
                            CouponInfoBean bean = new CouponInfoBean();
                            CouponInfoBean.DataBean dataBean = new CouponInfoBean.DataBean();
                            dataBean.setId(listBean.getId());
                            dataBean.setCode(listBean.getCode());
                            dataBean.setType(listBean.getType());
                            dataBean.setCondition(listBean.getCondition());
                            dataBean.setGive(listBean.getGive());
                            bean.setData(dataBean);
                            CommActivity.startConsumerWithCoupon(getActivity(), bean);
                        }
                        break;
                    case R.id.iv_discount_down:
                        // Flips the item's expanded flag and redraws just that row.
                        if (listBean.isCheck()) {
                            listBean.setCheck(false);
                        } else {
                            listBean.setCheck(true);
                        }
                        couponAdapter.notifyItemChanged(position);
                        break;
                }
            }
        });
    }

    private void onHistoryClick(View view) {
        CommActivity.startHistoryCoupon(requireContext());
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void loadCoupons() {

        // The token is read from preferences for each request rather than from UserSession.
        String token = PreferenceStore.getString("access_token");

        ((LiveDataRequest) HttpClient.newRequest(ApiUrls.BASE_URL + ApiUrls.couponListPath)
                .param("access_token", token)
                .param("status", "1")
                .param("product", "0")
                .param("page", pageInfo.page + "")
                .param("limit", 10 + ""))
                .execute(new ResponseCallback<DiscountCouponBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(DiscountCouponBean model) {
                        showCoupons((DiscountCouponBean) model);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        super.onError(exception);
                        // On failure the page is not advanced, so the next load-more retries the
                        // same page.
                        couponAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        couponAdapter.getLoadMoreModule().loadMoreFail();
                    }

                    // Runs inside the callback, so it reaches the fragment fields directly; each
                    // successful page passes through here once.
                    public void showCoupons(DiscountCouponBean bean) {
                        couponAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        for (DiscountCouponBean.ListBean listBean : bean.getList()) {
                            // Item type 1 is given to invalid coupons and 0 to the rest, so the
                            // adapter can choose a row layout per item.
                            if (listBean.getIs_invalid() == 1) {
                                listBean.setItemType(1);
                            } else {
                                listBean.setItemType(0);
                            }
                        }
                        // Only the first invalid coupon seen across all pages gets the unusable
                        // label, which lets the label appear once above that group.
                        if (!hasMarkedUnusable) {
                            for (int i = 0; i < bean.getList().size(); i++) {
                                if (((DiscountCouponBean.ListBean) bean.getList().get(i)).getIs_invalid() == 1) {
                                    ((DiscountCouponBean.ListBean) bean.getList().get(i)).setUnusable(getString(R.string.coupon_unusable));
                                    hasMarkedUnusable = true;
                                    break;
                                }
                            }
                        }
                        if (pageInfo.isFirstPage()) {
                            // An empty first page only shows the empty image and text; the adapter
                            // list is left as it was.
                            if (bean.getList().size() == 0) {
                                emptyText.setVisibility(View.VISIBLE);
                                emptyBackground.setVisibility(View.VISIBLE);
                            } else {
                                couponAdapter.setList(bean.getList());
                                emptyText.setVisibility(View.GONE);
                                emptyBackground.setVisibility(View.GONE);
                            }
                        } else {
                            couponAdapter.addData(bean.getList());
                        }
                        // A page shorter than the requested 10 ends load-more; a full page lets it
                        // fire again.
                        if (bean.getList().size() < 10) {
                            couponAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            couponAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                        // Advanced after every successful page, including the last short one.
                        pageInfo.nextPage();
                    }
                });
    }
}
