/*
 * Shows a dialog for buying or renewing VIP: a looping image banner, a three-column grid of price
 * options from VipViewModel, and a choice of pay method. initView sets up the views and, in Google
 * Play builds, turns the WeChat button into a Google Pay button and opens the billing connection,
 * while initData wires the clicks and onResume starts observing orders once. On submit, WeChat and
 * Alipay go through requestRecharge, which creates a server order and hands its fields to the
 * chosen payment SDK; Google Play buys the selected product by its google_id. Success, from
 * Alipay's result or an EventBus message, runs onPaySuccess, which updates the local VIP state,
 * opens OpenVipDialogFragment and closes this dialog.
 */
package com.calvevik.date.main.me.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.meldetro.thirdplatform.share.PayRecordManager;
import com.meldetro.thirdplatform.share.WxPayRequest;
import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.meldetro.thirdplatform.pay.AlipayPayTask;
import com.meldetro.thirdplatform.googlepay.billing.GooglePayHelper;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingResult;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingProduct;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingPurchase;
import com.meldetro.thirdplatform.googlepay.billing.callback.BillingQueryCallback;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.pay.PayResult;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.bean.RechargeAlipayBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.http.user.model.VIPInfo;
import com.calvevik.date.main.me.adapter.PaymentOrderAdapter;
import com.calvevik.date.main.me.bean.OrderListBean;
import com.calvevik.date.main.me.viewmodel.VipViewModel;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.RectangleIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description：充值 VIP dialog
 */
public class DTaVipRechargeDialogFragment extends BaseDialogFragment {

    /**
     * Auto-looping banner of drawable resource ids; started in onResume, stopped in onStop and
     * destroyed in onDestroyView.
     */
    private Banner<Integer, BannerImageAdapter> bannerView;

    private TextView alipayTextView;
    private TextView wechatTextView;

    /**
     * Its text switches to the renew label in setupKeyListener when the session user is already
     * VIP.
     */
    protected TextView submitButton;

    /**
     * Non-null only while a server order request is pending; hideLoading clears it, so a second
     * hideLoading call does nothing.
     */
    private LoadingDialogFragment loadingDialog;
    private PaymentOrderAdapter orderAdapter;
    private RecyclerView orderRecyclerView;

    /**
     * Guards observeOrders because onResume runs on every return to the dialog, and each
     * observeOrders call would attach one more observer to the order LiveData.
     */
    private boolean observing;

    /**
     * Selected channel as onSubmitClick dispatches it: 1 WeChat, 2 Alipay, 3 Google Play; it
     * starts at 1 and is set to 3 in initView for Google Play builds.
     */
    protected int payType = 1;

    private VipViewModel viewModel;
    /**
     * Created lazily by initWechatApi and released and cleared in onDestroyView.
     */
    private WechatApi wechatPayApi;
    /**
     * Subscription for the running Alipay call; it is disposed before a new payment starts and
     * when the view is destroyed, so a stale result handler does not run.
     */
    private Disposable payDisposable;

    private void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * Only assigned in Google Play builds and null otherwise, which is why onDestroy checks it
     * before ending the connection.
     */
    private GooglePayHelper googlePayHelper;

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_vip_recharge_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the dialog receives MsgEvent posts for
        // its whole lifetime, including while another app handles the payment.
        EventBus.getDefault().register(this);

    }

    @Override
    protected boolean onBackPressed() {
        // Returning true after dismissing marks the back press as handled.
        dismiss();
        return true;
    }

    @Override
    protected void initView(View view) {
        // The price content is inflated into this container before the banner and order list
        // fields are read, since addContentLayout is what assigns them.
        ConstraintLayout dialog_content_cl = findView(view, R.id.dialog_content_cl);
        addContentLayout(view, dialog_content_cl);
        // Close
        ImageView imageView = findView(view, R.id.dialog_vip_recharge_close_iv);
        imageView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        wechatTextView = findView(view, R.id.dialog_vip_recharge_payment_wechat_tv);
        alipayTextView = findView(view, R.id.dialog_vip_recharge_payment_alipay_tv);
        submitButton = findView(view, R.id.dialog_vip_recharge_submit_tv);
        // In Google Play builds the Alipay option is hidden and the WeChat view is reused as the
        // Google Pay button, which is why payType 3 selects that view in updatePayTypeUi; the
        // billing connection opened here is closed in onDestroy, and clearProducts runs before
        // queryProducts sets new ids.
        if (FeatureFlags.isGooglePlay) {
            alipayTextView.setVisibility(View.GONE);
            setPayType(3);
            wechatTextView.setText(R.string.g_pay);
            wechatTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_pay_gpay, 0, 0, 0);
            googlePayHelper = GooglePayHelper.getInstance(requireActivity());
            googlePayHelper.startConnection();
            GooglePayHelper.clearProducts();

        }
    }

    /**
     * Inflates the price layout with attachToRoot true, so its views become children of
     * parentLayout and can be found by id from parentView.
     */
    protected void addContentLayout(View parentView, ConstraintLayout parentLayout) {
        LayoutInflater.from(requireContext()).inflate(R.layout.layout_dialog_recharge_vip_content, parentLayout, true);
        bannerView = findView(parentView, R.id.dialog_vip_recharge_banner);
        orderRecyclerView = findView(parentView, R.id.dialog_vip_recharge_order_rv);
    }

    @Override
    protected void initData() {
        // Scoped to this dialog fragment; observeOrders and requestRecharge both read this field.
        viewModel = ViewModelProviders.of(this).get(VipViewModel.class);
        // Shows the starting selection, which is the WeChat view, or the same view acting as
        // Google Pay in Google Play builds.
        updatePayTypeUi();
        setupKeyListener();

        wechatTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The same view stands for Google Pay in Google Play builds, so a tap picks 3
                // there and 1 otherwise.
                setPayType(FeatureFlags.isGooglePlay ? 3 : 1);
                updatePayTypeUi();
            }
        });

        alipayTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                setPayType(2);
                updatePayTypeUi();
            }
        });

        submitButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                onSubmitClick();
            }
        });
    }

    /**
     * Sets the submit label for existing VIPs, builds the order grid and fills the banner with
     * three fixed drawables; the orderAdapter created here must exist before observeOrders
     * delivers any orders.
     */
    protected void setupKeyListener() {
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            // Only a user whose VIP info exists and reports VIP gets the renew label; otherwise
            // the layout's text stays.
            if (user.mVIPInfo != null && user.mVIPInfo.isVIP()) {
                submitButton.setText(getString(R.string.renew_vip));
            }
        }
        initOrderList();
        bannerView.isAutoLoop(true);
        RectangleIndicator rectangleIndicator = new RectangleIndicator(requireContext());
        int radius = getResources().getDimensionPixelSize(R.dimen.sw_dp_7);
        bannerView.setIndicator(rectangleIndicator).setIndicatorGravity(1)
                .setBannerRound2(radius).setScrollTime(500);
        List<Integer> test = new ArrayList<>(3);
        test.add(R.drawable.icon_bg_more_recommend);
        test.add(R.drawable.icon_bg_view_history);
        test.add(R.drawable.icon_bg_love_me);
        BannerImageAdapter bannerImageAdapter = new BannerImageAdapter(test);
        bannerView.setAdapter(bannerImageAdapter);
    }

    protected void observeOrders() {
        // Observed with this fragment as lifecycle owner; each delivery goes straight to the
        // adapter, or in Google Play builds first waits for store prices.
        viewModel.getOrderList().observe(this, new Observer<List<OrderListBean.OrderItem>>() {
            @Override
            public void onChanged(@Nullable List<OrderListBean.OrderItem> orders) {
                handleOrders(orders);
            }

            public void handleOrders(List<OrderListBean.OrderItem> orders) {
                if (FeatureFlags.isGooglePlay) {
                    queryProducts(orders);

                } else {
                    orderAdapter.setList(orders);
                }
            }
        });
    }

    /**
     * Builds the id array in the same order as the orders, e.g. orders with google_id "a" and "b"
     * give ["a", "b"], registers them as consumable in-app products and asks the store for
     * details; the adapter is only filled in the callback.
     */
    private void queryProducts(List<OrderListBean.OrderItem> orders) {
        String[] ids = new String[orders.size()];
        for (int i = 0; i < orders.size(); i++) {
            ids[i] = orders.get(i).google_id;
        }
        GooglePayHelper.setProductIds("inapp-consumable", ids);
        GooglePayHelper.buildQueryParams();


        googlePayHelper.queryProductDetails((bResult, products) -> {
            applyProductDetails(orders, bResult, products);
        });


    }

    private void applyProductDetails(List<OrderListBean.OrderItem> orders, BillingResult bResult, List<BillingProduct> products) {
        // Nothing happens when the query failed or the dialog is already destroyed, so the grid
        // stays empty in that case; each order takes the price of any product of either in-app
        // type with the same id, and an order with no match keeps whatever google_price it had.
        if (bResult.success && !destroyed) {
            for (int i = 0; i < orders.size(); i++) {
                for (int j = 0; j < products.size(); j++) {
                    if ((TextUtils.equals(products.get(j).getProductType(), "inapp-consumable")
                            || TextUtils.equals(products.get(j).getProductType(), "inapp-non-consumable"))
                            && TextUtils.equals(orders.get(i).google_id, products.get(j).getProductId())) {
                        orders.get(i).google_price = products.get(j).getPrice();
                    }
                }
            }
            // Set only after the prices are copied, so the grid shows store prices.
            orderAdapter.setList(orders);
        }

    }

    private void initOrderList() {
        // Three columns, with position 1, the second item, selected at start; a tap moves the
        // selection, and submit later reads it through getSelectedItem.
        orderRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        orderAdapter = new PaymentOrderAdapter();
        orderRecyclerView.setAdapter(orderAdapter);
        orderAdapter.setSelectedPosition(1);  // Default select.
        orderAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                orderAdapter.setSelectedPosition(position);
            }
        });
    }

    private void updatePayTypeUi() {
        // Value 3 shares the WeChat branch because that view doubles as the Google Pay button; any
        // other value leaves both selection states as they are.
        if (payType == 1 || payType == 3) {
            wechatTextView.setSelected(true);
            alipayTextView.setSelected(false);
        } else if (payType == 2) {
            wechatTextView.setSelected(false);
            alipayTextView.setSelected(true);
        }
    }

    private void showLoading() {
        // Not cancelable, so the user cannot close it while the order request is pending;
        // handleRecharge removes it through hideLoading when the response arrives.
        loadingDialog = LoadingDialogFragment.newInstance();
        loadingDialog.setCancelable(false);
        loadingDialog.show(getChildFragmentManager(), "LoadingDialogFragment");
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Binds drawable resource ids to full-size, center-cropped ImageViews built in code, loading
     * each one through Glide.
     */
    private static final class BannerImageAdapter extends BannerAdapter<Integer, ImageViewHolder> {

        public BannerImageAdapter(List<Integer> datas) {
            super(datas);
        }

        @Override
        public ImageViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ImageViewHolder(imageView);
        }

        @Override
        public void onBindView(ImageViewHolder holder, Integer data, int position, int size) {
            Context context = holder.itemView.getContext();
            // Glide refuses loads for a destroyed activity, so binding is skipped once the host
            // activity is finishing or destroyed.
            if (context instanceof FragmentActivity) {
                FragmentActivity fragmentActivity = (FragmentActivity) context;
                if (fragmentActivity.isFinishing() || fragmentActivity.isDestroyed()) {
                    return;
                }
            }
            Glide.with(context).load(data).into(holder.imageView);
        }
    }

    private static final class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public ImageViewHolder(@NonNull View view) {
            super(view);
            // The cast holds because onCreateHolder always creates the item view as an ImageView.
            this.imageView = (ImageView) view;
        }
    }

    private void onSubmitClick() {
        // WeChat and Alipay first check that their app is installed and show a toast if it is not,
        // then create a server order; Google Play skips both steps and buys directly, and any
        // other payType does nothing.
        switch (payType) {
            case 1:
                // Must run before isWechatInstalled, because wechatPayApi only exists once
                // initWechatApi has created it.
                initWechatApi();
                if (!wechatPayApi.isWechatInstalled()) {
                    ToastUtils.show(getText(R.string.pls_install_wechat).toString());
                    return;
                }
                requestRecharge();
                break;
            case 2:
                if (!isAlipayInstalled(requireActivity())) {
                    ToastUtils.show(getText(R.string.pls_install_alipay).toString());
                    return;
                }
                requestRecharge();
                break;
            case 3:
                payByGooglePlay();
                break;
        }
    }

    private void payByGooglePlay() {
        // No purchase starts when nothing is selected; the store is given the selected order's
        // google_id.
        OrderListBean.OrderItem item = orderAdapter.getSelectedItem();
        if (item != null) {
            googlePayHelper.purchase(item.google_id, new BillingQueryCallback<List<BillingPurchase>>() {

            });
        }


    }

    protected void requestRecharge() {
        if (viewModel != null) {
            OrderListBean.OrderItem item = orderAdapter.getSelectedItem();
            if (item != null) {
                // The loading dialog stays up until the order response arrives; a null response
                // only hides it and starts no payment.
                showLoading();
                // The server order is created from the chosen payType and the selected item's id,
                // and the returned fields go to the SDK that matches payType.
                viewModel.createAlipayOrder(payType, item.id).observe(this, new Observer<RechargeAlipayBean>() {
                    @Override
                    public void onChanged(@Nullable RechargeAlipayBean bean) {
                        handleRecharge(bean);
                    }

                    public void handleRecharge(RechargeAlipayBean bean) {
                        hideLoading();
                        UserInfo user = UserSession.getInstance().getUser();
                        if (user != null && bean != null) {
                            // The click is only tracked once a server order exists, with the
                            // user's first-recharge flag and the new order id.
                            AnalyticsTracker.trackRechargeClick(user.isFirstRecharge(), 10, String.valueOf(bean.getOrder_id()));
                        }
                        if (bean != null) {
                            if (payType == 1) {
                                payByWechat(bean, item);
                            } else if (payType == 2) {
                                payByAlipay(bean, item);
                            }
                        }
                    }
                });
            }
        }
    }

    protected boolean isAlipayInstalled(Context context) {
        // Looks for any activity able to open the alipays scheme; a null ComponentName from
        // resolveActivity means no such app is installed.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return (componentName != null);
    }

    private void payByWechat(RechargeAlipayBean bean, OrderListBean.OrderItem item) {
        // The order is recorded with its id, price and month count before WeChat opens; pay
        // returns no result here, so for WeChat onPaySuccess is only reached through onMsgEvent.
        PayRecordManager.getInstance().saveOrder(String.valueOf(bean.getOrder_id()), String.valueOf(item.money), String.valueOf(item.month), 10);
        // Copies the server's signed prepay fields unchanged into the request.
        WxPayRequest req = new WxPayRequest();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.packageValue = bean.getPackageValue();
        req.sign = bean.getSign();
        initWechatApi();
        wechatPayApi.pay(req);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // Only type 23 is handled, running the same success path as a completed Alipay payment,
        // and it is delivered on the main thread because onPaySuccess shows dialogs; other types
        // are ignored.
        int type = event.getType();
        switch (type) {

            case 23:
                onPaySuccess();
                break;
        }
    }

    private void initWechatApi() {
        // Created once per view; onDestroyView releases the instance and resets the field, so a
        // later call builds a new one.
        if (this.wechatPayApi == null) {
            wechatPayApi = WechatApiFactory.create(requireActivity(), null, true);
            // 将该app注册到微信
            wechatPayApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    private void payByAlipay(RechargeAlipayBean bean, OrderListBean.OrderItem item) {
        // Any earlier Alipay subscription is disposed first, so only the latest payment's result
        // is handled.
        disposePayment();
        // The SDK pay call runs on an io thread and its result comes back on the main thread,
        // where toasts and dialogs can be shown.
        payDisposable = Single.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return executeAlipay();
            }

            public Map<String, String> executeAlipay() {
                // 支付信息
                String orderInfo = bean.getQuery();
                Logger.log(orderInfo);
                return AlipayPayTask.getInstance()
                        .pay(DTaVipRechargeDialogFragment.this.requireActivity(), orderInfo);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> result) throws Exception {
                        handleAlipayResult(result);
                    }

                    public void handleAlipayResult(Map<String, String> result) {
                        // PayResult wraps the SDK's result map, and the status code and memo are
                        // read from it.
                        PayResult payResult = new PayResult(result);
                        String memo = payResult.getMemo();
                        String resultStatus = payResult.getResultStatus();
                        Logger.log(memo + "***" + resultStatus);
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtils.show(getText(R.string.pay_success).toString());
                            onPaySuccess();
                        } else {
                            // 判断resultStatus 为非“9000”则代表可能支付失败
                            if (TextUtils.equals(resultStatus, "6001")) {
                                // 用户中途取消
                            } else {
                                ToastUtils.show(getText(R.string.pay_failure).toString() + resultStatus);
                            }
                            // Failures and cancellations are both tracked with the order details
                            // and the status code; this handler does not track a success.
                            UserInfo user = UserSession.getInstance().getUser();
                            if (user != null) {
                                AnalyticsTracker.trackRechargeResult(user.getId(), user.getName(), user.getSex(), 10,
                                        String.valueOf(item.money), String.valueOf(item.month), String.valueOf(bean.getOrder_id()),
                                        false, "alipayResult code=" + resultStatus, "支付宝");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable err) throws Exception {
                        // Exceptions thrown by the SDK call end up here and only show a failure
                        // toast, with no analytics event.
                        onAlipayError(err);
                    }
                });
    }

    private void onAlipayError(Throwable err) throws Exception {
        Logger.log("启动支付宝异常=========>");
        ToastUtils.show(getText(R.string.pay_failure).toString());
    }

    private void onPaySuccess() {
        // Updates the cached VIP state right away: an active VIP (vipState 1) gets one day,
        // 86,400,000 ms, added to its expiration, e.g. 1,000,000 becomes 87,400,000, while anyone
        // else becomes VIP with an expiry one day from now.
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            VIPInfo vipInfo = user.mVIPInfo;
            if (vipInfo == null) {
                vipInfo = new VIPInfo();
            }
            if (vipInfo.vipState == 1) {
                long time = vipInfo.expiration + 86400000L;
                vipInfo.expiration = time;
            } else {
                vipInfo.vipState = 1;
                long time = System.currentTimeMillis() + 86400000L;
                vipInfo.expiration = time;
            }
        }
        UserSession.getInstance().scheduleRefresh(6000);
        MsgEvent event = new MsgEvent();
        // Type 112 is posted for other EventBus subscribers after the session refresh is
        // scheduled.
        event.setType(112);
        EventBus.getDefault().post(event);
        // The success dialog goes into the parent fragment's child manager when this dialog is
        // nested, otherwise into the activity's; dismissAllowingStateLoss lets this dialog close
        // even after the host's state has been saved.
        Fragment parentFragment = getParentFragment();
        OpenVipDialogFragment dialogFragment = OpenVipDialogFragment.newInstance();
        if (parentFragment != null) {
            dialogFragment.showSafely(parentFragment.getChildFragmentManager(), "OpenVipDialogFragment");
        } else {
            dialogFragment.showSafely(requireActivity().getSupportFragmentManager(), "OpenVipDialogFragment");
        }
        dismissAllowingStateLoss();
    }

    private void disposePayment() {
        if (payDisposable != null) {
            payDisposable.dispose();
            payDisposable = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied each time the dialog starts.
        setDialogSize(0.9f, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.start();
        }
        if (!observing) {
            observing = true;
            observeOrders();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerView != null) {
            bannerView.stop();
        }
    }

    @Override
    public void onDestroyView() {
        // The payment subscription and WeChat API are released before super, so nothing delivers
        // into views being torn down; the banner is destroyed after.
        disposePayment();
        if (wechatPayApi != null) {
            wechatPayApi.release();
            wechatPayApi = null;
        }
        super.onDestroyView();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, and also closes the billing connection opened
        // in Google Play builds.
        EventBus.getDefault().unregister(this);
        if (googlePayHelper != null) {
            googlePayHelper.endConnection();
        }
    }
}
