/*
 * Shows the entries behind one income record as a flat, ungrouped list, under its own top bar
 * titled with the record's remark. newInstance packs the record's values into arguments.
 * parseArguments moves them into fields and into the base class's month, and loadTransactions
 * sends them with the page counter on every request. Refreshes replace the list through the base
 * replaceItems, while load-more pages are added to it.
 */
package com.calvevik.date.main.me.wallet;

import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.adapter.AccountDetailAdapter;
import com.calvevik.date.main.adapter.IncomeInfoAdapter;
import com.calvevik.date.main.http.user.model.IncomeInfoItem;
import com.calvevik.date.main.http.user.model.TransactionBean;

import java.util.List;

/**
 * <p>收入详情</p>
 */

public class IncomeInfoFragment extends BillSubFragment<IncomeInfoItem> {
    private String roomId;
    private String incomeType;
    private String fromUserId;
    private String remark;
    private String ctime;

    /**
     * Each value goes under its own key. yearMonth is stored under "date_year" and read back into
     * month.
     */
    public static IncomeInfoFragment newInstance(String ctime, String roomId, String incomeType, String fromUserId, String remark, String yearMonth) {
        Bundle args = new Bundle();
        args.putString("room_id", roomId);
        args.putString("income_type", incomeType);
        args.putString("from_user_id", fromUserId);
        args.putString("remark", remark);
        args.putString("ctime", ctime);
        args.putString("date_year", yearMonth);
        IncomeInfoFragment fragment = new IncomeInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle data) {
        // Because month is set here, the first load is already filtered. The bill pages, by
        // contrast, start with no month.
        month = data.getString("date_year");
        roomId = data.getString("room_id");
        incomeType = data.getString("income_type");
        // Falls back to "0" when the key is absent or holds null.
        fromUserId = data.getString("from_user_id", "0");
        remark = data.getString("remark");
        ctime = data.getString("ctime");

        Logger.debug("initArgs mRoomId=" + roomId + ": mIncomeType=" + incomeType + ": mFromUserId=" + fromUserId + ":remark=" + remark + ": ctime=" + ctime);
    }

    @Override
    protected void onContentReady() {
        // super runs first, so the list and adapter exist before the top bar is set up.
        super.onContentReady();
        setTopBarLeftIconResource(R.drawable.back_black);
        // The remark passed in the arguments becomes the bar's title.
        setTopBarTitle(remark);

        setTopBarBottomLineVisible(true);
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean isImmersionEnabled() {
        return true;
    }

    @Override
    protected AccountDetailAdapter<IncomeInfoItem> createAdapter() {
        return new IncomeInfoAdapter(requireContext(), recyclerView, getType());
    }

    @Override
    protected void appendItems(List<IncomeInfoItem> items) {
        // Load-more pages are added as they arrive. A refresh goes through the base replaceItems,
        // which replaces the data.
        adapter.addData(items);
    }

    @Override
    protected List<IncomeInfoItem> extractItems(TransactionBean bean) {
        return bean.mIncomeInfoItems;
    }

    @Override
    protected boolean isStickyEnabled() {
        return false;
    }

    @Override
    protected void onEmptyViewReady() {
        TextView hintTv = findView(R.id.frag_consumer_records_hint_tv);
        hintTv.setText(getString(R.string.no_income_details));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getType() {
        return 3;
    }

    @Override
    protected LiveData<TransactionBean> loadTransactions() {
        // Every request carries all of the record's values plus page, size 20 and month, so each
        // page targets the same record.
        return ApiRepository.getInstance()
                .fetchTransactionDetails(UserSession.getInstance().getAccessToken(), roomId, incomeType, fromUserId, page, 20, ctime, month);
    }
}
