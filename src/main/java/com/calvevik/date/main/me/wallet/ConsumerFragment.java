/*
 * Shows the mExpendItems of a month's response grouped into days, newest day first. Each day is
 * preceded by a header row whose totalNum sums the day's getMoney values. Pages come from
 * fetchTransactionsByType with the shared page counter and a page size of 20. A refresh rebuilds
 * dailyGroups, a load-more adds to it, and each time the full flattened list replaces the
 * adapter's data.
 */
package com.calvevik.date.main.me.wallet;

import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.calvevik.date.R;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.adapter.AccountDetailAdapter;
import com.calvevik.date.main.adapter.ConsumerAdapter;
import com.calvevik.date.main.http.user.model.ConsumerItem;
import com.calvevik.date.main.http.user.model.TransactionBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>消费记录</p>
 */

public class ConsumerFragment extends BillSubFragment<ConsumerItem> {
    //yyyyMMdd, items
    private Map<Integer, List<ConsumerItem>> dailyGroups;

    public static ConsumerFragment newInstance() {
        return new ConsumerFragment();
    }

    @Override
    protected void onEmptyViewReady() {
        TextView hintTv = findView(R.id.frag_consumer_records_hint_tv);
        hintTv.setText(getString(R.string.no_expenditure_details));
    }

    @Override
    protected AccountDetailAdapter<ConsumerItem> createAdapter() {
        return new ConsumerAdapter(requireContext(), recyclerView, getType());
    }

    @Override
    protected void appendItems(List<ConsumerItem> items) {
        adapter.setData(groupByDate(items, true));
    }

    @Override
    protected void replaceItems(List<ConsumerItem> items) {
        adapter.setData(groupByDate(items, false));
    }

    /**
     * Builds day groups, newest first. The first element of every group is a header whose totalNum
     * sums getMoney of that day's items. When append is false, old groups are dropped first. When
     * true, they stay and new items join existing days.
     */
    private List<ConsumerItem> groupByDate(List<ConsumerItem> data, boolean append) {
        // Reverse key order puts newer days first when the groups are flattened at the end.
        if (dailyGroups == null) {
            dailyGroups = new TreeMap<>(
                    (o1, o2) -> o2 - o1
            );
        }
        if (!append) {
            dailyGroups.clear();
        }
        // Calendar uses the device's default time zone, so grouping follows the local day of each
        // ctime.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0, size = data.size(); i < size; i++) {
            ConsumerItem item = data.get(i);
            calendar.setTimeInMillis(item.getCtime());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            item.year = year;
            item.month = month;
            item.day = day;
            // The key is year, two-digit month and two-digit day joined as digits. Month 4, day 7
            // of year Y gives Y*10000 + 407, so larger keys are later days.
            int mapKey = Integer.parseInt(year + String.format(Locale.US, "%02d", month) + String.format(Locale.US, "%02d", day));
            List<ConsumerItem> items = dailyGroups.get(mapKey);
            ConsumerItem menu;
            // A day seen for the first time gets a header at index 0 of its group. items.get(0)
            // below relies on that position.
            if (items == null) {
                items = new ArrayList<>();
                menu = new ConsumerItem();
                menu.isMenu = true;
                menu.year = year;
                menu.month = month;
                menu.day = day;
                items.add(menu);
                dailyGroups.put(mapKey, items);
            } else {
                menu = items.get(0);
            }
            // getMoney is added directly as a number, unlike the other pages, which parse a string
            // amount.
            menu.totalNum += item.getMoney();
            items.add(item);
        }
        // Rebuilt from all groups on each call, so appendItems replaces the adapter data with the
        // complete list.
        List<ConsumerItem> newDatas = new ArrayList<>();
        for (List<ConsumerItem> items : dailyGroups.values()) {
            if (items != null) {
                newDatas.addAll(items);
            }
        }
        return newDatas;
    }

    @Override
    protected List<ConsumerItem> extractItems(TransactionBean bean) {
        return bean.mExpendItems;
    }

    @Override
    protected int getType() {
        return 1;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected LiveData<TransactionBean> loadTransactions() {
        // Requests the base class's current page at size 20 for the chosen month.
        return ApiRepository.getInstance()
                .fetchTransactionsByType(
                        UserSession.getInstance().getAccessToken(), page, 20, month);
    }
}
