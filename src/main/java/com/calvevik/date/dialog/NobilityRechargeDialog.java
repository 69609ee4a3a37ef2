/*
 * Lets the user pick a noble price option, a pay method and a coupon, then places an order and
 * hands it to the WeChat, Alipay or UnionPay SDK. Each change of price clears the held coupon and
 * requests coupon info for the new price. A coupon chosen on the picker screen comes back as an
 * EventBus event of type 108. The pay button checks that the needed app is installed, submits the
 * order and routes the reply by payType. Alipay runs on a worker thread and returns its result
 * through payHandler, and EventBus registration and the coupon request disposables last from
 * initData until dismiss.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.pay.PayResult;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.callback.SimpleCallback;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.main.adapter.RechargeNobilityMenuAdapter;
import com.calvevik.date.main.bean.CouponInfoBean;
import com.calvevik.date.main.bean.NobilityPriceBean;
import com.calvevik.date.main.bean.RechargeAlipayBean;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.NobleIcons;
import com.meldetro.thirdplatform.pay.AlipayPayTask;
import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.meldetro.thirdplatform.share.WxPayRequest;
import com.meldetro.thirdplatform.manager.ThirdPlatformManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NobilityRechargeDialog extends Dialog implements View.OnClickListener {

    private AppCompatActivity activity;
    private RechargeNobilityMenuAdapter menuAdapter;
    private RecyclerView menuRecyclerView;
    private Button payButton;
    private RelativeLayout wechatPayLayout;
    private RelativeLayout alipayPayLayout;
    private RelativeLayout unionPayLayout;
    private LinearLayout couponLayout;
    private TextView couponText;
    private TextView payMoneyText;

    /**
     * The option whose class and type are sent with the order; the item click listener keeps it in
     * step with selectedIndex.
     */
    private NobilityPriceBean selectedPrice;

    private int selectedIndex = 0;
    private int pendingIndex = -1;
    private List<NobilityPriceBean> priceList;
    private WechatApi wxPayApi;
    /**
     * 1 is WeChat, 2 is Alipay and 4 is UnionPay, matching the rows that updatePayTypeSelection
     * selects. It is read by onPayClick and again when the order reply arrives.
     */
    private int payType = 1;
    /**
     * Price string of the selected option. It is sent as the coupon request's money and is also
     * used to drop stale coupon replies.
     */
    private String price;
    /**
     * Both are cleared before every coupon request and on every coupon view reset. couponCode is
     * sent with the order only when it is non-empty.
     */
    private String couponCode;
    private String couponId;

    /**
     * Taken from the first list item and used only for the success dialog's name and icon.
     */
    private int nobleClassId;

    /**
     * The context must be an AppCompatActivity, the list must be non-empty and defaultSelection
     * must be a valid index, since initData reads item 0 and item defaultSelection directly.
     */
    public NobilityRechargeDialog(Context context, int defaultSelection, List<NobilityPriceBean> list) {
        super(context, R.style.NormalDialogStyle);
        this.setContentView(R.layout.dialog_nobility_recharge);
        this.activity = (AppCompatActivity) context;
        this.selectedIndex = defaultSelection;
        this.priceList = list;
        bindViews();
        initData();
        setListeners();
    }

    private void bindViews() {
        menuRecyclerView = this.findViewById(R.id.rv_nobility_recharge);
        payButton = this.findViewById(R.id.btn_nobility_recharge_pay_now);
        wechatPayLayout = this.findViewById(R.id.rl_pay_wechat);
        alipayPayLayout = this.findViewById(R.id.rl_pay_alipay);
        unionPayLayout = this.findViewById(R.id.rl_pay_union);
        couponLayout = findViewById(R.id.ll_coupons);
        couponText = findViewById(R.id.tv_coupons);
        payMoneyText = findViewById(R.id.tv_pay_money);
    }

    /**
     * initDisposables must run before loadCoupons, which adds its request to the disposables.
     * Every item is deselected first so only the default option ends up marked.
     */
    private void initData() {
        initDisposables();
        EventBus.getDefault().register(this);
        nobleClassId = priceList.get(0).getNobleClassId();
        wxPayApi = WechatApiFactory.create(activity, "YOUR_WECHAT_APP_ID", true);
        // Three price options per row.
        menuRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        menuAdapter = new RechargeNobilityMenuAdapter(activity);
        menuRecyclerView.setAdapter(menuAdapter);
        for (int i = 0; i < priceList.size(); i++) {
            priceList.get(i).setSelect(false);
        }
        NobilityPriceBean defaultItem = priceList.get(selectedIndex);
        defaultItem.setSelect(true);
        price = defaultItem.getPrice();
        selectedPrice = defaultItem;
        menuAdapter.setNewInstance(priceList);

        // Matches the payType default of 1.
        updatePayTypeSelection(1);
        loadCoupons(price);

    }

    private CompositeDisposable disposables;

    private void initDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
    }

    private void setListeners() {
        payButton.setOnClickListener(this);
        wechatPayLayout.setOnClickListener(this);
        alipayPayLayout.setOnClickListener(this);
        unionPayLayout.setOnClickListener(this);

        couponLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openAgreement();
            }
        });


        // Tapping the already selected item does nothing. Otherwise the new item is marked and the
        // old one at selectedIndex unmarked, and both rows are updated. Coupons are reloaded for
        // the new price before selectedIndex moves.
        menuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                if (selectedIndex == position) {
                    return;
                }

                selectedPrice = (NobilityPriceBean) adapter.getData().get(position);
                selectedPrice.setSelect(true);
                price = selectedPrice.getPrice();
                menuAdapter.setData(position, selectedPrice);

                NobilityPriceBean lastItem = (NobilityPriceBean) adapter.getData().get(selectedIndex);
                lastItem.setSelect(false);
                menuAdapter.setData(selectedIndex, lastItem);

                loadCoupons(price);
                selectedIndex = position;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nobility_recharge_pay_now:
                onPayClick();
                break;
            case R.id.rl_pay_wechat:
                payType = 1;
                updatePayTypeSelection(1);
                break;
            case R.id.rl_pay_alipay:
                payType = 2;
                updatePayTypeSelection(2);
                break;
            case R.id.rl_pay_union:
                payType = 4;
                updatePayTypeSelection(4);
                break;
            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Clears all three rows, then selects one; any value other than 1 or 2 selects the UnionPay
     * row.
     */
    private void updatePayTypeSelection(int payType) {
        wechatPayLayout.setSelected(false);
        alipayPayLayout.setSelected(false);
        unionPayLayout.setSelected(false);

        if (payType == 1) {
            wechatPayLayout.setSelected(true);
        } else if (payType == 2) {
            alipayPayLayout.setSelected(true);
        } else {
            unionPayLayout.setSelected(true);
        }
    }

    /**
     * The parameter shadows the price field, and the callbacks compare the two so a reply for an
     * earlier selection is dropped. For example, choosing 30 and then 98 before the first reply
     * arrives makes the 30 reply return early.
     */
    private void loadCoupons(final String price) {
        // Cleared before any request, so an old coupon is not kept for the new price even if the
        // request fails or price is empty.
        couponCode = "";
        couponId = "";
        if (TextUtils.isEmpty(price)) {
            return;
        }
        String access_token = PreferenceStore.getString("access_token");
        disposables.add(HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.couponCheckPath).param("access_token", access_token).param("money", price).param("product", "2")
                .requestResult(new SimpleCallback< CouponInfoBean>() {
                    @Override
                    public void onError(ApiException apiException) {
                        if (!TextUtils.equals(price, NobilityRechargeDialog.this.price)) {
                            return;
                        }
                        ApiErrorHandler.handle(apiException);
                        showCouponInfo(null, false);
                    }

                    @Override
                    public void onSuccess(CouponInfoBean data) {
                        if (!TextUtils.equals(price, NobilityRechargeDialog.this.price)) {
                            return;
                        }
                        showCouponInfo(data, false);
                    }
                }));
    }

    /**
     * Always starts from resetCouponView. A null bean shows the full price, and shows the
     * no-coupon text only when it came from the coupon picker. A bean with data stores its code
     * and id and shows the coupon hint.
     */
    private void showCouponInfo(CouponInfoBean bean, boolean isSelectCoupon) {
        resetCouponView();
        if (bean == null) {
            if (isSelectCoupon) {
                couponText.setText(activity.getString(R.string.no_coupon));
            }

            payMoneyText.setText(activity.getString(R.string.total_money, price));
        } else {
            if (bean.getData() != null) {
                couponCode = bean.getData().getCode();
                couponText.setTextColor(activity.getResources().getColor(R.color.color_fb446f));
                if (bean.getData().getType() == 1) {
                    couponText.setText(activity.getString(R.string.coupon_reduce_hint, bean.getData().getGive()));
                } else {
                    couponText.setText(activity.getString(R.string.coupon_add_flower_hint, bean.getData().getGive()));
                }

                // Type 1 subtracts give from price as floats; for example, price 98 and give 10
                // show 88. Other types show the full price. Both strings must parse as numbers, or
                // Float.valueOf throws NumberFormatException.
                payMoneyText.setText(activity.getString(R.string.total_money, bean.getData().getType() == 1 ? Float.valueOf(price) - Float.valueOf(bean.getData().getGive()) : price));

                couponId = bean.getData().getId() + "";
            } else {
                payMoneyText.setText(activity.getString(R.string.total_money, price));
            }
        }
    }

    private void resetCouponView() {
        couponCode = "";
        couponId = "";
        couponText.setTextColor(activity.getResources().getColor(R.color.color_CBCBCB));
        couponText.setText(activity.getString(R.string.coupon_no_can_use));
        payMoneyText.setText("");
    }

    /**
     * Sends the selected option's class and type, payType and order_src 1, adding coupon_code only
     * when a coupon is held. The callback gets a provider that builds a LoadingDialog.
     */
    private void submitOrder() {
        String access_token = PreferenceStore.getString("access_token");
        DialogProvider dialogFactory = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(activity);
            }
        };
        HttpParams httpParams = new HttpParams();
        if (!TextUtils.isEmpty(couponCode)) {
            httpParams.put("coupon_code", couponCode);
        }
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.nobleRenewPath).param("access_token", access_token).param("pay_type", payType + "").param("noble_id", selectedPrice.getNobleClassId() + "")
                .param("type", selectedPrice.getType() + "").param("order_src", "1").params(httpParams)
                .requestResult(new ResponseCallback< RechargeAlipayBean>(dialogFactory, true, false) {

                    @Override
                    public void onError(ApiException apiException) {
                        super.onError(apiException);
                    }

                    @Override
                    public void onSuccess(final RechargeAlipayBean data) {
                        // payType is read when the reply arrives and routes the reply to the
                        // matching SDK; values other than 1, 2 and 4 do nothing.
                        if (payType == 1) {
                            payByWechat(data);
                        } else if (payType == 2) {
                            payByAlipay(data);
                        } else if (payType == 4) {

                            Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
                            String json = mGson.toJson(data.getInfo());
                            Logger.log(json);
                            payByUnion(json);
                        }
                    }
                });
    }

    private void payByUnion(String orderInfo) {
        Logger.log(activity.toString());
        // In debug mode the SDK launch is skipped, so no UnionPay screen opens.
        if (!FeatureFlags.isDebugMode) {
            ThirdPlatformManager.getInstance().launchPay(activity, orderInfo);
        }
    }

    /**
     * Copies the server's signed fields into a WeChat pay request unchanged.
     */
    private void payByWechat(RechargeAlipayBean data) {
        Logger.log(data.getAppid());
        WxPayRequest wxRequest = new WxPayRequest();
        wxRequest.appId = data.getAppid();
        wxRequest.partnerId = data.getPartnerid();
        wxRequest.prepayId = data.getPrepayid();
        wxRequest.nonceStr = data.getNoncestr();
        wxRequest.timeStamp = data.getTimestamp();
        wxRequest.packageValue = data.getPackageValue();
        wxRequest.sign = data.getSign();
        wxPayApi.pay(wxRequest);
    }

    /**
     * alipay.pay returns its result map synchronously, so it runs on the work executor. The map is
     * wrapped in a Message with what set to SDK_PAY_FLAG and posted to payHandler.
     */
    private void payByAlipay(final RechargeAlipayBean data) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                String alilPayInfo = data.getQuery();
                Logger.log(alilPayInfo);
                AlipayPayTask alipay = AlipayPayTask.getInstance();
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.pay(activity, alilPayInfo);
                Logger.log(result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 在工作线程中调用支付
        Executor threadPool = TaskExecutor.getInstance().getWorkExecutor();
        threadPool.execute(payRunnable);
    }

    /**
     * WeChat and Alipay orders are submitted only when the app is present; otherwise a toast asks
     * the user to install it. UnionPay has no check.
     */
    private void onPayClick() {
        if (payType == 1) {
            if (wxPayApi.isWechatInstalled()) {
                submitOrder();
            } else {
                ToastUtils.show((Object) activity.getText(R.string.pls_install_wechat).toString());
            }
        } else if (payType == 2) {
            if (isAlipayInstalled(activity)) {
                submitOrder();
            } else {
                ToastUtils.show((Object) activity.getText(R.string.pls_install_alipay).toString());
            }
        } else if (payType == 4) {
            submitOrder();
        }
    }

    /**
     * Returns true when any installed activity can handle the alipays scheme URI.
     */
    public boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created with the looper of the thread that constructs the dialog, so handleMessage runs
     * there rather than on the worker that sent the message.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultInfo();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Logger.log(resultInfo + "***" + resultStatus);
                    // On 9000 the user is refreshed, this dialog is dismissed and a success dialog
                    // is shown for nobleClassId. Status 6001 is ignored silently. Any other
                    // status, such as 1234, shows the failure text with 1234 appended.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        String text = activity.getText(R.string.pay_success).toString();
                        ToastUtils.show((Object) text);
                        UserSession.getInstance().refreshUser(false);
                        NobilityRechargeDialog.this.dismiss();

                        NobilitySuccessDialog dialog = new NobilitySuccessDialog(activity, NobleIcons.getNobleName(activity, nobleClassId), NobleIcons.getNobleBigIcon(nobleClassId));
                        dialog.show();
                    } else if (!TextUtils.equals(resultStatus, "6001")) {
                        String text = activity.getText(R.string.pay_failure).toString();
                        ToastUtils.show((Object) (text + resultStatus));
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing until a price is set. Otherwise it opens the coupon chooser with the price,
     * product 2 and the current coupon id, and the pick comes back through onMsgEvent.
     */
    private void openAgreement() {
        if (TextUtils.isEmpty(price)) {
            return;
        }
        CommActivity.startChooseCoupon(activity, price, "2", String.valueOf(couponId));
    }

    /**
     * Delivered on the main thread. Type 108 carries the coupon picked in the chooser and shows it
     * with isSelectCoupon true, so a null bean shows the no-coupon text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent eventMessage) {
        switch (eventMessage.getType()) {
            case 108: {
                CouponInfoBean data = eventMessage.getCouponInfoBean();
                showCouponInfo(data, true);
            }
            default:
                break;
        }
    }

    /**
     * Disposing drops pending coupon replies so they no longer update views, and unregistering
     * stops further coupon events. disposables is nulled so a second dismiss skips the dispose.
     */
    @Override
    public void dismiss() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
        EventBus.getDefault().unregister(this);

        super.dismiss();
    }
}
