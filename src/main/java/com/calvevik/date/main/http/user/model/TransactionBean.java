/*
 * Groups several lists in public fields: the record types that WalletApi returns for spending,
 * income, withdrawals and reward details, plus SumBean totals. All of them start null, because the
 * no-argument constructor sets nothing.
 */
package com.calvevik.date.main.http.user.model;

import com.calvevik.date.main.bean.SumBean;

import java.util.List;

/**
 * @desc: 交易记录
 */

public class TransactionBean {
    public List<ConsumerItem> mExpendItems;
    public List<IncomeItem> mIncomeItems;

    public List<CashWithdrawalItem> mCashWithdrawalItems;
    public List<IncomeInfoItem> mIncomeInfoItems;

    public List<SumBean> mSumBeans;

    public TransactionBean() {
    }

    @Override
    public String toString() {
        return "TransactionBean{" +
                "mExpendItems=" + mExpendItems +
                ", mIncomeItems=" + mIncomeItems +
                ", mCashWithdrawalItems=" + mCashWithdrawalItems +
                ", mIncomeInfoItems=" + mIncomeInfoItems +
                ", mSumBeans=" + mSumBeans +
                '}';
    }

}
