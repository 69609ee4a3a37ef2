/*
 * Shows a month's mIncomeItems grouped into days, newest day first. Each day's header holds the
 * summed money and, when the response includes a matching daily summary, that day's total from it.
 * extractItems attaches the response's summaries to the first item so that groupByDate can find
 * them. Tapping an item opens its detail screen with this page's month. Refreshes rebuild
 * dailyGroups and load-more pages extend it, and the full flattened list is set on the adapter
 * each time.
 */
package com.calvevik.date.main.me.wallet;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.calvevik.base.click.DecimalFormatUtils;
import com.calvevik.date.R;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.adapter.AccountDetailAdapter;
import com.calvevik.date.main.adapter.IncomeAdapter;
import com.calvevik.date.main.bean.SumBean;
import com.calvevik.date.main.http.user.model.IncomeItem;
import com.calvevik.date.main.http.user.model.TransactionBean;
import com.calvevik.date.main.me.CommActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>收入</p>
 */

public class IncomeFragment extends BillSubFragment<IncomeItem> {
    //yyyyMMdd, items
    private Map<Integer, List<IncomeItem>> dailyGroups;

    public static IncomeFragment newInstance() {
        return new IncomeFragment();
    }

    @Override
    protected void onEmptyViewReady() {
        TextView hintTv = findView(R.id.frag_consumer_records_hint_tv);
        hintTv.setText(getString(R.string.no_income_details));
    }

    @Override
    protected AccountDetailAdapter<IncomeItem> createAdapter() {
        IncomeAdapter adapter = new IncomeAdapter(requireContext(), recyclerView, getType());
        adapter.setOnItemClickListener(item -> {
            openIncomeDetail(item);
        });
        return adapter;
    }

    /**
     * A missing source or an empty user id is sent as "0", the same value IncomeInfoFragment falls
     * back to.
     */
    private void openIncomeDetail(IncomeItem item) {
        String userId;
        IncomeItem.IncomeFromBean from = item.getFrom();
        if (from == null || TextUtils.isEmpty(userId = from.getUser_id())) {
            userId = "0";
        }
        CommActivity.startIncomeInfo(requireContext()
                , item.getRid()
                , item.getSrc()
                , userId
                , item.getRemark(), item.getCtime(), month);
    }

    @Override
    protected void appendItems(List<IncomeItem> items) {
        adapter.setData(groupByDate(items, true));
    }

    @Override
    protected void replaceItems(List<IncomeItem> items) {
        adapter.setData(groupByDate(items, false));
    }

    /**
     * Day grouping like the other pages, newest day first. In addition, each new header takes the
     * day's realTotalNum from the summaries attached to the first item. data must be non-empty;
     * callers pass it only when its size is above 0. append false clears old groups first.
     */
    private List<IncomeItem> groupByDate(List<IncomeItem> data, boolean append) {
        if (dailyGroups == null) {
            dailyGroups = new TreeMap<>(
                    (o1, o2) -> o2 - o1
            );
        }
        if (!append) {
            dailyGroups.clear();
        }
        // On append these are the new page's summaries, so only headers created in this call read
        // them. Headers kept from earlier pages keep their realTotalNum.
        List<SumBean> sumBeans = data.get(0).mSumBeans;
        Calendar calendar = Calendar.getInstance();
        // Holds the last header touched. After the loop it is non-null whenever data had at least
        // one item.
        IncomeItem menu = null;
        for (int i = 0, size = data.size(); i < size; i++) {
            IncomeItem item = data.get(i);
            calendar.setTimeInMillis(item.getCtime());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            item.year = year;
            item.month = month;
            item.day = day;

            String monthStr = String.format(Locale.US, "%02d", month);
            String dayStr = String.format(Locale.US, "%02d", day);
            // Joined as digits: year Y, month 4, day 7 gives "04" and "07", so the key is Y*10000
            // + 407.
            int mapKey = Integer.parseInt(year + monthStr + dayStr);

            List<IncomeItem> items = dailyGroups.get(mapKey);
            if (items == null) {
                items = new ArrayList<>();
                menu = new IncomeItem();
                menu.isMenu = true;
                menu.year = year;
                menu.month = month;
                menu.day = day;
                //查阅当天真实交易额
                if (sumBeans != null && sumBeans.size() > 0) {
                    for (SumBean sumBean : sumBeans) {
                        if ((year + "-" + monthStr + "-" + dayStr).equals(sumBean.date)) {
                            menu.realTotalNum = sumBean.total;
                            break;
                        }
                    }
                }
                items.add(menu);
                dailyGroups.put(mapKey, items);
            } else {
                menu = items.get(0);
            }
            // money is parsed as a float. A value that isn't a number makes parseFloat throw.
            menu.totalNum += Float.parseFloat(item.money);
            items.add(item);
        }
        // Every header, including those from earlier pages, is passed through formatThreeDecimals
        // and parsed back, which limits the float sum to what that format keeps.
        if (menu != null) {
            for (List<IncomeItem> group : dailyGroups.values()) {
                IncomeItem header = group.get(0);
                header.totalNum = Float.parseFloat(DecimalFormatUtils.formatThreeDecimals(header.totalNum));
            }
        }
        List<IncomeItem> newDatas = new ArrayList<>();
        for (List<IncomeItem> items : dailyGroups.values()) {
            if (items != null) {
                newDatas.addAll(items);
            }
        }
        return newDatas;
    }

    @Override
    protected List<IncomeItem> extractItems(TransactionBean bean) {
        List<IncomeItem> items = bean.mIncomeItems;
        if (items != null && items.size() > 0) {
            //每日汇总挂在第一条上
            items.get(0).mSumBeans = bean.mSumBeans;
        }
        return items;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected LiveData<TransactionBean> loadTransactions() {
        // Uses the base class's page counter and month with a page size of 20.
        return ApiRepository.getInstance()
                .fetchTransactions(
                        UserSession.getInstance().getAccessToken(), page, 20, month);
    }

    @Override
    protected int getType() {
        return 0;
    }
}
