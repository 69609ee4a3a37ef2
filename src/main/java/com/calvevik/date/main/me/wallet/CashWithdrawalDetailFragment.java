/*
 * Shows the mCashWithdrawalItems of a month's response grouped into days, newest day first. Each
 * day starts with a header row holding that day's summed Total_money. Pages come from
 * fetchTransactionsSummary using the shared page counter and a page size of 20. A refresh rebuilds
 * dailyGroups from scratch, while a load-more adds to it. Either way, the whole flattened list is
 * handed to the adapter again.
 */
package com.calvevik.date.main.me.wallet;

import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.calvevik.date.R;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.adapter.AccountDetailAdapter;
import com.calvevik.date.main.adapter.CashWithdrawalAdapter;
import com.calvevik.date.main.http.user.model.CashWithdrawalItem;
import com.calvevik.date.main.http.user.model.TransactionBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>可提现详情</p>
 */

public class CashWithdrawalDetailFragment extends BillSubFragment<CashWithdrawalItem> {
    //yyyyMMdd, items
    private Map<Integer, List<CashWithdrawalItem>> dailyGroups;

    public static CashWithdrawalDetailFragment newInstance() {
        return new CashWithdrawalDetailFragment();
    }

    @Override
    protected void onEmptyViewReady() {
        TextView hintTv = findView(R.id.frag_consumer_records_hint_tv);
        hintTv.setText(getString(R.string.no_cash_withdrawal_details));
    }

    @Override
    protected AccountDetailAdapter<CashWithdrawalItem> createAdapter() {
        return new CashWithdrawalAdapter(requireContext(), recyclerView, getType());
    }

    @Override
    protected void appendItems(List<CashWithdrawalItem> items) {
        adapter.setData(groupByDate(items, true));
    }

    @Override
    protected void replaceItems(List<CashWithdrawalItem> items) {
        adapter.setData(groupByDate(items, false));
    }

    /**
     * Sorts items into day groups, newest day first. Each group starts with a header item carrying
     * year, month, day and the running sum of Total_money. With append false, earlier groups are
     * cleared first. With true, they are kept, so a header's sum keeps growing across pages.
     */
    private List<CashWithdrawalItem> groupByDate(List<CashWithdrawalItem> data, boolean append) {
        // Keys are compared in reverse, so the TreeMap iterates newest day first. With eight-digit
        // keys, o2 - o1 stays far from int overflow.
        if (dailyGroups == null) {
            dailyGroups = new TreeMap<>(
                    (o1, o2) -> o2 - o1
            );
        }
        if (!append) {
            dailyGroups.clear();
        }
        // Calendar uses the device's default time zone, so an item's day is its local day.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0, size = data.size(); i < size; i++) {
            CashWithdrawalItem item = data.get(i);
            calendar.setTimeInMillis(item.getCtime());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            item.year = year;
            item.month = month;
            item.day = day;
            // Year, two-digit month and two-digit day are joined and parsed. Year Y, month 4, day
            // 7 gives Y*10000 + 407, so numeric order matches day order.
            int mapKey = Integer.parseInt(year + String.format(Locale.US, "%02d", month) + String.format(Locale.US, "%02d", day));
            List<CashWithdrawalItem> items = dailyGroups.get(mapKey);
            CashWithdrawalItem menu;
            // The first item of a day creates the header and makes it element 0. Later items for
            // that day find the header there.
            if (items == null) {
                items = new ArrayList<>();
                menu = new CashWithdrawalItem();
                menu.isMenu = true;
                menu.year = year;
                menu.month = month;
                menu.day = day;
                items.add(menu);
                dailyGroups.put(mapKey, items);
            } else {
                menu = items.get(0);
            }
            // Total_money is parsed as a float. A value that isn't a number makes parseFloat throw
            // and stops the grouping.
            menu.totalNum += Float.parseFloat(item.getTotal_money());
            items.add(item);
        }
        // The result holds every stored group, not just this page's items, which is why
        // appendItems also uses setData.
        List<CashWithdrawalItem> newDatas = new ArrayList<>();
        for (List<CashWithdrawalItem> items : dailyGroups.values()) {
            if (items != null) {
                newDatas.addAll(items);
            }
        }
        return newDatas;
    }

    @Override
    protected List<CashWithdrawalItem> extractItems(TransactionBean bean) {
        return bean.mCashWithdrawalItems;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected LiveData<TransactionBean> loadTransactions() {
        // page and month come from the base class. The size of 20 matches the page-size check in
        // loadData.
        return ApiRepository.getInstance()
                .fetchTransactionsSummary(
                        UserSession.getInstance().getAccessToken(), page, 20, month);
    }

    @Override
    protected int getType() {
        return 2;
    }
}
