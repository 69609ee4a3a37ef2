/*
 * Bottom-sheet dialog for buying coins: it shows a price grid, lets the user pick an item and a
 * payment method, asks the server for an order and passes the order to the WeChat, Alipay or
 * third-platform pay client. When FeatureFlags.isDebugMode is set, a Google billing grid replaces
 * the server menu, and payment goes through GooglePayHelper.purchase with the selected product id.
 * The current choice lives in shared fields (selectedMenuId, selectedPrice, selectedCoin, payType,
 * couponCode). The adapter listeners, the click handler and the EventBus coupon handler write
 * these fields, and submitRecharge reads them. initView must run before initData, and initData
 * builds the adapters before setupKeyListener attaches listeners to them. The EventBus
 * registration made in initData is undone in onDestroy, together with the billing connection.
 */
package com.calvevik.date.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.meldetro.thirdplatform.pay.AlipayPayTask;
import com.meldetro.thirdplatform.googlepay.billing.GooglePayHelper;
import com.meldetro.thirdplatform.googlepay.billing.callback.BillingQueryCallback;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingProduct;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingPurchase;
import com.meldetro.thirdplatform.googlepay.billing.model.BillingResult;
import com.meldetro.thirdplatform.share.PayRecordManager;
import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.meldetro.thirdplatform.share.WxPayRequest;
import com.meldetro.thirdplatform.manager.ThirdPlatformManager;
import com.calvevik.base.ActivityStack;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.RechargeAdapter;
import com.calvevik.date.main.adapter.RechargeGoogleAdapter;
import com.calvevik.date.main.bean.CouponInfoBean;
import com.calvevik.date.main.bean.GoogleRechargeBean;
import com.calvevik.date.main.bean.RechargeAlipayBean;
import com.calvevik.date.main.bean.RechargeMenuBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.bean.RechargeWayBean;
import com.calvevik.date.main.webview.RechargeActivityWebView;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.model.RechargeBean;
import com.calvevik.date.pay.PayResult;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.ExchangeDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Entry-point code passed to newInstance. It is reused as the analytics entry type, the
     * order's "location" parameter and the saved WeChat order record; it stays 0 when no arguments
     * were set.
     */
    private int rechargeType;

    /**
     * The type is stored in the arguments Bundle rather than a field, so it survives the fragment
     * being recreated; onCreate reads it back under the same "recharge_type" key.
     */
    public static RechargeDialogFragment newInstance(int rechargeType) {
        RechargeDialogFragment dialogFragment = new RechargeDialogFragment();
        Bundle args = new Bundle();
        args.putInt("recharge_type", rechargeType);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    private RelativeLayout unionPayLayout;
    private ImageView firstFlushImage;
    private TextView mineFlowersText;
    private ImageView closeImage;
    private RecyclerView rechargeList;

    private RelativeLayout wechatPayLayout;
    private RelativeLayout alipayLayout;
    private Button payNowButton;
    private RechargeAdapter rechargeAdapter;

    private GooglePayHelper googlePayHelper;
    private RechargeGoogleAdapter googleAdapter;

    /**
     * -1 means no item is chosen yet, and the pay button does nothing while it holds -1. Items in
     * the server menu with id -1 are the custom-amount entry instead.
     */
    private int selectedMenuId = -1;
    /**
     * Payment method code sent as pay_type: 1 is the WeChat row, 2 the Alipay row and 4 the union
     * row. It starts at 1 until a click or the default from loadRechargeWays changes it.
     */
    private int payType = 1;
    /**
     * When true, submitRecharge sends the typed price instead of a menu_id.
     */
    private boolean isCustomFlower = false;
    private WechatApi wxPayManager;
    /**
     * Amount last entered in CustomFlowerDialog, as the decimal string of an int.
     */
    private String customFlowerPrice;
    /**
     * Coins granted per unit of custom price, so an entered amount of 30 shows 300 coins. It is
     * static, so every instance shares it.
     */
    private static int coinPerFlower = 10;
    /**
     * Only when true does loadRechargeMenu append the id -1 custom entry at the end of the grid.
     */
    private boolean showCustomItem = false;

    private TextView balanceText;
    /**
     * Both money strings come from the menu response. The exchange button needs both to be
     * non-empty and to add up to more than zero.
     */
    private String activityMoney;
    private String balanceMoney;

    /**
     * Copied from the menu response; a value of 0 shows the first-recharge VIP badge to non-female
     * users.
     */
    private int hasRecharge;
    private TextView flowerExchangeText;

    private LinearLayout couponsLayout;
    private TextView couponsText;
    private TextView payMoneyText;
    /**
     * Price of the chosen item as a string. It feeds the coupon chooser, the coupon total and the
     * analytics calls.
     */
    private String selectedPrice;
    private int selectedCoin;
    /**
     * Google product id of the selected grid item; purchases are made only when it is non-empty.
     */
    private String selectedProductId;

    /**
     * Id of the applied coupon, passed back to the chooser. couponCode below is the value sent
     * with the order; both are cleared whenever the selection changes.
     */
    private String couponId;
    private String couponCode;
    private RecyclerView googleRechargeList;
    private TextView selectPayWayFlagText;
    private LinearLayout payWayLayout;
    private ImageView vipImage;
    private TextView vipPromptText;
    private ImageView firstSendVipImage;
    private FrameLayout rechargeNowLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            rechargeType = arguments.getInt("recharge_type");
        }
        // STYLE_NO_FRAME drops the default dialog frame, so the look comes entirely from
        // NormalDialogStyle and the layout.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NormalDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1.0f, 0f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_recharge;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
    }

    @Override
    protected void initView(View v) {
        firstFlushImage = v.findViewById(R.id.iv_first_flush);
        mineFlowersText = v.findViewById(R.id.tv_recharge_mine_flowers);
        closeImage = v.findViewById(R.id.iv_recharge_close);
        rechargeList = v.findViewById(R.id.rv_recharge);
        wechatPayLayout = v.findViewById(R.id.ll_recharge_wechat_pay);
        alipayLayout = v.findViewById(R.id.ll_recharge_alipay);
        unionPayLayout = v.findViewById(R.id.pay_union_tv);
        payNowButton = v.findViewById(R.id.btn_recharge_pay_now);
        balanceText = v.findViewById(R.id.tv_recharge_mine_balance);
        flowerExchangeText = v.findViewById(R.id.tv_recharge_flower_exchange);
        couponsLayout = v.findViewById(R.id.ll_recharge_coupons);
        couponsText = v.findViewById(R.id.tv_recharge_coupons);
        payMoneyText = v.findViewById(R.id.tv_recharge_pay_money);
        googleRechargeList = v.findViewById(R.id.rv_recharge_google);
        selectPayWayFlagText = v.findViewById(R.id.tv_recharge_select_pay_way_flag);
        payWayLayout = v.findViewById(R.id.ll_recharge_pay_way);
        vipImage = v.findViewById(R.id.iv_recharge_vip_df);
        vipPromptText = v.findViewById(R.id.tv_recharge_vip_prompt_df);
        firstSendVipImage = v.findViewById(R.id.iv_recharge_first_send_vip_df);
        rechargeNowLayout = v.findViewById(R.id.fl_recharge_recharge_now_df);

        // In debug mode the Google grid replaces the server grid. The pay-way picker is hidden
        // because a Google purchase takes no pay type.
        if (FeatureFlags.isDebugMode) {
            // 隐藏 原来的充值列表
            rechargeList.setVisibility(View.GONE);
            // 显示 google充值列表
            googleRechargeList.setVisibility(View.VISIBLE);
            // 隐藏选择的支付方式
            selectPayWayFlagText.setVisibility(View.GONE);
            payWayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // Needed for onMsgEvent to receive coupon choices; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // 首冲banner
        loadBanner();

        // Only one pay client is created: wxPayManager outside debug mode and googlePayHelper
        // inside it. Every later use checks the same flag, so the other client is never touched
        // while null.
        if (!FeatureFlags.isDebugMode) {
            // 微信
            wxPayManager = WechatApiFactory.create(requireActivity(), "YOUR_WECHAT_APP_ID", true);
        } else {
            // google 支付
            googlePayHelper = GooglePayHelper.getInstance(requireActivity());
            // The billing connection is started here, before loadGoogleMenu later queries product
            // details. The static product list is then reset so that queryGoogleProducts can fill
            // it with this menu's ids.
            googlePayHelper.startConnection();
            GooglePayHelper.clearProducts();
        }

        // 调整布局为 GridLayoutManager
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(requireActivity(), 3);
        if (FeatureFlags.isDebugMode) {
            googleRechargeList.setLayoutManager(layoutManager);
            googleAdapter = new RechargeGoogleAdapter(requireActivity());
            googleRechargeList.setAdapter(googleAdapter);
            // 获取google充值列表
            loadGoogleMenu();
        } else {
            rechargeList.setLayoutManager(layoutManager);
            rechargeAdapter = new RechargeAdapter(rechargeList, 0);
            rechargeList.setAdapter(rechargeAdapter);
            // 获取充值列表
            loadRechargeMenu();
            // 获取充值方式
            loadRechargeWays();
        }

        // The VIP badge and prompt appear only for non-female users who have VIP info. The expiry
        // date text replaces the prompt only while isVIP() is true.
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null && userInfo.mVIPInfo != null && !userInfo.isFemale()) {
            vipImage.setVisibility(View.VISIBLE);
            vipPromptText.setVisibility(View.VISIBLE);
            if (userInfo.mVIPInfo.isVIP()) {
                vipPromptText.setText(getString(R.string.expire_date_time, TimeUtils.formatDate(userInfo.mVIPInfo.expiration)));
            }
        }
        // This must follow the adapter setup above, because it attaches item listeners to
        // googleAdapter or rechargeAdapter.
        setupKeyListener();
    }

    /**
     * Wires every view click to onClick. The coupon row gets its own SafeClickListener, and the
     * user-info observer is tied to this fragment's lifecycle.
     */
    private void setupKeyListener() {
        firstFlushImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        payNowButton.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        unionPayLayout.setOnClickListener(this);
        flowerExchangeText.setOnClickListener(this);
        vipImage.setOnClickListener(this);

        // 优惠券选择
        couponsLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openCouponRecharge();
            }
        });

        if (FeatureFlags.isDebugMode) {
            // 客户端配置的 商品列表
            googleAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                    // getIos_product_id is used as the Google product id throughout this class.
                    GoogleRechargeBean.ListBean ListBean = (GoogleRechargeBean.ListBean) adapter.getData().get(i);
                    // Tapping the already-selected item returns early and skips a full redraw.
                    if (ListBean.getId() == selectedMenuId) return;
                    List item = adapter.getData();
                    // Every item is rewritten so that exactly the tapped one ends up selected,
                    // then the whole grid is redrawn.
                    for (int j = 0; j < item.size(); j++) {
                        if (j == i) {
                            ((GoogleRechargeBean.ListBean) item.get(j)).setSelect(true);
                            selectedMenuId = ListBean.getId();
                            // google 商品id
                            selectedProductId = ListBean.getIos_product_id();
                        } else {
                            ((GoogleRechargeBean.ListBean) item.get(j)).setSelect(false);
                        }
                    }
                    googleAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // The adapter reports id -1 for the custom entry. Normal items record their id and
            // price and drop any coupon picked for the old price; the custom entry opens the
            // amount dialog instead.
            rechargeAdapter.setOnSelectListener(new RechargeAdapter.OnRechargeSelectListener() {
                @Override
                public void onSelected(int id, String price) {
                    Logger.info("setOnItemOnClickListener id ==" + id);
                    if (id != -1) {
                        selectedMenuId = id;
                        selectedPrice = price;
                        isCustomFlower = false;
                        resetCoupon(selectedPrice);
                    } else {
                        isCustomFlower = true;
                        showCustomFlowerDialog();
                    }
                }
            });
        }

        // Keeps the coin count current whenever UserSession publishes new user info, for example
        // after refreshUser following a payment or an exchange. Null content is ignored.
        UserSession.getInstance().getUserInfoLive().observe(this, new Observer<Event<UserInfo>>() {
            @Override
            public void onChanged(Event<UserInfo> userInfoEvent) {
                UserInfo userInfo = userInfoEvent.peekContent();
                if (userInfo != null) {
                    mineFlowersText.setText(getText(R.string.mine_flowers_flag).toString()
                            + " " + userInfo.getCoin());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The three pay-method rows act as a radio group: each one sets payType and marks only
        // itself selected.
        switch (view.getId()) {
            case R.id.ll_recharge_wechat_pay:
                payType = 1;
                wechatPayLayout.setSelected(true);
                alipayLayout.setSelected(false);
                unionPayLayout.setSelected(false);
                break;

            case R.id.ll_recharge_alipay:
                payType = 2;
                wechatPayLayout.setSelected(false);
                alipayLayout.setSelected(true);
                unionPayLayout.setSelected(false);
                break;
            case R.id.pay_union_tv:
                payType = 4;
                wechatPayLayout.setSelected(false);
                alipayLayout.setSelected(false);
                unionPayLayout.setSelected(true);
                break;

            case R.id.btn_recharge_pay_now:
                // The pay button is ignored until the grid has a selection, which means until a
                // menu has loaded or an item has been tapped.
                if (selectedMenuId == -1) {
                    break;
                }

                AnalyticsUtils.trackEvent(MobEventIds.mobEvent67);

                startPay();
                break;

            case R.id.tv_recharge_flower_exchange:
                // Empty money fields mean the menu never loaded, so the dialog just closes without
                // offering an exchange.
                if (TextUtils.isEmpty(activityMoney) || TextUtils.isEmpty(balanceMoney)) {
                    dismiss();
                    break;
                }

                // For example, activity "0" plus money "12.5" gives 12.5 and opens the exchange
                // dialog, while "0" and "0" only show the no-balance toast. Non-numeric text would
                // throw NumberFormatException.
                if (Double.parseDouble(activityMoney) + Double.parseDouble(balanceMoney) <= 0) {
                    ToastUtils.show((Object) getText(R.string.no_balance).toString());
                    break;
                }
                // The exchange dialog is shown on the top activity before this dialog closes, so
                // it does not depend on this fragment staying attached.
                showExchangeDialog();
                dismiss();
                break;

            case R.id.iv_first_flush:
                // Nothing happens without app config. With the banner flag set, the
                // recharge-activity page opens and this dialog closes; otherwise the
                // first-recharge H5 page opens and this dialog stays.
                if (GlobalConfigManager.getInstance().getAppConfig() != null) {
                    if (GlobalConfigManager.getInstance().getAppConfig().isAcRechargeBanner()) {
                        RechargeActivityWebView.start(requireActivity(), ApiUrls.RECHARGE_ACTIVITY_URL);
                        dismiss();
                    } else {
                        WebViewActivity.startWebViewWithMode(requireActivity(), ApiUrls.H5_BASE_URL + ApiUrls.FIRST_RECHARGE_PATH, "", true);
                    }
                }
                break;

            case R.id.iv_recharge_close:
                dismiss();
                break;

            case R.id.iv_recharge_vip_df:
                CommActivity.startVip(requireContext());
                break;

            default:
                break;
        }
    }

    // 获取充值方式
    private void loadRechargeWays() {
        // Asks the server which pay methods to show and which one to preselect. Only the rows
        // named in "show" become visible, and the recharge-now area is revealed only when that
        // list is non-empty.
        String token = UserSession.getInstance().getAccessToken();
        getDisposables().add(HttpClient.post((ApiUrls.BASE_URL + ApiUrls.RECHARGE_WAYS))
                .params("access_token", token)
                .execute(new HttpCallback2<RechargeWayBean>() {
                    @Override
                    public void onSuccess(RechargeWayBean data) {
                        if (data.getShow().size() > 0) {
                            // 没有支付方式不需要显示秒充按钮
                            rechargeNowLayout.setVisibility(View.VISIBLE);
                            for (int i = 0; i < data.getShow().size(); i++) {
                                if (TextUtils.equals(data.getShow().get(i), "wechat")) {
                                    wechatPayLayout.setVisibility(View.VISIBLE);
                                }
                                if (TextUtils.equals(data.getShow().get(i), "ali")) {
                                    alipayLayout.setVisibility(View.VISIBLE);
                                }

                                // The default platform is applied on every loop pass, but it gives
                                // the same result each time. An unknown value keeps the current
                                // payType.
                                if (TextUtils.equals(data.getDefault_platform(), "wechat")) {
                                    payType = 1;
                                    wechatPayLayout.setSelected(true);
                                    alipayLayout.setSelected(false);
                                    unionPayLayout.setSelected(false);
                                } else if (TextUtils.equals(data.getDefault_platform(), "ali")) {
                                    payType = 2;
                                    wechatPayLayout.setSelected(false);
                                    alipayLayout.setSelected(true);
                                    unionPayLayout.setSelected(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Without the pay-way list the user cannot pay, so an error closes the
                        // dialog after showing the message.
                        ToastUtils.show((Object) e.getMessage());
                        dismiss();
                    }
                }));
    }

    /**
     * In the status, "9000" counts as success: it refreshes the user's coins and closes the
     * dialog. Any other status logs a failed recharge with the selected price, coins and order id,
     * and "6001" is the only failure that shows no toast.
     */
    private void handleAlipayResult(Map<String, String> result, long orderId) {
        PayResult payResult = new PayResult(result);
        String resultInfo = payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        Logger.debug(resultInfo + "***" + resultStatus);
        if (TextUtils.equals(resultStatus, "9000")) {
            ToastUtils.show((Object) getText(R.string.pay_success).toString());
            //刷新用户数据
            UserSession.getInstance().refreshUser(false);
            dismiss();
        } else {
            if (!TextUtils.equals(resultStatus, "6001")) {
                ToastUtils.show((Object) (getText(R.string.pay_failure) + resultStatus));
            }
            UserInfo userInfo = UserSession.getInstance().getUser();
            if (userInfo != null) {
                AnalyticsTracker.trackRechargeResult(userInfo.getId(), userInfo.getName(),
                        userInfo.getSex(), rechargeType, String.valueOf(selectedPrice),
                        String.valueOf(selectedCoin), String.valueOf(orderId), false, "alipayResult code=" + resultStatus, "支付宝");
            }
        }
    }

    // 充值
    private void submitRecharge() {
        // Builds the order request. A custom amount sends "price" and a menu item sends "menu_id",
        // never both, and a coupon code is added only when one is applied.
        String token = PreferenceStore.getString("access_token");
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireActivity());
            }
        };

        HttpParams params = new HttpParams();
        if (isCustomFlower) {
            // A custom choice with no amount entered stops here with a toast, and no request is
            // sent.
            if (TextUtils.isEmpty(customFlowerPrice)) {
                ToastUtils.show(getString(R.string.custom_flower_input));
                return;
            }
            params.put("price", customFlowerPrice);
        } else {
            params.put("menu_id", selectedMenuId + "");
        }
        if (!TextUtils.isEmpty(couponCode)) {
            params.put("coupon_code", couponCode);
        }
        // The server returns one response type for every method. onSuccess picks the fields to use
        // by payType, and no client is launched in debug mode.
        getDisposables().add(HttpClient.post((ApiUrls.BASE_URL + ApiUrls.RECHARGE_ORDER))
                .params("access_token", token)
                .params("pay_type", payType + "")
                .params("order_src", "1")
                .params("location", AnalyticsTracker.rechargeEntranceName(rechargeType))
                .params(params)
                .execute(new ResponseCallback<RechargeAlipayBean>(provider, true, true) {
                    @Override
                    public void onSuccess(RechargeAlipayBean data) {
                        UserInfo userInfo = UserSession.getInstance().getUser();
                        if (userInfo != null) {
                            // The click is tracked only after the server has created the order, so
                            // it carries a real order id.
                            AnalyticsTracker.trackRechargeClick(
                                    userInfo.isFirstRecharge(), rechargeType, String.valueOf(data.getOrder_id()));
                        }

                        if (!FeatureFlags.isDebugMode) {
                            if (payType == 1) {
                                startWechatPay(data);
                            } else if (payType == 2) {
                                startAlipayPay(data);
                            } else if (payType == 4) {
                                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                String paymentInfoJson = gson.toJson(data.getInfo());
                                Logger.debug(paymentInfoJson);
                                launchPaymentInfo(paymentInfoJson);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }
                }));
    }

    private void launchPaymentInfo(String paymentInfo) {
        // The inherited destroyed flag prevents requireActivity, which throws once the fragment is
        // detached, from being reached after the dialog is gone.
        if (!FeatureFlags.isDebugMode && !destroyed) {
            ThirdPlatformManager.getInstance().launchPay(requireActivity(), paymentInfo);
        }
    }

    // 启动微信支付
    private void startWechatPay(RechargeAlipayBean data) {
        // Saves the order id, price, coin count and entry type before opening WeChat. The signed
        // fields from the server are then copied one-to-one into the request.
        Logger.debug(data.getAppid());
        PayRecordManager.getInstance().saveOrder(String.valueOf(data.getOrder_id()), selectedPrice, String.valueOf(selectedCoin), rechargeType);
        WxPayRequest wxPayRequest = new WxPayRequest();
        // appID
        wxPayRequest.appId = data.getAppid();
        // 商户号
        wxPayRequest.partnerId = data.getPartnerid();
        // 预支付码
        wxPayRequest.prepayId = data.getPrepayid();
        // 随机码
        wxPayRequest.nonceStr = data.getNoncestr();
        // 时间戳
        wxPayRequest.timeStamp = data.getTimestamp();
        // 商家根据财付通文档填写的数据和签名
        wxPayRequest.packageValue = data.getPackageValue();
        // 商家根据微信开放平台文档对数据做的签名
        wxPayRequest.sign = data.getSign();
        wxPayManager.pay(wxPayRequest);
    }

    private void startAlipayPay(RechargeAlipayBean payInfo) {
        // The Alipay SDK call is wrapped in a Single that runs when ResponseTransformer subscribes
        // it. The subscription is kept in getDisposables() together with the other requests.
        getDisposables().add(io.reactivex.Single.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return doPay();
            }

            private Map<String, String> doPay() {
                String orderInfo = payInfo.getQuery();
                Logger.debug(orderInfo);
                // 将orderInfo传入AliPay SDK，得到支付结果
                Map<String, String> result = AlipayPayTask.getInstance().pay(requireActivity(), orderInfo);
                // A null result is replaced by an empty map because RxJava 2 turns a null returned
                // from fromCallable into a NullPointerException error.
                return result == null ? new HashMap<>() : result;
            }
        }).compose(new ResponseTransformer<Map<String, String>>()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(Map<String, String> resultMap) throws Exception {
                showPayResult(resultMap);
            }

            private void showPayResult(Map<String, String> result) {
                Logger.debug(result.toString());
                // The order id from the server response is passed along so that a failed payment
                // can be logged against it.
                handleAlipayResult(result, payInfo.getOrder_id());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onPayError(throwable);
            }

            private void onPayError(Throwable throwable) {
            }
        }));
    }

    // 按支付方式发起支付
    private void startPay() {
        // In debug mode the Google purchase needs only the selected product id. No server order is
        // created on this path.
        if (FeatureFlags.isDebugMode) {
            if (!TextUtils.isEmpty(selectedProductId)) {
                googlePayHelper.purchase(selectedProductId, new BillingQueryCallback<List<BillingPurchase>>() {
                });
            }
        } else {
            if (payType == 1) {
                // The WeChat and Alipay checks run before submitRecharge, so no server order is
                // created when the app is missing. The union path (4) has no such check.
                if (wxPayManager.isWechatInstalled()) {
                    submitRecharge();
                } else {
                    ToastUtils.show((Object) getText(R.string.pls_install_wechat).toString());
                }
            } else if (payType == 2) {
                if (isAlipayInstalled(requireActivity())) {
                    submitRecharge();
                } else {
                    ToastUtils.show((Object) getText(R.string.pls_install_alipay).toString());
                }
            } else if (payType == 4) {
                submitRecharge();
            }
        }
    }

    //获取google充值列表
    private void loadGoogleMenu() {
        // Same menu endpoint as loadRechargeMenu, with is_google=1. An empty list leaves the
        // Google grid empty, and the price query runs only when there are items.
        String token = UserSession.getInstance().getAccessToken();
        String url = ApiUrls.BASE_URL + ApiUrls.RECHARGE_MENU;
        HttpClient.post(url)
                .params("access_token", token)
                .params("client_type", "1")
                .params("is_google", "1")
                .execute(new HttpCallback2<GoogleRechargeBean>() {
                    @Override
                    public void onSuccess(GoogleRechargeBean data) {
                        if (data.getList().size() > 0) {
                            queryGoogleProducts(data);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show((Object) e.getMessage());
                    }
                });
    }

    //查询google商品信息
    private void queryGoogleProducts(GoogleRechargeBean googleRechargeBean) {
        // Collects the product ids in menu order and registers them as consumables. It then
        // queries their details; the callback receives this menu so that it can fill in prices.
        String[] productArray = new String[googleRechargeBean.getList().size()];
        for (int i = 0; i < googleRechargeBean.getList().size(); i++) {
            productArray[i] = googleRechargeBean.getList().get(i).getIos_product_id();
        }
        GooglePayHelper.setProductIds("inapp-consumable", productArray);
        GooglePayHelper.buildQueryParams();
        googlePayHelper.queryProductDetails((billingResult, list) -> applyGoogleProductPrices(googleRechargeBean, billingResult, list));
    }

    private void applyGoogleProductPrices(GoogleRechargeBean googleRechargeBean, BillingResult billingResult,
            List<BillingProduct> productDetailsList) {
        Logger.debug(productDetailsList.size() + "查询商品结果：======" + billingResult.success);
        // The callback can arrive after the dialog has closed, so a failed query or the destroyed
        // flag leaves the grid untouched.
        if (!billingResult.success || destroyed) return;

        // Each menu item is matched by product id against every returned product of either in-app
        // type. Items with no match keep the price sent by the server.
        for (int i = 0; i < googleRechargeBean.getList().size(); i++) {
            for (int j = 0; j < productDetailsList.size(); j++) {
                if (TextUtils.equals(productDetailsList.get(j).getProductType(), "inapp-consumable") ||
                        TextUtils.equals(productDetailsList.get(j).getProductType(), "inapp-non-consumable")) {

                    if (TextUtils.equals(googleRechargeBean.getList().get(i).getIos_product_id(),
                            productDetailsList.get(j).getProductId())) {
                        // 设置商品价格
                        Logger.debug(productDetailsList.get(j).getPrice());
                        googleRechargeBean.getList().get(i).setPrice(productDetailsList.get(j).getPrice());
                    }
                }
            }
        }
        // 设置默认选项选中
        googleRechargeBean.getList().get(0).setSelect(true);
        selectedMenuId = googleRechargeBean.getList().get(0).getId();
        selectedProductId = googleRechargeBean.getList().get(0).getIos_product_id();

        googleAdapter.setChargeType(googleRechargeBean.getHas_recharge());
        googleAdapter.setList(googleRechargeBean.getList());
        googleAdapter.notifyDataSetChanged();
    }

    //获取充值列表
    private void loadRechargeMenu() {
        // Loads balances and the price grid. It builds adapter items, picks a default, optionally
        // adds the custom entry, and clears any coupon.
        String token = PreferenceStore.getString("access_token");
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireActivity());
            }
        };
        String url = ApiUrls.BASE_URL + ApiUrls.RECHARGE_MENU;
        getDisposables().add(HttpClient.post(url)
                .params("access_token", token)
                .params("client_type", "1")
                .execute(new ResponseCallback<RechargeMenuBean>(provider, true, true) {
                    @Override
                    public void onSuccess(RechargeMenuBean data) {
                        flowerExchangeText.setVisibility(View.VISIBLE);
                        activityMoney = data.getActivity_money();
                        balanceMoney = data.getMoney();
                        mineFlowersText.setText(getText(R.string.mine_flowers_flag) + " " + data.getCoin());
                        balanceText.setText(getText(R.string.money_can_use) + " " + balanceMoney);
                        hasRecharge = data.getHas_recharge();
                        rechargeAdapter.setChargeType(hasRecharge);
                        // The first-recharge VIP badge appears only when the user has never
                        // recharged and is not female.
                        if (hasRecharge == 0 && !UserSession.getInstance().getUser().isFemale()) {
                            firstSendVipImage.setVisibility(View.VISIBLE);
                        }

                        List<RechargeMenuBean.ListBean> listBeans = data.getList();
                        if (listBeans.size() > 0) {
                            List<RechargeBean> rechargeBeans = new ArrayList<>(listBeans.size());
                            for (int i = 0, count = listBeans.size(); i < count; i++) {
                                RechargeBean bean = new RechargeBean();
                                RechargeMenuBean.ListBean listBean = listBeans.get(i);
                                // The fully qualified name is needed because a different
                                // RechargeMenuBean is imported from main.bean.
                                bean.mRechargeItem = new com.calvevik.date.main.http.user.model.RechargeMenuBean.RechargeItem();
                                bean.mRechargeItem.setCoin(listBean.getCoin());
                                bean.mRechargeItem.setFirst_give(listBean.getFirst_give());
                                bean.mRechargeItem.setPrice(listBean.getPrice());
                                bean.mRechargeItem.setCustomFlower(listBean.getCustomFlower());
                                bean.mRechargeItem.setCustomPrice(listBean.getCustomPrice());
                                bean.mRechargeItem.setId(listBean.getId());
                                bean.mRechargeItem.setPrize_id(listBean.getPrize_id());
                                bean.mRechargeItem.setPrize_price(listBean.getPrize_price());
                                bean.mRechargeItem.setGive(listBean.getGive());
                                bean.mRechargeItem.vip_give = listBean.vip_give;
                                rechargeBeans.add(bean);
                            }
                            // With 3 or more items the third (index 2) is preselected, otherwise
                            // the first. For example, 6 items select index 2 and 2 items select
                            // index 0.
                            int defaultPos = rechargeBeans.size() >= 3 ? 2 : 0;
                            selectedMenuId = rechargeBeans.get(defaultPos).mRechargeItem.getId();
                            rechargeAdapter.setSelectedPosition(defaultPos);
                            rechargeBeans.get(defaultPos).selected = true;
                            selectedPrice = String.valueOf(rechargeBeans.get(defaultPos).mRechargeItem.getPrice());
                            selectedCoin = rechargeBeans.get(defaultPos).mRechargeItem.getCoin();
                            // The custom entry is appended after the default is picked, so it is
                            // never the default and always sits last, as showCustomFlowerDialog
                            // expects.
                            if (showCustomItem) {
                                RechargeBean customBean = new RechargeBean();
                                customBean.mRechargeItem = new com.calvevik.date.main.http.user.model.RechargeMenuBean.RechargeItem();
                                customBean.mRechargeItem.setId(-1);
                                customBean.mRechargeItem.setCustomFlower(requireContext().getString(R.string.custom_flower));
                                customBean.mRechargeItem.setCustomPrice(requireContext().getString(R.string.custom_flower_money));
                                rechargeBeans.add(customBean);
                            }
                            rechargeAdapter.setItems(rechargeBeans);
                            resetCoupon(selectedPrice);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }
                }));
    }

    /**
     * Drops any applied coupon after the price changes, so a coupon chosen for another item is not
     * sent with the new order.
     */
    private void resetCoupon(String selectedPrice) {
        couponCode = "";
        couponId = "";
    }

    private void updateCouponInfo(CouponInfoBean couponInfoBean, boolean frommsg) {
        // Clearing first means a null coupon, or one without data, leaves no old code in place.
        clearCoupon();
        if (couponInfoBean == null) {
            if (frommsg) couponsText.setText(getString(R.string.no_coupon));
            payMoneyText.setText(getString(R.string.total_money, selectedPrice));
        } else {
            if (couponInfoBean.getData() != null) {
                couponCode = couponInfoBean.getData().getCode();
                couponsText.setTextColor(getResources().getColor(R.color.color_fb446f));
                couponsText.setText(getString(couponInfoBean.getData().getType() == 1 ?
                                                      R.string.coupon_reduce_hint :
                                                      R.string.coupon_add_flower_hint,
                        couponInfoBean.getData().getGive()));
                // Type 1 subtracts give from the price and any other type keeps the price. For
                // example, price "30" with give 5 shows 25.0, and the string must parse as a
                // float.
                payMoneyText.setText(
                        getString(R.string.total_money, couponInfoBean.getData().getType() == 1 ?
                                Float.parseFloat(selectedPrice) - couponInfoBean.getData().getGive() : selectedPrice));
                couponId = String.valueOf(couponInfoBean.getData().getId());
            } else {
                payMoneyText.setText(getString(R.string.total_money, selectedPrice));
            }
        }
    }

    /**
     * Same effect as resetCoupon, used where there is no new price.
     */
    private void clearCoupon() {
        couponCode = "";
        couponId = "";
    }

    /**
     * 自定义花朵金额
     */
    private void showCustomFlowerDialog() {

        // Reopening the custom entry brings back the amount entered before as the selected price.
        if (!TextUtils.isEmpty(customFlowerPrice)) {
            selectedPrice = customFlowerPrice;
            resetCoupon(selectedPrice);
        } else {
            clearCoupon();
        }

        CustomFlowerDialog customFlowerDialog = new CustomFlowerDialog();
        customFlowerDialog.setCancelListener(new CustomFlowerDialog.FlowerAmountListener() {
            @Override
            public void onAmountSelected(int amount) {
                customFlowerPrice = String.valueOf(amount);
                RechargeBean customBean = new RechargeBean();
                customBean.selected = true;
                customBean.mRechargeItem = new com.calvevik.date.main.http.user.model.RechargeMenuBean.RechargeItem();
                customBean.mRechargeItem.setId(-1);
                // For example, amount 50 becomes price 50 with 500 coins. The new item overwrites
                // the last adapter position, where the custom entry was placed.
                customBean.mRechargeItem.setCoin(coinPerFlower * amount);
                customBean.mRechargeItem.setPrice(amount);
                // 替换最后一个自定义项
                rechargeAdapter.updateItem(rechargeAdapter.getItemCount() - 1, customBean);
                selectedPrice = customFlowerPrice;
                resetCoupon(selectedPrice);
                customFlowerDialog.dismiss();
            }
        });
        customFlowerDialog.show(getChildFragmentManager(), "CustomFlowerDialog");
    }

    // 检测 支付宝
    public boolean isAlipayInstalled(Context context) {
        // Asks the package manager whether any activity handles the alipays scheme. A null
        // component means no app can open it.
        Uri alipayUri = Uri.parse("alipays://platformapi/startApp");
        Intent alipayIntent = new Intent(Intent.ACTION_VIEW, alipayUri);
        ComponentName componentName = alipayIntent.resolveActivity(context.getPackageManager());
        return componentName != null; // 如果componentName不为null，则说明安装了支付宝
    }

    private void showExchangeDialog() {
        // The dialog is hosted by the current top activity and is shown only when that activity is
        // a FragmentActivity. It cannot be cancelled by back or outside taps; the cancel and
        // confirm buttons just close it.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            ExchangeDialogFragment dialog = ExchangeDialogFragment.newInstance(balanceMoney);
            dialog.setCancelable(false);
            dialog.setConfirmText(getString(R.string.confirm_exchange));
            // The entered amount goes to onExchangeConfirmed together with the dialog and its host
            // activity.
            dialog.setOnExchangeListener(money -> onExchangeConfirmed(dialog, fragmentActivity, money));
            dialog.setOnCommDialogListener(new CommDialogFragment.CommDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                }
            });
            dialog.show(fragmentActivity.getSupportFragmentManager(), "ExchangeDialogFragment");
        }
    }

    private void onExchangeConfirmed(ExchangeDialogFragment dialog, FragmentActivity activity, String money) {
        Logger.debug("onExchange===>" + money);
        // An empty amount closes the dialog without sending a request.
        if (!TextUtils.isEmpty(money)) {
            exchangeFlowers(money, dialog, activity);
        } else {
            dialog.dismiss();
        }
    }

    /**
     * The loading dialog and the toast text use the passed activity because this fragment is
     * already dismissed when the request returns. The exchange dialog is closed only while it is
     * still added: one taken down meanwhile (e.g. by a rotation) has no fragment manager.
     */
    private void exchangeFlowers(String money, DialogFragment dialog, FragmentActivity activity) {
        final String token = PreferenceStore.getString("access_token");
        // order_src and wallet_type are always sent as 1; only the amount varies.
        HttpClient.post((ApiUrls.BASE_URL + ApiUrls.MONEY_EXCHANGE))
                .params("access_token", token)
                .params("order_src", String.valueOf(1))
                .params("wallet_type", String.valueOf(1))
                .params("money", money)
                .execute(new ResponseCallback<CommonBean>(new DialogProvider() {
                    @Override
                    public Dialog getDialog() {
                        return new LoadingDialog(activity);
                    }
                }, true, true) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        ToastUtils.show((Object) activity.getText(R.string.exchange_success).toString());
                        // Refreshing the user pushes the new coin count through the user-info
                        // LiveData.
                        UserSession.getInstance().refreshUser(false);
                        if (dialog.isAdded()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // The base handler runs first, and then the server message is shown again
                        // as a toast.
                        super.onError(e);
                        ToastUtils.show((Object) e.getMessage());
                        if (dialog.isAdded()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    private void loadBanner() {
        // Without app config the banner keeps its layout visibility. Otherwise the image is loaded
        // every time, and the config flag alone decides whether it shows.
        if (GlobalConfigManager.getInstance().getAppConfig() != null) {
            boolean hasBanner = GlobalConfigManager.getInstance().getAppConfig().isAcRechargeBanner();
            Glide.with(firstFlushImage).asDrawable()
                    .load(R.drawable.recharge_activity_dialog_banner_bg)
                    .centerCrop()
                    .dontAnimate()
                    .into(firstFlushImage);
            if (!hasBanner) {
                firstFlushImage.setVisibility(View.GONE);
            } else {
                firstFlushImage.setVisibility(View.VISIBLE);
            }
        }
    }


    private void openCouponRecharge() {
        // No coupon can be chosen before a price exists. The current couponId is passed so the
        // chooser knows which coupon is applied.
        if (TextUtils.isEmpty(selectedPrice)) {
            return;
        }
        CommActivity.startChooseCoupon(requireActivity(), selectedPrice,
                "1", couponId);
    }

    /**
     * Runs on the main thread, so it can update views directly. Only events of type 108 are read,
     * as a coupon choice to apply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        if (event.getType() == 108) {
            CouponInfoBean couponInfoBean = event.getCouponInfoBean();
            updateCouponInfo(couponInfoBean, true);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the EventBus subscription made in initData. The billing connection exists
        // only on the debug path, hence the null check.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (googlePayHelper != null) {
            googlePayHelper.endConnection();
        }
    }
}
