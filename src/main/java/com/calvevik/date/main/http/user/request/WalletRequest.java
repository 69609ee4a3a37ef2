/*
 * Gathers wallet query and exchange parameters through chained setters and maps them onto
 * WalletApi calls for records, detail, recharge menu and exchange. There are two families of send
 * methods. The earlier ones pass the inherited url and include amount, while the ones after the
 * separator get their token from accessToken(), which prefers url over the setToken value. setType
 * writes status, setTypeCode writes type, and setTabType and setPageNum alias setSubType and
 * setPageNo. As a result one field can land in different argument slots depending on which send
 * method is called.
 */
package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.WalletApi;
import com.calvevik.date.main.http.user.model.CashWithdrawalItem;
import com.calvevik.date.main.http.user.model.ConsumeBean;
import com.calvevik.date.main.http.user.model.ConsumerItem;
import com.calvevik.date.main.http.user.model.IncomeInfoItem;
import com.calvevik.date.main.http.user.model.IncomeItem;
import com.calvevik.date.main.http.user.model.RechargeMenuBean;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class WalletRequest extends ApiConfig {

    private final WalletApi api;

    private String token;
    private String pageNo;
    private String pageSize;
    private String startDate;
    private String endDate;
    private String status;
    private String subType;
    private String amount, bankId;

    private String type;
    private String category;

    private String toAccId, mobile, code;

    public WalletRequest(WalletApi api) {
        this.api = api;
    }

    public WalletRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public WalletRequest setStartDate(String startDate) {
        this.startDate = startDate;
        return this;
    }

    public WalletRequest setEndDate(String endDate) {
        this.endDate = endDate;
        return this;
    }

    public WalletRequest setPageNo(String pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    /**
     * Fills status, which only fetchCashWithdrawal sends. The type used by fetchRechargeMenu comes
     * from setTypeCode.
     */
    public WalletRequest setType(String status) {
        this.status = status;
        return this;
    }

    public WalletRequest setSubType(String subType) {
        this.subType = subType;
        return this;
    }

    public WalletRequest setPageSize(String pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public WalletRequest setBankId(String bankId) {
        this.bankId = bankId;
        return this;
    }

    public WalletRequest setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public WalletRequest setTypeCode(String type) {
        this.type = type;
        return this;
    }

    public WalletRequest setCategory(String category) {
        this.category = category;
        return this;
    }

    public Observable<HttpResp> fetchCashWithdrawal() {
        // Sends status and startDate with token last. updateSettings calls the same endpoint with
        // mobile, toAccId and code instead.
        return api.transferToCoin(url, status, startDate, token);
    }


    public Observable<HttpResp<ResultList<CashWithdrawalItem>>> fetchConsumption() {
        // The three record lists here share the argument order url, pageNo, subType, amount, which
        // differs from the later fetch methods.
        return api.getCashWithdrawals(url, pageNo, subType, amount);
    }


    public Observable<HttpResp<ResultList<ConsumerItem>>> fetchConsumer() {
        return api.getConsumerRecords(url, pageNo, subType, amount);
    }


    public Observable<HttpResp<ResultList<IncomeItem>>> fetchIncome() {
        return api.getIncomeRecords(url, pageNo, subType, amount);
    }

    public Observable<HttpResp<ResultList<IncomeInfoItem>>> fetchIncomeInfo() {
        // The order differs from fetchIncomeInfos: here pageSize comes first after url, and amount
        // is included.
        return api.getRewardDetail(url, pageSize, bankId, endDate, pageNo, amount, subType, category);
    }

    public Observable<HttpResp<ConsumeBean>> fetchConsumeBean() {
        return api.getConsumeRecords(url, pageNo, subType, amount);
    }

    public Observable<HttpResp<RechargeMenuBean>> fetchRechargeMenu() {
        // type is null unless setTypeCode was called.
        return api.getRechargeMenu(accessToken(), type);
    }

    // ---- builder names used by UserRepository; the access token is url, else the token set ----

    private String accessToken() {
        // Returns null when neither url nor the setToken value is set.
        return url != null ? url : token;
    }

    /** The tab of a record list (sent as date_year). */
    public WalletRequest setTabType(String tabType) {
        return setSubType(tabType);
    }

    public WalletRequest setPageNum(String pageNum) {
        return setPageNo(pageNum);
    }

    public WalletRequest setToAccId(String toAccId) {
        this.toAccId = toAccId;
        return this;
    }

    public WalletRequest setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public WalletRequest setCode(String code) {
        this.code = code;
        return this;
    }

    // The bill lists (UserRepository.get*Transactions) set tabType = page, pageSize = month, pageNum = limit.
    public Observable<HttpResp<ResultList<IncomeItem>>> fetchIncomes() {
        // With setTabType("1"), setPageSize("3") and setPageNum("20"), the call receives "1", "3",
        // "20" after the token. Under the mapping above that is page 1, month value 3 and limit
        // 20.
        return api.getIncomeRecords(accessToken(), subType, pageSize, pageNo);
    }

    public Observable<HttpResp<ResultList<ConsumerItem>>> fetchExpends() {
        // Same argument order as fetchIncomes, so the same builder values mean page, month and
        // limit here too.
        return api.getConsumerRecords(accessToken(), subType, pageSize, pageNo);
    }

    public Observable<HttpResp<ResultList<CashWithdrawalItem>>> fetchCashWithdrawals() {
        return api.getCashWithdrawals(accessToken(), subType, pageSize, pageNo);
    }

    public Observable<HttpResp<ConsumeBean>> fetchConsumeRecords() {
        // Unlike the three lists above, this sends pageNo before subType, so the same builder
        // values fill the slots in the order pageNo, subType, pageSize.
        return api.getConsumeRecords(accessToken(), pageNo, subType, pageSize);
    }

    /** Detail of one income: rid startDate, src endDate, from_user_id category, ctime bankId (page, limit, month as above). */
    public Observable<HttpResp<ResultList<IncomeInfoItem>>> fetchIncomeInfos() {
        // The page fields go out in page, limit, month order (subType, pageNo, pageSize), between
        // category and bankId.
        return api.getRewardDetail(accessToken(), startDate, endDate, category, subType, pageNo, pageSize, bankId);
    }

    /** The wallet's exchange to flowers (WalletFragment via ApiRepository.updateSettings): money toAccId, wallet_type mobile, order_src code. */
    public Observable<HttpResp> updateSettings() {
        // Any of mobile, toAccId or code that was never set is passed as null, and nothing here
        // checks them before the call.
        return api.transferToCoin(accessToken(), mobile, toAccId, code);
    }
}
