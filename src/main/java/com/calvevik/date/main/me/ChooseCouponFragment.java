/*
 * Lets the user pick one coupon for a purchase and reports the choice through EventBus. The money,
 * product and id arguments from newInstance are sent with every page request to the coupon list
 * endpoint, together with status 1 and a limit of 10. Each response first goes to handleCoupons,
 * which appends the batch to coupons, preselects the first coupon on page one when it is usable,
 * and tags each row as usable or invalid. handleResponse then fills or extends the adapter and
 * advances pageInfo. Row taps change the selection and the amount text, and the confirm button
 * posts the choice and closes the host activity.
 */
package com.calvevik.date.main.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.CouponInfoBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.adapter.ChooseCounponAdapter;
import com.calvevik.date.main.me.bean.DiscountCouponBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseCouponFragment extends BaseDataFragment {
    private RecyclerView recyclerView;
    private ChooseCounponAdapter couponAdapter;
    private TextView confirmView;
    private ImageView discountBgImage;
    private TextView discountBgHint;

    private PageInfo pageInfo;
    private TextView moneyView;
    /**
     * Every coupon received so far, in arrival order. This is the same order as the adapter's
     * rows, so selectedIndex can index into this list.
     */
    private List<DiscountCouponBean.ListBean> coupons;
    private String money;
    private String id;
    /**
     * Row position of the chosen coupon, or -1 when no coupon is chosen.
     */
    private int selectedIndex = -1;

    /**
     * Set once the first invalid coupon has been labelled, so later pages do not label another
     * one.
     */
    private boolean hasUnusable;
    private String product;

    /**
     * The third argument is stored under the key "id" and sent as the id request parameter.
     */
    public static Fragment newInstance(String money, String product, String re) {
        Bundle args = new Bundle();
        args.putString("money", money);
        args.putString("product", product);
        args.putString("id", re);
        ChooseCouponFragment fragment = new ChooseCouponFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_choose_coupon);
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getContext().getString(R.string.discount_coupon));
        setTopBarLeftIconResource(R.drawable.back_black);

        recyclerView = (RecyclerView) findView(R.id.rv_choose_discount);
        moneyView = (TextView) findView(R.id.tv_choose_coupon_money);
        confirmView = (TextView) findView(R.id.tv_choose_confirm);
        discountBgImage = (ImageView) findView(R.id.iv_discount_bg);
        discountBgHint = (TextView) findView(R.id.tv_discount_bg);
    }

    @Override
    protected void initData() {
        money = getArguments().getString("money");
        id = getArguments().getString("id");
        // product falls back to "0" when the argument is missing.
        product = getArguments().getString("product", "0");

        coupons = new ArrayList<>();
        pageInfo = new PageInfo();

        couponAdapter = new ChooseCounponAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(couponAdapter);

        // The adapter must be attached before the first load, because the response writes directly
        // into it.
        loadCoupons();
        setupLoadMore();
    }

    @Override
    protected void onDataLoaded() {
        couponAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DiscountCouponBean.ListBean data = (DiscountCouponBean.ListBean) adapter.getData().get(position);
                // Only the arrow child toggles the check flag, and only that row is redrawn.
                if (view.getId() == R.id.iv_discount_down) {
                    if (data.isCheck()) {
                        data.setCheck(false);
                    } else {
                        data.setCheck(true);
                    }
                    couponAdapter.notifyItemChanged(position);
                }
            }
        });

        couponAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DiscountCouponBean.ListBean data = (DiscountCouponBean.ListBean) adapter.getData().get(position);
                // 点击数据不可用
                if (data.getIs_invalid() == 1) {
                    return;
                }

                // Tapping the coupon that is already chosen clears the selection, the amount text
                // and selectedIndex.
                if (data.isChoose()) {
                    data.setChoose(false);
                    moneyView.setText("");
                    selectedIndex = -1;
                } else {
                    selectedIndex = position;
                    // The choose flag is cleared on every kept coupon before the tapped one is
                    // marked, so among the kept coupons only the tapped one stays chosen.
                    for (DiscountCouponBean.ListBean datum : coupons) {
                        datum.setChoose(false);
                    }
                    data.setChoose(true);
                    // Type 1 shows the money prefix followed by the give value; every other type
                    // uses the flower hint string with the give value.
                    if (data.getType() == 1) {
                        moneyView.setText(getString(R.string.discount_coupon_money) + data.getGive());
                    } else {
                        moneyView.setText(getString(R.string.coupon_give_flower_hint, data.getGive()));
                    }
                }
                // A full refresh is needed because the previously chosen row changed as well.
                couponAdapter.notifyDataSetChanged();
            }
        });

        confirmView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                postSelectedCoupon();
            }
        });
    }

    /**
     * Always posts an event of type 108. The coupon data is attached only when selectedIndex
     * points at a coupon; with no selection the event goes out without a coupon and the host
     * activity still closes.
     */
    private void postSelectedCoupon() {
        MsgEvent msg = new MsgEvent();
        msg.setType(108);
        if (selectedIndex >= 0 && coupons.size() > 0) {
            DiscountCouponBean.ListBean bean = coupons.get(selectedIndex);
            CouponInfoBean couponBean = new CouponInfoBean();
            CouponInfoBean.DataBean dataBean = new CouponInfoBean.DataBean();
            dataBean.setId(bean.getId());
            dataBean.setCoupon_id(bean.getCoupon_id());
            dataBean.setCode(bean.getCode());
            dataBean.setType(bean.getType());
            dataBean.setCondition(bean.getCondition());
            dataBean.setGive(bean.getGive());
            couponBean.setData(dataBean);
            msg.setCouponInfoBean(couponBean);
        }
        EventBus.getDefault().post(msg);
        finishHostActivity();
    }

    private void setupLoadMore() {
        couponAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 加载更多
                loadCoupons();
            }
        });

        // Load-more fires on its own as the list reaches its end, but not when the first page does
        // not fill the screen.
        couponAdapter.getLoadMoreModule().setAutoLoadMore(true);
        couponAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    /**
     * Requests the page that pageInfo.page currently holds. The page advances only in
     * handleResponse, so after a failure a retry asks for the same page.
     */
    private void loadCoupons() {
        String token = PreferenceStore.getString2("access_token");
        ((LiveDataRequest) ((LiveDataRequest) HttpClient
                .newRequest(ApiUrls.apiBaseUrl + ApiUrls.couponListPath)
                .params("access_token", token)
                .params("status", "1")
                .params("product", product)
                .params("page", "" + pageInfo.page)
                .params("limit", "10"))
                .params("money", money)
                .params("id", id))
                .requestResult(new ResponseCallback<DiscountCouponBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(DiscountCouponBean bean) {
                        handleResponse(bean);
                    }

                    @Override
                    public void onError(ApiException error) {
                        super.onError(error);
                        // Load-more is re-enabled and marked as failed, which lets the user retry
                        // the same page.
                        couponAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        couponAdapter.getLoadMoreModule().loadMoreFail();
                    }

                    public void handleResponse(DiscountCouponBean discountCouponBean) {
                        couponAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        handleCoupons(discountCouponBean);

                        // On page one, selectedIndex follows the preselection that handleCoupons
                        // made: 0 if the first coupon was chosen, otherwise -1.
                        if (pageInfo.page == 1) {
                            selectedIndex = coupons.size() > 0 && coupons.get(0).isChoose() ? 0 : -1;
                        }
                        // 无数据时展示空布局
                        if (pageInfo.isFirstPage()) {
                            // An empty first page shows the background image and hint and leaves
                            // the adapter's list untouched.
                            if (discountCouponBean.getList().size() == 0) {
                                discountBgHint.setVisibility(View.VISIBLE);
                                discountBgImage.setVisibility(View.VISIBLE);
                            } else {
                                couponAdapter.setList(discountCouponBean.getList());
                                discountBgHint.setVisibility(View.GONE);
                                discountBgImage.setVisibility(View.GONE);
                            }
                        } else {
                            couponAdapter.addData(discountCouponBean.getList());
                        }

                        // A batch of fewer than 10 coupons, the requested limit, ends load-more; a
                        // full batch of 10 allows another request.
                        if (discountCouponBean.getList().size() < 10) {
                            couponAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            couponAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                        // The page advances last, so the page-one checks above still refer to the
                        // page that was just handled.
                        pageInfo.nextPage();
                    }
                });
    }

    /**
     * Runs before the adapter receives the batch, so the choose flags, row types and unusable
     * label are already set when the rows are drawn.
     */
    private void handleCoupons(DiscountCouponBean discountCouponBean) {
        coupons.addAll(discountCouponBean.getList());
        // Preselection runs only on page one. For example, if the first coupon is invalid, nothing
        // is preselected and the amount text is cleared, even if later coupons are usable.
        if (pageInfo.page == 1) {
            if (coupons.size() == 0 || coupons.get(0).getIs_invalid() == 1) {
                moneyView.setText("");
            } else {
                coupons.get(0).setChoose(true);
                if (coupons.get(0).getType() == 1) {
                    moneyView.setText(getString(R.string.discount_coupon_money) + coupons.get(0).getGive());
                } else {
                    moneyView.setText(getString(R.string.coupon_give_flower_hint, coupons.get(0).getGive()));
                }
            }
        }
        for (DiscountCouponBean.ListBean datum : discountCouponBean.getList()) {
            // 1 不可用
            if (datum.getIs_invalid() == 1) {
                // Row type 1 marks an invalid coupon and row type 0 a usable one; these types
                // drive the adapter's row layouts.
                datum.setItemType(1);
            } else {
                datum.setItemType(0);
            }
        }

        // Only the first invalid coupon across all pages gets the unusable label text.
        if (!hasUnusable) {
            for (int i = 0; i < discountCouponBean.getList().size(); i++) {
                if (discountCouponBean.getList().get(i).getIs_invalid() == 1) {
                    discountCouponBean.getList().get(i).setUnusable(getString(R.string.coupon_unusable));
                    hasUnusable = true;
                    break;
                }
            }
        }
    }
}
