/*
 * Recharge screen where a logged-in user buys flowers by choosing a package from a grid, an
 * optional coupon and a pay channel. FeatureFlags.isDebugMode picks the flow for the whole screen.
 * When it is set, packages are fetched with is_google=1, priced through GooglePayHelper and bought
 * with its purchase call. Otherwise packages come from ApiRepository, the server says which of
 * WeChat and Alipay to show, and a confirmed order goes to the WeChat SDK, to an Alipay task on a
 * worker thread, or to ThirdPlatformManager. The selection fields are shared by click listeners,
 * network callbacks, the Alipay Handler and the EventBus handler.
 */
package com.calvevik.date.main.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.meldetro.thirdplatform.pay.AlipayPayTask;
import com.meldetro.thirdplatform.api.ThirdPlatformCallback;
import com.meldetro.thirdplatform.manager.ThirdPlatformManager;
import com.meldetro.thirdplatform.googlepay.billing.GooglePayHelper;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingPurchase;
import com.meldetro.thirdplatform.googlepay.billing.callback.BillingQueryCallback;
import com.meldetro.thirdplatform.share.PayRecordManager;
import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.meldetro.thirdplatform.share.WxPayRequest;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.CustomFlowerDialog;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.pay.PayResult;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.RechargeAdapter;
import com.calvevik.date.main.adapter.RechargeGoogleAdapter;
import com.calvevik.date.main.adapter.banner.RecommendBannerAdapter;
import com.calvevik.date.main.bean.BannerItem;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.bean.CouponInfoBean;
import com.calvevik.date.main.bean.GoogleRechargeBean;
import com.calvevik.date.main.bean.RechargeAlipayBean;
import com.calvevik.date.main.http.user.model.RechargeMenuBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.bean.RechargeWayBean;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.RechargeBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AnalyticsUtils;
import com.google.gson.GsonBuilder;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsumerFragment extends BaseDataFragment {

    private Banner bannerView;
    private TextView coinValueTv;
    private TextView paySelectTv;
    private RelativeLayout wechatPayLayout;
    private RelativeLayout alipayPayLayout;
    private RelativeLayout unionPayLayout;
    private TextView confirmPayTv;
    private TextView agreementTv;
    private RecyclerView rechargeRecycler;
    private RechargeAdapter rechargeAdapter;
    //google recharge
    private RecyclerView googleRechargeRecycler;
    private RechargeGoogleAdapter googleRechargeAdapter;
    private LinearLayout confirmLayout;
    /**
     * Id of the chosen package. -1 means nothing is chosen, which makes confirmPay return at once.
     * -1 is also the id of the custom-amount item. Starts from the "id" argument.
     */
    private int selectedMenuId = -1;
    private LinearLayout couponsLayout;
    private TextView couponsTv;
    private TextView totalMoneyTv;
    private TextView preferentialMoneyTv;
    private CouponInfoBean couponInfo;
    /**
     * Entry-point code from the "recharge_type" argument. It is sent as the order's location and
     * passed to analytics and to the saved WeChat pay record.
     */
    private int rechargeType;
    /**
     * Set from the chosen package when the menu loads, and passed to the pay record and to failure
     * analytics.
     */
    private int selectedCoin;
    /**
     * Price of the selection as a String. It is shown in the total, passed to the coupon chooser
     * and parsed as a float when a type 1 coupon is subtracted.
     */
    private String selectedPrice;
    /**
     * 1 means WeChat, 2 Alipay and 4 union pay, matching the select methods. It is sent as
     * pay_type, and handleOrder uses it to pick the SDK.
     */
    private int payType = 1;
    /**
     * Sent with the order only when non-empty. Along with couponId it is emptied whenever the
     * package or price changes.
     */
    private String couponCode;
    /**
     * Passed back to the coupon chooser. Set only when showCoupon applies a coupon.
     */
    private String couponId;
    private int hasRecharge;
    private WechatApi wechatApi;
    /**
     * True after the id -1 item is picked. submitOrder then sends "price" instead of "menu_id",
     * and refreshAfterPay keeps the custom price instead of reloading the menu.
     */
    private boolean customFlowerMode = false;
    /**
     * Coins credited per unit of custom amount: picking 6 stores a coin value of 60 on the custom
     * item.
     */
    private static int coinPerFlower = 10;
    /**
     * Amount chosen in the custom dialog, as a String. submitOrder refuses to send a custom order
     * while this is empty.
     */
    private String customPrice;

    /**
     * When true, onRechargeMenuLoaded appends an id -1 slot as the last grid item.
     * showCustomFlowerDialog overwrites the last adapter item, so the slot has to stay last.
     */
    private boolean hasCustomFlowerItem = false;
    /**
     * Store product id of the selected Google package. In debug mode the confirm button purchases
     * it.
     */
    private String selectedProductId;
    /**
     * Created only in debug mode, in initData. onDestroy ends its connection when it is non-null.
     */
    private GooglePayHelper billingClient;

    /**
     * Packs the arguments that parseArguments reads back. When couponBean is non-null,
     * onRechargeMenuLoaded ignores menuId and picks the first package the coupon qualifies for.
     */
    public static ConsumerFragment newInstance(int menuId, CouponInfoBean couponBean, int type) {
        Bundle args = new Bundle();
        args.putInt("id", menuId);
        args.putInt("recharge_type", type);
        args.putParcelable("coupon_info", couponBean);
        ConsumerFragment fragment = new ConsumerFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    protected void parseArguments(Bundle args) {
        // Missing keys fall back to -1, meaning no package is preselected, and to recharge type 2.
        selectedMenuId = args.getInt("id", -1);
        couponInfo = args.getParcelable("coupon_info");
        rechargeType = args.getInt("recharge_type", 2);
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return
                LayoutInflater
                        .from(requireActivity())
                        .inflate(R.layout.loading_comm_layout, parent, false);
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return
                LayoutInflater
                        .from(requireActivity())
                        .inflate(R.layout.fragment_consuemer, parent, false);
    }

    @Override
    protected void onContentReady() {
        initTopBar();
        bannerView = (Banner) findView(R.id.consumer_banner);
        coinValueTv = (TextView) findView(R.id.frag_currency_val_tv);
        paySelectTv = (TextView) findView(R.id.pay_select_tv);
        wechatPayLayout = (RelativeLayout) findView(R.id.pay_wechat_tv);
        alipayPayLayout = (RelativeLayout) findView(R.id.pay_alipay_tv);
        unionPayLayout = (RelativeLayout) findView(R.id.pay_union_tv);
        confirmPayTv = (TextView) findView(R.id.frag_consumer_confirm_pay_tv);
        agreementTv = (TextView) findView(R.id.recharge_agreement_tv);
        couponsLayout = (LinearLayout) findView(R.id.coupons_ll);
        couponsTv = (TextView) findView(R.id.coupons_tv);
        totalMoneyTv = (TextView) findView(R.id.total_money_tv);
        preferentialMoneyTv = (TextView) findView(R.id.preferential_money_tv);

        rechargeRecycler = (RecyclerView) findView(R.id.recharge_rv);
        googleRechargeRecycler = (RecyclerView) findView(R.id.recharge_google_rv);
        confirmLayout = (LinearLayout) findView(R.id.confirm_ll);
        rechargeRecycler.setAccessibilityDelegateCompat(null);
        googleRechargeRecycler.setAccessibilityDelegateCompat(null);

        // Debug mode shows only the Google grid and hides the WeChat and Alipay rows and their
        // label. The confirm button's listener then starts a Google purchase instead of an order.
        if (FeatureFlags.isDebugMode) {
            rechargeRecycler.setVisibility(View.GONE);
            googleRechargeRecycler.setVisibility(View.VISIBLE);
            alipayPayLayout.setVisibility(View.GONE);
            wechatPayLayout.setVisibility(View.GONE);
            paySelectTv.setVisibility(View.GONE);
        }
    }

    private void initTopBar() {
        setTopBarTitle(getString(R.string.me_flower));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarRightText(getString(R.string.records_consume));
        setTopBarRightTextColor(AppUtils.getColorRes(requireContext(), R.color.color_33));
        setTopBarBottomLineVisible(true);
    }

    @Override
    protected void initData() {
        EventBus.getDefault()
                .register(this);
        // Outside debug mode the WeChat API is created and registered once here, for confirmPay
        // and payByWechat. In debug mode the billing connection is started and earlier product ids
        // are cleared, so setupGoogleProducts sets a fresh list.
        if (!FeatureFlags.isDebugMode) {
            wechatApi = WechatApiFactory.create(requireActivity(), "YOUR_WECHAT_APP_ID", true);
            wechatApi.registerApp("YOUR_WECHAT_APP_ID");
        } else {
            billingClient = GooglePayHelper.getInstance(requireActivity());
            billingClient.startConnection();
            GooglePayHelper.clearProducts();
        }
        showLoading2();
        initRecyclerView();
        // Uses the session token when a user is cached, and otherwise the stored access_token
        // preference.
        loadBannerData(UserSession.getInstance().getUser() == null ? PreferenceStore.getString2("access_token") : UserSession.getInstance().getAccessToken());
    }

    @Override
    protected void onFirstLoad() {

        // A user who is not logged in gets a toast and the host activity closes, so no list is
        // loaded. refreshAfterPay also calls this method to reload after a payment.
        if (UserSession.getInstance().isLoggedIn()) {
            if (FeatureFlags.isDebugMode) {

                loadGoogleRechargeList();
            } else {
                loadRechargeMenu();
                loadPayWays();
            }
        } else {
            ToastUtils.show(getString(R.string.no_login));
            finishHostActivity();
        }
    }

    /**
     * Asks the server which pay channels to offer. An error shows the message and closes the
     * screen.
     */
    private void loadPayWays() {
        String accessToken = UserSession.getInstance().getAccessToken();
        getDisposables().add(((LiveDataRequest) HttpClient
                .request(ApiUrls.apiBaseUrl + ApiUrls.rechargePlatformPath)
                .param("access_token", accessToken))
                .requestResult(new HttpCallback2<RechargeWayBean>() {
                    @Override
                    public void onSuccess(RechargeWayBean data) {
                        applyPayWays((RechargeWayBean) data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show((Object) e.getMessage());
                        finishHostActivity();
                    }

                    public void applyPayWays(RechargeWayBean bean) {
                        // The confirm row is shown only when at least one channel is listed. Names
                        // other than "wechat" and "ali" are ignored, and the union pay row is
                        // never made visible here.
                        if (bean.getShow().size() > 0) {
                            confirmLayout.setVisibility(View.VISIBLE);

                            for (int i = 0; i < bean.getShow().size(); i++) {
                                if (TextUtils.equals(bean.getShow().get(i), "wechat")) {
                                    wechatPayLayout.setVisibility(View.VISIBLE);
                                }
                                if (TextUtils.equals(bean.getShow().get(i), "ali")) {
                                    alipayPayLayout.setVisibility(View.VISIBLE);
                                }
                                // A default other than "wechat" or "ali" marks no row and leaves
                                // payType at its initial 1.
                                if (TextUtils.equals(bean.getDefault_platform(), "wechat")) {
                                    selectWechat();
                                } else if (TextUtils.equals(bean.getDefault_platform(), "ali")) {
                                    selectAlipay();
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Fetches the Google-priced package list and also starts watching user info for the balance.
     * An error shows the message and closes the screen.
     */
    private void loadGoogleRechargeList() {
        String accessToken = UserSession.getInstance().getAccessToken();
        observeUserInfo();

        ((LiveDataRequest) HttpClient
                .request(ApiUrls.apiBaseUrl + ApiUrls.rechargeMenuPath)
                .param("access_token", accessToken)
                .param("client_type", "1")
                .param("is_google", "1"))
                .requestResult(new HttpCallback2<GoogleRechargeBean>() {
                    @Override
                    public void onSuccess(GoogleRechargeBean data) {
                        handleGoogleList((GoogleRechargeBean) data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show((Object) e.getMessage());
                        finishHostActivity();
                    }

                    public void handleGoogleList(GoogleRechargeBean bean) {
                        // An empty list skips the store query. Content is shown right after the
                        // query starts, so prices and selection fill in when the billing callback
                        // returns.
                        if (bean.getList().size() > 0) {
                            setupGoogleProducts(bean);
                        }
                        showContent();
                    }
                });

    }

    /**
     * The server's ios_product_id of each item is used as the store product id. Every id is
     * registered as "inapp-consumable" before building query params, so setProductIds must come
     * before buildQueryParams and queryProductDetails.
     */
    private void setupGoogleProducts(GoogleRechargeBean bean) {
        String[] selltypeArray = new String[bean.getList().size()];
        for (int i = 0; i < bean.getList().size(); i++) {
            selltypeArray[i] = bean.getList().get(i).getIos_product_id();
        }
        GooglePayHelper.setProductIds("inapp-consumable", selltypeArray);
        GooglePayHelper.buildQueryParams();
        billingClient.queryProductDetails((billingResult, list) -> {
            Logger.debug(list.size() + "查询商品结果：" + "======" + billingResult.success + "***" + billingResult.debugMessage + "***" + billingResult.responseCode);


            // Only a successful query on a live view updates the grid. A failure leaves the
            // adapter empty and nothing selected, so the confirm button does nothing.
            if (billingResult.success) {
                if (!viewDestroyed) {
                    // Copies the store's price onto each server item whose product id matches a
                    // returned consumable or non-consumable product. Items with no match keep the
                    // price the server sent.
                    for (int i = 0; i < bean.getList().size(); i++) {
                        for (int j = 0; j < list.size(); j++) {
                            if ((TextUtils.equals(list.get(j).getProductType(), "inapp-consumable")
                                    || TextUtils.equals(list.get(j).getProductType(), "inapp-non-consumable"))

                                    && TextUtils.equals(bean.getList().get(i).getIos_product_id(), list.get(j).getProductId())) {
                                Logger.debug(list.get(j).getPrice());
                                bean.getList().get(i).setPrice(list.get(j).getPrice());
                            }
                        }
                    }

                    // Safe to index 0 because handleGoogleList only calls this for a non-empty
                    // list. The first package starts selected.
                    bean.getList().get(0).setSelect(true);
                    selectedMenuId = bean.getList().get(0).getId();
                    selectedProductId = bean.getList().get(0).getIos_product_id();
                    googleRechargeAdapter.setChargeType(bean.getHas_recharge());
                    googleRechargeAdapter.setList(bean.getList());
                    googleRechargeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadRechargeMenu() {
        String accessToken = UserSession.getInstance().getAccessToken();
        observeUserInfo();
        // The menu LiveData is observed with this fragment as owner, and each emitted value goes
        // to onRechargeMenuLoaded.
        ApiRepository
                .getInstance()
                .fetchRechargeMenu(accessToken, String.valueOf(1))
                .observe(this, this::onRechargeMenuLoaded);
    }

    /**
     * Builds the grid items and decides which package starts selected. Null data shows a load
     * failure and closes the screen. An empty list only shows content.
     */
    private void onRechargeMenuLoaded(RechargeMenuBean data) {
        if (data != null) {
            hasRecharge = data.getHas_recharge();
            rechargeAdapter.setChargeType(hasRecharge);
            List<RechargeMenuBean.RechargeItem> rechargeDataList = data.getList();
            if (rechargeDataList != null && rechargeDataList.size() > 0) {
                List<RechargeBean> chargeDataList = new ArrayList<>(rechargeDataList.size());
                List<Integer> validPosition = new ArrayList<>();
                for (int i = 0, count = rechargeDataList.size(); i < count; i++) {
                    RechargeBean chargeData = new RechargeBean();
                    if (couponInfo != null) {
                        // With a coupon, the menu-id preselection is skipped, and each index whose
                        // price is at least the coupon's condition is recorded. For example,
                        // condition 30 and prices 6, 30, 68 record indexes 1 and 2.
                        if (couponInfo.getData().getCondition() <= rechargeDataList.get(i).getPrice()) {
                            validPosition.add(i);
                        }
                    } else {
                        if (selectedMenuId != -1) {
                            if (selectedMenuId == rechargeDataList.get(i).getId()) {
                                chargeData.selected = true;
                                rechargeAdapter.setSelectedPosition(i);
                                selectedPrice = String.valueOf(rechargeDataList.get(i).getPrice());
                                selectedCoin = rechargeDataList.get(i).getCoin();
                            }
                        }
                    }
                    chargeData.mRechargeItem = rechargeDataList.get(i);
                    chargeDataList.add(chargeData);
                }
                // The first qualifying package is selected and the coupon is shown. If none
                // qualifies, the first package is selected and the coupon is not applied.
                if (couponInfo != null) {
                    if (validPosition.size() > 0) {
                        int firstIdx = validPosition.get(0);
                        chargeDataList.get(firstIdx).selected = true;
                        selectedMenuId = chargeDataList.get(firstIdx).mRechargeItem.getId();
                        rechargeAdapter.setSelectedPosition(firstIdx);
                        selectedPrice = String.valueOf(chargeDataList.get(firstIdx).mRechargeItem.getPrice());
                        selectedCoin = chargeDataList.get(firstIdx).mRechargeItem.getCoin();
                        showCoupon(couponInfo, false);
                    } else {
                        if (chargeDataList.size() > 0) {
                            selectedMenuId = chargeDataList.get(0).mRechargeItem.getId();
                            chargeDataList.get(0).selected = true;
                            selectedPrice = String.valueOf(chargeDataList.get(0).mRechargeItem.getPrice());
                            selectedCoin = chargeDataList.get(0).mRechargeItem.getCoin();
                        }
                    }
                    // The coupon is used once. A later reload, such as onFirstLoad after a
                    // payment, picks by selectedMenuId instead.
                    couponInfo = null;
                } else {
                    // With no coupon and no preselected id, the third package is chosen when there
                    // are at least three, else the first: five packages give index 2, two give
                    // index 0. A preselected id matching no item marks nothing and keeps the
                    // earlier selectedPrice.
                    if (selectedMenuId == -1) {
                        int index = chargeDataList.size() >= 3 ? 2 : 0;
                        selectedMenuId = chargeDataList.get(index).mRechargeItem.getId();
                        rechargeAdapter.setSelectedPosition(index);
                        chargeDataList.get(index).selected = true;
                        selectedPrice = String.valueOf(chargeDataList.get(index).mRechargeItem.getPrice());
                        selectedCoin = chargeDataList.get(index).mRechargeItem.getCoin();
                    }
                }
                // Shows the cached balance now. The observer added by observeUserInfo rewrites it
                // when fresh user info arrives.
                refreshCoin();

                if (hasCustomFlowerItem) {
                    RechargeBean chargeData = new RechargeBean();
                    chargeData.mRechargeItem = new RechargeMenuBean.RechargeItem();
                    chargeData.mRechargeItem.setId(-1);
                    chargeData.mRechargeItem.setCustomFlower(requireContext().getString(R.string.custom_flower));
                    chargeData.mRechargeItem.setCustomPrice(requireContext().getString(R.string.custom_flower_money));
                    chargeDataList.add(chargeData);
                }
                rechargeAdapter.setItems(chargeDataList);
                // Coupon fields are emptied whenever this load applied no coupon, whether none was
                // given or none qualified.
                if (validPosition.size() <= 0) {
                    clearCouponSelection(selectedPrice);
                }
            }
            showContent();
        } else {
            ToastUtils.show(getString(R.string.load_fail));
            finishHostActivity();
        }
    }

    private void observeUserInfo() {
        // Each call adds another observer, bound to this fragment's lifecycle, that rewrites the
        // balance on every user-info event. It then asks UserSession to refresh the user info.
        UserSession
                .getInstance()
                .getUserInfoLive()
                .observe(this, new Observer<Event<UserInfo>>() {
                    @Override
                    public void onChanged(Event<UserInfo> event) {
                        refreshCoin();
                    }
                });

        UserSession
                .getInstance()
                .refreshUserInfo(false, true);
    }

    private void refreshCoin() {
        // Leaves the balance text unchanged while no user is cached.
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            coinValueTv.setText(String.valueOf(user.getCoin()));
        }
    }

    private void initRecyclerView() {
        // One three-column vertical grid manager is attached to whichever grid the mode uses. Only
        // that mode's adapter is created, so the other adapter field stays null.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        if (FeatureFlags.isDebugMode) {
            googleRechargeRecycler.setLayoutManager(layoutManager);
            googleRechargeRecycler.setItemAnimator(null);
            googleRechargeAdapter = new RechargeGoogleAdapter(requireActivity());
            googleRechargeRecycler.setAdapter(googleRechargeAdapter);
        } else {
            rechargeRecycler.setLayoutManager(layoutManager);
            rechargeRecycler.setItemAnimator(null);
            rechargeAdapter = new RechargeAdapter(rechargeRecycler, 0);
            rechargeRecycler.setAdapter(rechargeAdapter);
        }
    }

    @Override
    protected void onTopBarRightTextClick() {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent133);
        CommActivity.startConsumerRecords(requireActivity());
    }

    @Override
    protected void onDataLoaded() {

        alipayPayLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                selectAlipay();
            }
        });

        wechatPayLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                selectWechat();
            }
        });
        unionPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectUnionPay();
            }
        });
        confirmPayTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // In debug mode the confirm button starts a store purchase only when a product id
                // has been selected. confirmPay is used only outside debug mode.
                if (FeatureFlags.isDebugMode) {
                    Logger.debug("调起支付");
                    if (!TextUtils.isEmpty(selectedProductId)) {

                        billingClient.purchase(selectedProductId, new BillingQueryCallback<List<BillingPurchase>>() {
                        });
                    }
                } else {
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent132);
                    confirmPay();
                }

            }
        });
        agreementTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openRechargeWebPage();

            }
        });
        couponsLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openCouponPage();
            }
        });

        if (FeatureFlags.isDebugMode) {
            // Taps on the package already selected are ignored. Otherwise the select flags are
            // rewritten so only the tapped item is selected, and its id and product id are stored
            // for the purchase.
            googleRechargeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    GoogleRechargeBean.ListBean item =
                            (GoogleRechargeBean.ListBean) adapter.getData().get(position);
                    if (item.getId() != selectedMenuId) {
                        List<GoogleRechargeBean.ListBean> list = adapter.getData();
                        for (int i = 0; i < list.size(); i++) {
                            if (i == position) {
                                list.get(i).setSelect(true);
                                selectedMenuId = item.getId();
                                selectedProductId = item.getIos_product_id();
                            } else {
                                list.get(i).setSelect(false);
                            }
                        }
                        googleRechargeAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            rechargeAdapter.setOnSelectListener(new RechargeAdapter.OnRechargeSelectListener() {
                @Override
                public void onSelected(int menuId, String value) {
                    Logger.info("setOnItemOnClickListener id ==" + menuId);

                    // A real package stores its id and price, leaves custom mode and drops any
                    // coupon. The id -1 slot switches to custom mode and opens the amount dialog
                    // instead.
                    if (menuId != -1) {
                        selectedMenuId = menuId;
                        selectedPrice = value;
                        customFlowerMode = false;
                        clearCouponSelection(selectedPrice);
                    } else {
                        customFlowerMode = true;
                        showCustomFlowerDialog();
                    }
                }
            });
        }

    }

    private void openRechargeWebPage() {
        WebViewActivity.startWebView(requireActivity(), "https://static.example/recharge.html");
    }

    private void selectAlipay() {
        selectPayType(2);
        payType = 2;
    }

    private void selectWechat() {
        selectPayType(1);
        payType = 1;
    }
    /**
     * selectPayType does not set payType for 4, so this assignment is what sends handleOrder down
     * the union pay branch.
     */
    private void selectUnionPay() {
        selectPayType(4);
        payType = 4;
    }

    /**
     * Does nothing until a package is selected. WeChat and Alipay first check that the app can be
     * found and show a toast if not. Every other pay type submits directly.
     */
    private void confirmPay() {
        if (selectedMenuId == -1) {
            return;
        }
        if (!FeatureFlags.isDebugMode) {
            if (payType == 1) {//微信支付
                if (wechatApi.isWechatInstalled()) {
                    submitOrder();
                } else {
                    ToastUtils.show((Object) getText(R.string.pls_install_wechat).toString());
                }
            } else if (payType == 2) {//支付宝支付
                if (isAlipayInstalled(requireActivity())) {
                    submitOrder();
                } else {
                    ToastUtils.show((Object) getText(R.string.pls_install_alipay).toString());
                }
            } else {
                submitOrder();
            }
        }
    }

    private void openCouponPage() {
        // The coupon chooser gets the current price, "1" and the applied couponId, so it stays
        // closed until a price is known. onMsgEvent type 108 is where a coupon bean is applied.
        if (TextUtils.isEmpty(selectedPrice)) {
            return;
        }
        CommActivity.startChooseCoupon(requireContext(), selectedPrice, "1", couponId);
    }

    /**
     * Clears all three rows and then marks one. Any value other than 1 or 2 marks the union pay
     * row. The agreement text is the same for every channel.
     */
    private void selectPayType(int payWay) {
        wechatPayLayout.setSelected(false);
        alipayPayLayout.setSelected(false);
        unionPayLayout.setSelected(false);

        if (payWay == 1) {
            payType = 1;
            wechatPayLayout.setSelected(true);
        } else if (payWay == 2) {
            payType = 2;
            alipayPayLayout.setSelected(true);
        }else{
            unionPayLayout.setSelected(true);
        }

        agreementTv.setText(getString(R.string.recharge_agreement, getString(R.string.play_ta)));
    }

    /**
     * Builds and sends the order. The token comes from the stored preference, not from
     * UserSession. A loading dialog comes from the provider, and errors go to the ResponseCallback
     * base handling.
     */
    private void submitOrder() {
        String accessToken = PreferenceStore.getString2("access_token");
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireActivity());
            }
        };
        HttpParams params = new HttpParams();

        // Custom mode sends the chosen amount as "price" and needs a non-empty customPrice,
        // otherwise it shows a toast and sends nothing. Normal mode sends the package as
        // "menu_id".
        if (customFlowerMode) {
            if (TextUtils.isEmpty(customPrice)) {
                ToastUtils.show(requireContext().getString(R.string.custom_flower_input));
                return;
            }
            params.put("price", customPrice);
        } else {
            params.put("menu_id", "" + selectedMenuId);
        }

        if (!TextUtils.isEmpty(couponCode)) {
            params.put("coupon_code", couponCode);
        }

        ((LiveDataRequest) HttpClient
                .request(ApiUrls.apiBaseUrl + ApiUrls.rechargePath)
                .param("access_token", accessToken)
                .param("pay_type", payType + "")
                .param("order_src", "1")
                .param("location", AnalyticsTracker.rechargeEntranceName(rechargeType))
                .params(params))
                .requestResult(new ResponseCallback<RechargeAlipayBean>(provider, true, false) {
                    @Override
                    public void onSuccess(RechargeAlipayBean data) {
                        handleOrder((RechargeAlipayBean) data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleOrder(RechargeAlipayBean bean) {
                        // Tracks the click with the new order id when a user is cached. It then
                        // dispatches on payType as it is when the response arrives, not when the
                        // order was sent.
                        UserInfo u = UserSession.getInstance().getUser();
                        if (u != null) {
                            AnalyticsTracker.trackRechargeClick(u.isFirstRecharge(), rechargeType, String.valueOf(bean.getOrder_id()));
                        }
                        if (payType == 1) {
                            payByWechat(bean);
                        } else if (payType == 2) {
                            payByAlipay(bean);
                        }else if (payType == 4) {
                        String jsonInfo= new GsonBuilder().disableHtmlEscaping().create().toJson(bean.getInfo());
                            Logger.debug(jsonInfo);
                        payByUnionPay(jsonInfo);
                        }
                    }
                });


    }

    /**
     * Empties couponCode and couponId, the same effect as clearCoupon. It is called wherever the
     * price changes so a coupon chosen for another price is not sent.
     */
    private void clearCouponSelection(String value) {
        couponCode = "";
        couponId = "";
    }

    /**
     * Resets the coupon fields and then applies data, if any. A null bean shows the plain total,
     * and shows the no-coupon text only when selectState is true, as on the coupon-chooser event.
     */
    private void showCoupon(CouponInfoBean data, boolean selectState) {
        clearCoupon();
        if (data == null) {
            if (selectState) {
                couponsTv.setText(getString(R.string.no_coupon));
            }
            totalMoneyTv.setText(getString(R.string.total_money, selectedPrice));
            return;
        }
        if (data.getData() != null) {
            couponCode = data.getData().getCode();
            couponsTv.setTextColor(getResources().getColor(R.color.color_fb446f));
            couponsTv.setText(getString(data.getData().getType() == 1 ? R.string.coupon_reduce_hint : R.string.coupon_add_flower_hint, data.getData().getGive()));
            preferentialMoneyTv.setText(getString(data.getData().getType() == 1 ? R.string.coupon_has_reduce_hint : R.string.coupon_give_flower_hint, data.getData().getGive()));
            // A type 1 coupon subtracts its give value from the price: price "30" with give 5
            // gives 30.0 − 5.0 = 25.0. Any other type leaves the total at selectedPrice.
            totalMoneyTv.setText(getString(R.string.total_money, data.getData().getType() == 1 ? Float.valueOf(selectedPrice) - Float.valueOf(data.getData().getGive()) : selectedPrice));
            couponId = String.valueOf(data.getData().getId());
        } else {
            totalMoneyTv.setText(getString(R.string.total_money, selectedPrice));
        }
    }


    private void clearCoupon() {
        couponCode = "";
        couponId = "";
    }

    private void payByWechat(RechargeAlipayBean bean) {
        // Saves the order id, price, coin and recharge type in PayRecordManager before launching.
        // It then copies the server's signed fields into a WxPayRequest for the WeChat SDK.
        Logger.debug(bean.getAppid());
        PayRecordManager.getInstance()
                .saveOrder(String.valueOf(bean.getOrder_id()), selectedPrice, String.valueOf(selectedCoin), rechargeType);
        //支付
        WxPayRequest wxPayRequest = new WxPayRequest();
        wxPayRequest.appId = bean.getAppid();
        wxPayRequest.partnerId = bean.getPartnerid();
        wxPayRequest.prepayId = bean.getPrepayid();
        wxPayRequest.nonceStr = bean.getNoncestr();
        wxPayRequest.timeStamp = bean.getTimestamp();
        wxPayRequest.packageValue = bean.getPackageValue();
        wxPayRequest.sign = bean.getSign();
        wechatApi.pay(wxPayRequest);
    }

    /**
     * The message code the Alipay worker posts and handleMessage switches on.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    @SuppressWarnings("deprecation")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!viewDestroyed) {
                if (isDetached()) {
                    return;
                }
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        Map<String, String> result = (Map<String, String>) msg.obj;
                        PayResult payResult = new PayResult(result);

                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        Logger.debug(resultInfo + "***" + resultStatus);
                        // Status "9000" shows success and refreshes. Any other status is recorded
                        // as a failed recharge with the order_id that payByAlipay put into the
                        // map. "6001" only skips the failure toast.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtils.show((Object) getText(R.string.pay_success).toString());
                            refreshAfterPay();
                        } else {
                            if (!TextUtils.equals(resultStatus, "6001")) {
                                ToastUtils.show((Object) (getText(R.string.pay_failure).toString() + resultStatus));
                            }
                            UserInfo user = UserSession.getInstance().getUser();
                            if (user != null) {
                                AnalyticsTracker.trackRechargeResult(user.getId(), user.getName(), user.getSex(), rechargeType, String.valueOf(selectedPrice), String.valueOf(selectedCoin), result.get("order_id"), false, "alipayResult code=" + resultStatus, "支付宝");
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    private void payByAlipay(RechargeAlipayBean bean) {
        // Runs AlipayPayTask.pay on the shared work executor and posts the result map to the
        // handler, so the toast and refresh happen on the handler's thread. A fragment already
        // detached or without a view skips the payment.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isDetached() && !viewDestroyed) {
                    final String orderInfo = bean.getQuery();   // 订单信息
                    Logger.debug(orderInfo);
                    Map<String, String> result = AlipayPayTask.getInstance().pay(requireActivity(), orderInfo);
                    Logger.debug(result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    // The order id is added to the SDK's result map so the failure analytics in
                    // handleMessage can report it.
                    result.put("order_id", String.valueOf(bean.getOrder_id()));
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        };
        TaskExecutor
                .getInstance()
                .getWorkExecutor()
                .execute(payRunnable);
    }


    private void payByUnionPay(String orderInfo) {
        // Launched only outside debug mode. The order JSON is passed as built in handleOrder.
        if(!FeatureFlags.isDebugMode){

            ThirdPlatformManager.getInstance().launchPay(requireActivity(),orderInfo);
        }
    }

    public boolean isAlipayInstalled(Context context) {
        // Counts Alipay as present when some installed activity resolves a VIEW intent for the
        // alipays scheme.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }


    private void showCustomFlowerDialog() {
        // Before showing the dialog, an existing custom amount becomes the selected price, and any
        // coupon is dropped either way.
        if (!TextUtils.isEmpty(customPrice)) {
            selectedPrice = customPrice;
            clearCouponSelection(selectedPrice);
        } else {
            clearCoupon();
        }
        CustomFlowerDialog flowerDialog = new CustomFlowerDialog();
        flowerDialog.setCancelListener(new CustomFlowerDialog.FlowerAmountListener() {
            @Override
            public void onAmountSelected(int selectedAmount) {
                // Picking 6 makes customPrice "6" and builds an id -1 item with price 6 and coin
                // 60. That item replaces the last adapter item, the custom slot appended in
                // onRechargeMenuLoaded.
                customPrice = "" + selectedAmount;
                RechargeBean bean = new RechargeBean();
                bean.selected = true;
                bean.mRechargeItem = new RechargeMenuBean.RechargeItem();
                bean.mRechargeItem.setId(-1);
                bean.mRechargeItem.setCoin(coinPerFlower * selectedAmount);
                bean.mRechargeItem.setPrice(selectedAmount);
                rechargeAdapter.updateItem(rechargeAdapter.getItemCount() - 1, bean);
                selectedPrice = customPrice;
                clearCouponSelection(selectedPrice);
                flowerDialog.dismiss();
            }
        });
        flowerDialog.show(requireActivity().getSupportFragmentManager(), "CustomFlowerDialog");
    }

    private void refreshAfterPay() {
        // Runs after an Alipay success or on MsgEvent type 23. A package purchase reloads the
        // menu, pay ways and balance through onFirstLoad. A custom purchase keeps its amount,
        // drops the coupon and refreshes only the balance.
        if (!customFlowerMode) {
            onFirstLoad();
        } else {
            if (!TextUtils.isEmpty(customPrice)) {
                selectedPrice = customPrice;
                clearCouponSelection(selectedPrice);
            } else {
                clearCoupon();
            }
            observeUserInfo();
        }
    }

    private void loadBannerData(String token) {
        // Requests the banner list with "page" set to 5.
        int page = 5;

        LiveData<LiveDataRespData<BlindDateBannerBean>> liveData = ((LiveDataRequest) (HttpClient.request(ApiUrls.apiUrl(ApiUrls.bannerListPath))
                .param("page", String.valueOf(page))
                .param("access_token", token)))
                .requestLiveData(BlindDateBannerBean.class, true);
        // A null LiveData from requestLiveData means no banner work is done.
        if (liveData != null) {
            liveData.observe(this, new Observer<LiveDataRespData<BlindDateBannerBean>>() {
                @Override
                public void onChanged(LiveDataRespData<BlindDateBannerBean> blindDateBannerBeanLiveDataRespData) {
                    handleBannerData(blindDateBannerBeanLiveDataRespData);
                }

                public void handleBannerData(LiveDataRespData<BlindDateBannerBean> data) {
                    // A failed response leaves the banner as it was. A null bean or an empty list
                    // hides it.
                    if (data.success) {
                        BlindDateBannerBean bean = data.mData;
                        if (bean != null) {
                            List<BlindDateBannerBean.ListBean> list = bean.getList();
                            if (list != null && list.size() > 0) {
                                BannerItem item = new BannerItem();
                                item.bannerList = list;
                                boolean refreshBanner = true;
                                bannerView.setIndicator(new CircleIndicator(requireContext()))
                                        .setIndicatorGravity(IndicatorConfig.Direction.CENTER)
                                        .setBannerRound2(getResources().getDimensionPixelSize(R.dimen.sw_dp_4))
                                        .setScrollTime(500);
                                RecommendBannerAdapter adapter = (RecommendBannerAdapter) bannerView.getAdapter();
                                // On the first data the banner is made visible and the adapter and
                                // click listener are created. Clicks open the tapped item's link
                                // through ActivityNavigator.
                                if (adapter == null) {
                                    refreshBanner = false;
                                    bannerView.setVisibility(View.VISIBLE);
                                    adapter = new RecommendBannerAdapter(item.bannerList);
                                    bannerView.setAdapter(adapter);
                                    bannerView.setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(Object data, int position) {
                                            BlindDateBannerBean.ListBean bannerData = (BlindDateBannerBean.ListBean) data;
                                            ActivityNavigator.openBannerLink(requireContext(), bannerData);
                                        }
                                    });
                                }
                                adapter.setDatas(item.bannerList);
                                // Only later updates need notifyDataSetChanged, because the
                                // adapter created above was attached just before its data was set.
                                if (refreshBanner) {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                bannerView.setVisibility(View.GONE);
                            }
                        } else {
                            bannerView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        int type = msgEvent.getType();
        if (type == 23) {
            refreshAfterPay();
        } else if (type == 108) {
            CouponInfoBean couponInfoBean = msgEvent.getCouponInfoBean();
            showCoupon(couponInfoBean, true);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops any queued Alipay result before the view goes away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
                .unregister(this);
        // billingClient exists only in debug mode, so only then is a billing connection ended.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onResume() {
        // Outside debug mode a new ThirdPlatformManager callback is registered on every resume.
        super.onResume();
        if (!FeatureFlags.isDebugMode) {
            ThirdPlatformManager
                    .getInstance()
                    .registerCallback(new ThirdPlatformCallback() {
                    });
        }
    }


}
