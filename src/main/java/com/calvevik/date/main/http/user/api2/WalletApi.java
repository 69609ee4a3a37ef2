package com.calvevik.date.main.http.user.api2;

import com.calvevik.date.main.http.user.model.CashWithdrawalItem;
import com.calvevik.date.main.http.user.model.ConsumeBean;
import com.calvevik.date.main.http.user.model.ConsumerItem;
import com.calvevik.date.main.http.user.model.IncomeInfoItem;
import com.calvevik.date.main.http.user.model.IncomeItem;
import com.calvevik.date.main.http.user.model.RechargeMenuBean;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * @desc: 网络钱包相关的api
 */

public interface WalletApi {

    /**
     * 获取网络充值相关的数据
     */
    @FormUrlEncoded
    @POST("/user/account/rechargeMenu")
    Observable<HttpResp<RechargeMenuBean>> getRechargeMenu(@Field("access_token") String token,
                                                                     @Field("client_type") String clientType);
    /**
     * 提现转为虚拟币
     * @param type 钱包类型
     * @param money 要转为虚拟币的金额
     * @param orderSrc  订单来源
     */
    @FormUrlEncoded
    @POST("/user/account/toCoin")
    Observable<HttpResp> transferToCoin(@Field("access_token") String token,
                               @Field("wallet_type") String type,
                               @Field("money") String money,
                               @Field("order_src") String orderSrc);

    /**
     * 获取网络场景收益有关的网络数据
     * @param rId   收益ID
     * @param src  来源
     * @param ctime 时间戳
     */
    @FormUrlEncoded
    @POST("/user/account/rewardDetail")
    Observable<HttpResp<ResultList<IncomeInfoItem>>> getRewardDetail(@Field("access_token") String token,
                                                            @Field("rid") String rId,
                                                            @Field("src") String src,
                                                            @Field("from_user_id") String fromUserId,
                                                            @Field("page") String page,
                                                            @Field("limit") String limit,
                                                            @Field("date_year") String dateYear,
                                                            @Field("ctime") String ctime);

    /**
     * 获取网络提现记录有关的网络数据
     */
    @FormUrlEncoded
    @POST("/user/account/withdraws")
    Observable<HttpResp<ResultList<CashWithdrawalItem>>> getCashWithdrawals(@Field("access_token") String token,
                                                                   @Field("page") String page,
                                                                   @Field("date_year") String dateYear,
                                                                   @Field("limit") String limit);

    /**
     * 获取网络消费记录有关的网络数据
     */
    @FormUrlEncoded
    @POST("/user/account/outputs")
    Observable<HttpResp<ResultList<ConsumerItem>>> getConsumerRecords(@Field("access_token") String token,
                                                             @Field("page") String page,
                                                             @Field("date_year") String dateYear,
                                                             @Field("limit") String limit);

    /**
     * 获取网络收益记录有关的网络数据
     */
    @FormUrlEncoded
    @POST("/user/account/rewardsV1")
    Observable<HttpResp<ResultList<IncomeItem>>> getIncomeRecords(@Field("access_token") String token,
                                                         @Field("page") String page,
                                                         @Field("date_year") String dateYear,
                                                         @Field("limit") String limit);

    /**
     * 获取消费的明细
     */
    @FormUrlEncoded
    @POST("/user/account/consumeRecords")
    Observable<HttpResp<ConsumeBean>> getConsumeRecords(@Field("access_token") String token,
                                               @Field("page") String page,
                                               @Field("date_year") String dateYear,
                                               @Field("limit") String limit);
}
