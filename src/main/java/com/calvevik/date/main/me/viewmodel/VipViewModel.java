/*
 * Runs the membership requests of the VIP screen: the member order list, the user's membership
 * info, an order for a chosen item and a cashback query. getOrderList and createAlipayOrder each
 * fill a fresh SingleLiveData from an HttpCallback2 and send errors to ApiErrorHandler; getVipInfo
 * and fetchVipPayState return HttpClient's requestLiveData result directly. No state is kept
 * between calls.
 */
package com.calvevik.date.main.me.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.RechargeAlipayBean;
import com.calvevik.date.main.http.user.model.VIPInfo;
import com.calvevik.date.main.me.bean.OrderListBean;
import com.calvevik.date.model.LiveDataRespData;

import java.util.List;

public class VipViewModel extends ViewModel {

    /**
     * 获取会员订单列表
     */
    public LiveData<List<OrderListBean.OrderItem>> getOrderList() {
        SingleLiveData<List<OrderListBean.OrderItem>> liveData = new SingleLiveData<>();
        HttpClient.get(ApiUrls.apiUrl(ApiUrls.memberIndexPath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .param("client_type", "1")
                .param("is_google", FeatureFlags.isDebugMode ? "1" : "0")
                .requestResult(new HttpCallback2<OrderListBean>() {
                    @Override
                    public void onSuccess(OrderListBean res) {
                        onOrderListLoaded(res);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        ApiErrorHandler.handle(exception);
                    }

                    private void onOrderListLoaded(OrderListBean res) {
                        List<OrderListBean.OrderItem> orderList = res.list;
                        // A null or empty list, like an error, leaves the LiveData without a
                        // value, so observers only ever receive a non-empty list.
                        if (null != orderList && orderList.size() > 0) {
                            liveData.setValue(orderList);
                        }
                    }
                });

        return liveData;
    }

    /**
     * 获取全部的会员数据
     */
    public LiveData<LiveDataRespData<VIPInfo>> getVipInfo() {
        return HttpClient.get(ApiUrls.apiUrl(ApiUrls.memberSelfPath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .requestLiveData(VIPInfo.class, true);
    }

    /**
     * 支付宝支付
     */
    public LiveData<RechargeAlipayBean> createAlipayOrder(int payType, int orderId) {
        SingleLiveData<RechargeAlipayBean> liveData = new SingleLiveData<>();
        HttpClient.get(ApiUrls.apiUrl(ApiUrls.memberRenewPath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .param("order_src", String.valueOf(1))
                .param("pay_type", String.valueOf(payType))
                .param("member_id", String.valueOf(orderId))
                .requestResult(new HttpCallback2<RechargeAlipayBean>() {
                    @Override
                    public void onSuccess(RechargeAlipayBean orderBean) {
                        onRechargeLoaded(orderBean);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        ApiErrorHandler.handle(exception);
                        // After the shared error handling, null is set so observers learn the
                        // order failed; they must treat a null value as failure.
                        liveData.setValue(null);
                    }

                    private void onRechargeLoaded(RechargeAlipayBean data) {
                        liveData.setValue(data);
                    }
                });
        return liveData;

    }
    /**
     * 查询后台是否有返现
     */
    public LiveData<LiveDataRespData<CommonBean>> fetchVipPayState() {
        return HttpClient.get(ApiUrls.apiUrl(ApiUrls.memberRewardPath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .requestLiveData(CommonBean.class, true);
    }
}
