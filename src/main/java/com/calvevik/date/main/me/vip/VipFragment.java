/*
 * Shows the VIP membership page: the user's avatar, name and VIP state, a grid of purchasable
 * plans and privileges, and the purchase flow through WeChat or Alipay. After the view is ready,
 * initData fills the header and wires the adapter, and onFirstLoad fetches VIP info and then the
 * plan list to build the rows. A click on the pay row opens a channel picker; the chosen channel
 * checks that the app is installed, creates a server order, then hands off to the matching payment
 * SDK. Lifecycle callbacks release the payment objects and report stay time and pay clicks to
 * analytics.
 */
package com.calvevik.date.main.me.vip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.meldetro.thirdplatform.pay.AlipayPayTask;
import com.meldetro.thirdplatform.share.PayRecordManager;
import com.meldetro.thirdplatform.share.WechatApi;
import com.meldetro.thirdplatform.share.WechatApiFactory;
import com.meldetro.thirdplatform.share.WxPayRequest;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.pay.PayResult;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.RechargeAlipayBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.http.user.model.VIPInfo;
import com.calvevik.date.main.me.adapter.VipAdapter;
import com.calvevik.date.main.me.bean.OrderListBean;
import com.calvevik.date.main.me.bean.VipBean;
import com.calvevik.date.main.me.bean.VipItem;
import com.calvevik.date.main.me.bean.VipPrivilegeBean;
import com.calvevik.date.main.me.dialog.PayDialogFragment;
import com.calvevik.date.main.me.viewmodel.VipViewModel;
import com.calvevik.date.model.DialogStyleData;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.VipExpiredReminderDialog;
import com.calvevik.date.view.dialog.VipReceiverWelfareDialog;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers on the default EventBus for the whole fragment lifetime (onCreate to onDestroy), not
 * just while the view exists.
 */
public class VipFragment extends BaseDataFragment {
    /**
     * Created lazily by initWxPayApi and reused; onDestroyView releases it and sets it back to
     * null.
     */
    private WechatApi wxPayApi;
    private VipViewModel viewModel;

    private CircleImageView userAvatar;
    private TextView nicknameText;
    private TextView stateText;
    private RecyclerView contentRecycler;

    private VipAdapter adapter;
    /**
     * Holds the in-flight Alipay task so that a new payment or view teardown can dispose it first.
     */
    private Disposable payDisposable;
    /**
     * Set on every onResume; zero means the page has never resumed, and both analytics reports
     * skip while it is zero.
     */
    private long resumeTime;

    public static VipFragment newInstance(Bundle args) {
        VipFragment fragment = new VipFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Lazy loading defers the network fetch to onFirstLoad instead of running it during setup.
     */
    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean needsUserInfo() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_vip);
    }

    /**
     * The top bar is made transparent and ImmersionBar places its container below the status bar,
     * so the page background shows through behind the title.
     */
    @Override
    protected void onContentReady() {
        initTopBarViews();
        setTopBarBackgroundColor(getResources().getColor(R.color.transparent));
        setTopBarLeftIconResource(R.drawable.back_white);
        setTopBarTitle(getString(R.string.dt_vip));
        setTopBarTitleColor(getResources().getColor(R.color.white));
        findView(R.id.top_bar_container_fl).setBackgroundColor(getResources().getColor(R.color.transparent));
        ImmersionBar.setTitleBar(this, findView(R.id.top_bar_container_fl));

        userAvatar = (CircleImageView) findView(R.id.vip_user_avatar_civ);
        nicknameText = (TextView) findView(R.id.vip_user_nickname_tv);
        stateText = (TextView) findView(R.id.vip_state_tv);
        contentRecycler = (RecyclerView) findView(R.id.vip_content_rv);
    }

    /**
     * Runs before onFirstLoad, so the adapter and viewModel exist by the time buildVipList fills
     * the rows.
     */
    @Override
    protected void initData() {
        viewModel = ViewModelProviders.of(this).get(VipViewModel.class);
        // Without a cached user the header stays empty, but the adapter and listeners are still
        // set up below.
        UserInfo userInfo = UserSession.getInstance().getUser();

        if (userInfo != null) {
            RequestManager requests = Glide.with(this);
            RequestBuilder<Drawable> drawableGlideRequest = requests.load(userInfo.getAvatar());
            drawableGlideRequest.placeholder(R.drawable.icon_user_default_avatar).into(userAvatar);
            nicknameText.setText(userInfo.getName());
            // These values stay at their defaults unless vipInfo reports an active VIP, so a null
            // vipInfo shows the "not open" text.
            int vipDays = 0;
            boolean isVip = false;
            VIPInfo vipInfo = userInfo.mVIPInfo;
            if (vipInfo != null && vipInfo.isVIP()) {
                isVip = true;
                vipDays = vipInfo.getVipActiveDays();
                String text = getString(R.string.dt_vip_duration, vipDays);
                stateText.setText(text);
            }
            if (!isVip) {
                stateText.setText(getString(R.string.dt_not_open_vip));
            } else {
                Logger.debug("vipDays====>" + vipDays);
                // A reminder to renew appears when fewer than two days are left: 1 day shows the
                // dialog, 2 days does not.
                if (vipDays < 2) {
                    DialogStyleData styleData = new DialogStyleData();
                    styleData.leftBtnSelected = true;
                    styleData.leftBtnText = getString(R.string.give_up_identity);
                    styleData.rightBtnColor = getResources().getColor(R.color.color_A77424);
                    styleData.rightBtnBg = R.drawable.shape_recharge_vip_bg;
                    styleData.rightBtnText = getString(R.string.renew_vip);
                    VipExpiredReminderDialog dialog = VipExpiredReminderDialog.newInstance(styleData);
                    dialog.setCancelListener(new CommDialogFragment.CommDialogListener() {
                        @Override
                        public void onConfirm() {
                            // Renewing from the reminder reports the pay click as coming from an
                            // existing VIP.
                            showPayDialog(true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getChildFragmentManager(), "VipExpiredReminderDialog");
                }
            }
        }

        adapter = new VipAdapter();
        // A three-column grid; privilege rows take one column each, so they lay out three per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header, plan and privilege-title rows fill the whole row
                int type = adapter.getItemViewType(position);
                return 1 == type ||
                        3 == type ||
                        2 == type ||
                        5 == type ? layoutManager.getSpanCount() : 1;
            }
        });
        // With no item animator, notifyItemChanged after claiming a reward redraws the row in
        // place without a cross-fade.
        contentRecycler.setItemAnimator(null);
        contentRecycler.setLayoutManager(layoutManager);
        contentRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                VipBean vipBean = VipFragment.this.adapter.getItem(position);
                // Only the type-3 row starts payment; it passes its own VIP flag so the click
                // report can tell renewal from first purchase.
                if (vipBean.getItemType() == 3) {
                    showPayDialog(vipBean.mIsVip);
                }
            }
        });

        // Child clicks handle the reward claim on the privilege title row, which is built with
        // both the VIP flag and the received flag.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                VipBean bean = VipFragment.this.adapter.getItem(position);
                // A VIP who has already claimed only gets a debug log; nothing is sent to the
                // server.
                if (bean.isReceived && bean.mIsVip) {
                    Logger.debug("已领取奖励=============>");
                } else {
                    if (bean.mIsVip) {
                        LiveData<LiveDataRespData<CommonBean>> dataLiveData = viewModel.fetchVipPayState();
                        if (dataLiveData != null) {
                            // Observing with the view lifecycle owner stops delivery once the view
                            // is destroyed, so the callback never touches a released adapter.
                            dataLiveData.observe(getViewLifecycleOwner(), new Observer<LiveDataRespData<CommonBean>>() {
                                @Override
                                public void onChanged(LiveDataRespData<CommonBean> respData) {
                                    if (respData.success) {
                                        // Marking the bean locally and refreshing only this
                                        // position updates the row without rebuilding the list.
                                        bean.isReceived = true;
                                        VipFragment.this.adapter.notifyItemChanged(position);
                                        DialogStyleData styleData = new DialogStyleData();
                                        styleData.singleBtn = true;
                                        styleData.singleBtnSelected = true;
                                        styleData.singleBtnText = getString(R.string.i_know_l);
                                        VipReceiverWelfareDialog.newInstance(respData.mData.coin, styleData)
                                                .show(getChildFragmentManager(), "VipReceiverWelfareDialog");
                                    } else {
                                        ToastUtils.show((Object) respData.mException.getMessage());
                                    }
                                }
                            });
                        }
                    } else {
                        // Non-VIP users are told to open VIP instead of being sent to the server.
                        ToastUtils.show((Object) getString(R.string.open_vip_tips));
                    }
                }
            }
        });
    }

    /**
     * The click is reported before the selection check, so it is counted even when no plan is
     * selected and no dialog opens.
     */
    protected void showPayDialog(boolean isVip) {
        reportPayClick(isVip);
        // The plan is captured when the dialog opens, so the payment uses that plan even if the
        // selection changes while the dialog is showing.
        final VipItem selectedItem = adapter.getSelectedItem();
        if (selectedItem != null) {
            final PayDialogFragment dialog = PayDialogFragment.newInstance();
            dialog.setCancelListener(new PayDialogFragment.PayListener() {
                @Override
                public void onPayChannelSelected(int payType) {
                    dialog.dismiss();
                    pay(payType, selectedItem);
                }
            });
            dialog.show(getChildFragmentManager(), "PayDialogFragment");
        }
    }

    /**
     * Type 1 goes to WeChat and type 2 to Alipay; any other value does nothing. Each branch stops
     * with a toast if the app is missing, before any order is created.
     */
    private void pay(final int payType, final VipItem item) {
        if (payType == 1) {
            initWxPayApi();
            if (!wxPayApi.isWechatInstalled()) {
                ToastUtils.show((Object) getText(R.string.pls_install_wechat).toString());
                return;
            }
            requestPayOrder(payType, item);
        } else if (payType == 2) {
            if (!isAlipayInstalled(requireActivity())) {
                ToastUtils.show((Object) getText(R.string.pls_install_alipay).toString());
                return;
            }
            requestPayOrder(payType, item);
        }
    }

    /**
     * Both channels create their order through createAlipayOrder; payType picks which fields of
     * the response get used.
     */
    private void requestPayOrder(final int payType, final VipItem item) {
        if (viewModel != null) {
            showLoading(false);
            // The loading indicator is dismissed on any emission; a null bean means order creation
            // failed, and then only the loading state is cleared.
            viewModel.createAlipayOrder(payType, item.id).observe(this, new Observer<RechargeAlipayBean>() {
                @Override
                public void onChanged(RechargeAlipayBean rechargeAlipayBean) {
                    dismissLoading();
                    UserInfo userInfo = UserSession.getInstance().getUser();
                    if (userInfo != null && rechargeAlipayBean != null) {
                        // The order is tracked as a recharge click once an order id exists,
                        // whether or not payment later succeeds.
                        AnalyticsTracker.trackRechargeClick(userInfo.isFirstRecharge(), 10, String.valueOf(rechargeAlipayBean.getOrder_id()));
                    }
                    if (rechargeAlipayBean != null) {//订单创建成功
                        if (payType == 1) {//微信支付
                            payByWechat(rechargeAlipayBean, item);
                        } else if (payType == 2) {//支付宝支付
                            payByAlipay(rechargeAlipayBean, item);
                        }
                    }
                }
            });
        }
    }

    /**
     * The order is saved to PayRecordManager before launching WeChat, because the WeChat result
     * arrives outside this fragment and the saved record is the only link back to the amount and
     * months.
     */
    private void payByWechat(RechargeAlipayBean rechargeAlipayBean, VipItem vipItem) {
        PayRecordManager.getInstance().saveOrder(String.valueOf(rechargeAlipayBean.getOrder_id()), String.valueOf(vipItem.money), String.valueOf(vipItem.month), 10);
        WxPayRequest payRequest = new WxPayRequest();
        payRequest.appId = rechargeAlipayBean.getAppid();
        payRequest.partnerId = rechargeAlipayBean.getPartnerid();
        payRequest.prepayId = rechargeAlipayBean.getPrepayid();
        payRequest.nonceStr = rechargeAlipayBean.getNoncestr();
        payRequest.timeStamp = rechargeAlipayBean.getTimestamp();
        payRequest.packageValue = rechargeAlipayBean.getPackageValue();
        payRequest.sign = rechargeAlipayBean.getSign();
        // Makes sure the API exists, since this path can run without going through pay.
        initWxPayApi();
        wxPayApi.pay(payRequest);
    }

    /**
     * Alipay's pay call blocks until the user finishes, so it runs on the io scheduler and the
     * result is handled on the main thread.
     */
    private void payByAlipay(final RechargeAlipayBean bean, final VipItem vipItem) {
        // Disposing any earlier task first keeps a second tap from leaving two result handlers
        // alive.
        disposePayTask();
        payDisposable = Single.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                String payInfo = bean.getQuery();
                Logger.log(payInfo);
                return AlipayPayTask.getInstance().pay(VipFragment.this.requireActivity(), payInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> resultMap) throws Exception {
                        PayResult payResult = new PayResult(resultMap);
                        String message = payResult.getMessage();
                        String resultCode = payResult.getResultCode();
                        Logger.log(message + "***" + resultCode);
                        // A result code of 9000 counts as success: it toasts and closes the host
                        // activity with no tracking call here. All other codes are tracked as
                        // failed recharges.
                        if (TextUtils.equals(resultCode, "9000")) {
                            ToastUtils.show((Object) getText(R.string.pay_success).toString());
                            closePage();
                        } else {
                            // Code 6001 skips the failure toast but still reaches the tracking
                            // call below; any other code shows the failure text with the code
                            // appended, e.g. "…4000".
                            if (!TextUtils.equals(resultCode, "6001")) {
                                ToastUtils.show((Object) (getText(R.string.pay_failure).toString() + resultCode));
                            }
                            UserInfo userInfo = UserSession.getInstance().getUser();
                            if (userInfo != null) {
                                AnalyticsTracker.trackRechargeResult(userInfo.getId(), userInfo.getName(), userInfo.getSex(), 10,
                                        String.valueOf(vipItem.money), String.valueOf(vipItem.month),
                                        String.valueOf(bean.getOrder_id()), false, ("alipayResult code=" + resultCode), "支付宝");
                            }
                        }
                    }
                }, e -> onAlipayError(e));
    }

    /**
     * Handles errors raised while starting or running the Alipay task; it only toasts the generic
     * failure, and the order is not tracked.
     */
    private void onAlipayError(Throwable throwable) throws Exception {
        Logger.log("启动支付宝异常=========>");
        ToastUtils.show((Object) getText(R.string.pay_failure).toString());
    }

    /**
     * Delivered on the main thread so closing the activity is safe; type 23 closes the page and
     * every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent bean) {
        switch (bean.getType()) {
            case 23:
                closePage();
                break;
        }
    }

    private void closePage() {
        finishHostActivity();
    }

    /**
     * Reports Alipay as installed when any activity can handle a view intent for the Alipay URI
     * scheme; nothing is launched.
     */
    protected boolean isAlipayInstalled(Context context) {
        boolean result = false;
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            result = true;
        }
        return result;
    }

    /**
     * Creates and registers the WeChat API at most once until onDestroyView clears it; both pay
     * and payByWechat call it, so order does not matter.
     */
    private void initWxPayApi() {
        if (wxPayApi == null) {
            wxPayApi = WechatApiFactory.create(requireActivity(), null, true);
            wxPayApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    /**
     * The two requests are chained: VIP info must arrive first because buildVipList reads its VIP
     * state and renew flag.
     */
    @Override
    protected void onFirstLoad() {
        super.onFirstLoad();
        LiveData<LiveDataRespData<VIPInfo>> data = viewModel.getVipInfo();
        if (data != null) {
            data.observe(this, new Observer<LiveDataRespData<VIPInfo>>() {
                @Override
                public void onChanged(LiveDataRespData<VIPInfo> respData) {
                    // On failure the list is never built and the page shows only the toast with
                    // the exception message.
                    if (respData.success) {
                        VIPInfo vipInfo = respData.mData;
                        buildVipList(vipInfo);
                    } else {
                        ToastUtils.show((Object) respData.mException.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the whole list each time the order list emits, in a fixed order: header (1), plans
     * (2), pay row (3), privilege title (5), then one row per privilege (4).
     */
    private void buildVipList(final VIPInfo vipInfo) {
        viewModel.getOrderList().observe(this, new Observer<List<OrderListBean.OrderItem>>() {
            @Override
            public void onChanged(List<OrderListBean.OrderItem> orderItems) {
                List<VipBean> list = new ArrayList<>();
                VipBean vipBean = new VipBean();
                vipBean.type = 1;
                vipBean.title = getString(R.string.dt_open_vip);
                list.add(vipBean);

                // index counts plans only, so selectedIndex is an index into vipItems, not an
                // adapter position; it stays -1 when no plan is recommended.
                int index = 0, selectedIndex = -1;
                List<VipItem> vipItems = new ArrayList<>();
                for (OrderListBean.OrderItem orderItem : orderItems) {
                    VipItem vipItem = new VipItem();
                    vipItem.id = orderItem.id;
                    vipItem.currPrice = String.valueOf(orderItem.money);
                    vipItem.originPrice = getString(R.string.dt_vip_origin_price, String.valueOf(orderItem.originMoney));
                    // The saving is shown only when positive: originMoney 30 and money 18 give 12,
                    // and equal prices leave diffPrice unset.
                    int diffPrice = orderItem.originMoney - orderItem.money;
                    if (diffPrice > 0) {
                        vipItem.diffPrice = getString(R.string.dt_vip_diff_price, String.valueOf(diffPrice));
                    }
                    vipItem.title = orderItem.label;
                    // If several plans are marked recommended, the last one wins.
                    if (orderItem.recommend == 1) {
                        selectedIndex = index;
                    }
                    // Gives the label text, e.g. 3 months becomes "3" followed by the month
                    // string; the numeric month and money are kept separately for analytics and
                    // order records.
                    vipItem.duration = orderItem.month + requireActivity().getString(R.string.dt_month);
                    vipItem.month = orderItem.month;
                    vipItem.money = orderItem.money;
                    vipItems.add(vipItem);
                    index++;
                }
                vipBean = new VipBean();
                vipBean.type = 2;
                boolean isVip = vipInfo.vipState == 1;
                vipBean.mVipItems = vipItems;
                list.add(vipBean);

                vipBean = new VipBean();
                vipBean.mIsVip = isVip;
                vipBean.type = 3;
                list.add(vipBean);

                vipBean = new VipBean();
                vipBean.mIsVip = isVip;
                // The reward counts as claimable only when is_renew equals 1; any other value
                // shows it as already received.
                boolean isReceived = vipInfo.is_renew != 1;
                vipBean.isReceived = isReceived;
                vipBean.type = 5;
                vipBean.title = getString(R.string.dt_vip_privilege);

                list.add(vipBean);
                String[] vipTitles = getResources().getStringArray(R.array.vip_privilege);
                String[] vipSubTitles = getResources().getStringArray(R.array.vip_privilege_des);
                int[] iconResIds = new int[]{R.drawable.icon_privile_geexpose, R.drawable.icon_privile_flower,
                        R.drawable.icon_privile_recharge, R.drawable.icon_vip_record, R.drawable.icon_vip_nickname,
                        R.drawable.icon_vip_badges, R.drawable.icon_vip_recharge, R.drawable.icon_vip_rank};
                // The title array sets the row count, and the icon and description at the same
                // index are read in step with it.
                int len = vipTitles.length;
                for (int i = 0; i < len; i++) {
                    vipBean = new VipBean();
                    vipBean.type = 4;
                    vipBean.mPrivilegeBean = new VipPrivilegeBean();
                    vipBean.mPrivilegeBean.resId = iconResIds[i];
                    vipBean.mPrivilegeBean.func = vipTitles[i];
                    vipBean.mPrivilegeBean.des = vipSubTitles[i];
                    // Flags the first three privilege rows (indexes 0, 1, 2) as new.
                    vipBean.mPrivilegeBean.newPrivilege = i <= 2;
                    list.add(vipBean);
                }

                // The selection is applied before setList so the first bind already shows the
                // recommended plan selected.
                adapter.selectItem(selectedIndex);
                adapter.setList(list);
            }
        });
    }

    private void disposePayTask() {
        if (payDisposable != null) {
            payDisposable.dispose();
            payDisposable = null;
        }
    }

    /**
     * Resources are released while the fragment instance may still be reused, so the WeChat API is
     * nulled to force a fresh one through initWxPayApi.
     */
    @Override
    public void onDestroyView() {
        disposePayTask();
        if (adapter != null) {
            adapter.release();
        }
        if (wxPayApi != null) {
            wxPayApi.release();
            wxPayApi = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts the stay timer, so the reported duration covers only the latest
        // visible stretch.
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        reportStayDuration();
    }

    /**
     * Reports time on page as now minus resumeTime, e.g. resumed at 10,000 ms and stopped at
     * 25,000 ms gives 15,000 ms. It is skipped when there is no user or no user level; the level
     * string is parsed as an int.
     */
    private void reportStayDuration() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (resumeTime != 0 && userInfo != null) {
            if (userInfo.getUser_level() != null) {
                AnalyticsTracker.trackEnterMemberPage(userInfo.getId(), userInfo.getName(), userInfo.getSex(),
                        Integer.parseInt(userInfo.getUser_level().getLevel()), userInfo.getSex(),
                        (System.currentTimeMillis() - resumeTime));
            }
        }
    }

    /**
     * Uses the same guards as reportStayDuration; the type is 2 for a current VIP and 1 otherwise,
     * with the elapsed time since the last resume.
     */
    private void reportPayClick(boolean isVip) {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (resumeTime != 0 && userInfo != null) {
            if (userInfo.getUser_level() != null) {
                AnalyticsTracker.trackRechargeMember(userInfo.getId(), userInfo.getName(), userInfo.getSex(),
                        Integer.parseInt(userInfo.getUser_level().getLevel()), userInfo.getSex(),
                        isVip ? 2 : 1, (System.currentTimeMillis() - resumeTime));
            }
        }
    }
}
