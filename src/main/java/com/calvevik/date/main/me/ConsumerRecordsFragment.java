/*
 * Shows the signed-in user's coin records as a paged list, grouped into days with a header row per
 * day, and lets the user filter by month. Each request result goes from loadRecords to
 * showRecords, which wraps the items and passes them to groupByDay. groupByDay merges them into
 * the recordsByDay map that persists across pages, and the whole flattened list is handed to the
 * adapter. The load-more listener and onFirstLoad share the page counter, and a month chosen in
 * the picker resets it to 1 before reloading.
 */
package com.calvevik.date.main.me;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.baseadapter.BaseLoadAdapter;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.adapter.ConsumerRecordsAdapter;
import com.calvevik.date.main.http.user.model.ConsumeBean;
import com.calvevik.date.main.me.picker.dialog.BlankPicker;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.date.model.ConsumerRecordsBean;
import com.calvevik.date.view.WrapContentLinearLayoutManager;
import com.calvevik.date.view.itemdecoration.StickyItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.picker.OptionPicker;

public class ConsumerRecordsFragment extends BaseDataFragment {

    /**
     * One-based page number sent with each request; onFirstLoad resets it to 1 and the load-more
     * listener bumps it before each further request.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    private ConsumerRecordsAdapter adapter;
    /**
     * Day key to that day's rows, where element 0 is always the synthetic header bean and the rest
     * are real records; it is created lazily in groupByDay and kept between load-more calls so
     * later pages merge into days already listed.
     */
    private Map<Integer, List<ConsumerRecordsBean>> recordsByDay;
    /**
     * Filter data and the picker are built on the first filter tap and then reused, so later taps
     * only call show().
     */
    private PickerSnapshot filterData;
    private OptionPicker monthPicker;
    /**
     * Stays null until a month is picked; after that every request, including load-more pages,
     * carries this year-month value.
     */
    private String queryMonth;
    /**
     * Read by onTopBarRightTextClick to ignore filter taps while the list moves.
     */
    private boolean scrolling;

    public static ConsumerRecordsFragment newInstance() {
        return new ConsumerRecordsFragment();
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_consumer_records, parent, false);
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, parent, false);
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.empty_consumer_records_layout, parent, false);
    }

    @Override
    protected void onContentReady() {
        initToolbar();

        recyclerView = (RecyclerView) findView(R.id.frag_consumer_records_rv);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any non-idle state, dragging or settling, counts as scrolling.
                scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        recyclerView.setItemAnimator(null);
        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StickyItemDecoration());
        adapter = new ConsumerRecordsAdapter(requireActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseLoadAdapter.OnLoadMoreListener() {
            @Override
            public void fetchMoreData() {
                // The page is advanced before the request, so loadRecords sends the next page
                // number.
                page++;
                loadRecords(true);
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.home_page_filter);
        // setCompoundDrawablesRelative draws a drawable with the bounds it already has, so bounds
        // are set to its intrinsic size first or the icon would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getTopBarRightText().setCompoundDrawablesRelative(drawable, null, null, null);
        getTopBarRightText().setText(getString(R.string.filter_out));
        getTopBarRightText().setTextColor(getResources().getColor(R.color.color_33));
    }

    @Override
    protected void onTopBarRightTextClick() {
        // Opening the picker is refused while the list is scrolling or computing layout.
        if (scrolling) return;
        if (recyclerView == null || recyclerView.isComputingLayout()) return;

        showMonthPicker();
    }

    private void showMonthPicker() {
        if (filterData == null) {
            filterData = GlobalConfigManager.getInstance().getAppConfig().getDateFilter();

            // If the config has no date filter yet, it is built once and then read again.
            if (filterData == null) {
                GlobalConfigManager.getInstance().getAppConfig().buildDateFilter();
                filterData = GlobalConfigManager.getInstance().getAppConfig().getDateFilter();
            }
        }
        if (monthPicker == null) {
            // The selection callback runs on each confirm; it rebuilds queryMonth and restarts
            // loading from the first page.
            monthPicker = new BlankPicker().createPickerView(requireContext(), 2, 5,
                    new OptionPicker.OnOptionSelectListener() {
                        @Override
                        public void onOptionSelect(OptionPicker dialog, int[] selected, OptionDataSet[] options) {
                            String year = options[0].getValue();
                            String month = options[1].getValue();
                            Logger.debug("year==" + year + "; month=" + month);
                            // The month is zero-padded after a hyphen, so a year value Y and month
                            // "7" give "Y-07".
                            queryMonth = year + String.format(Locale.ENGLISH, "-%02d", Integer.valueOf(Integer.parseInt(month)));
                            showLoading(true);
                            onFirstLoad();
                        }
                    });
            // The picker takes one data list per column source; here a single node list is wrapped
            // in a one-element array.
            monthPicker.setData(new List[]{filterData.nodes});

            List<String> labels = filterData.labels;
            // Labels are copied into an array because setSelectedWithValues takes varargs strings
            // for the initial selection.
            String[] stringLabels = new String[labels.size()];
            for (int i = 0; i < labels.size(); i++) {
                stringLabels[i] = labels.get(i);
            }
            monthPicker.setSelectedWithValues(stringLabels);
        }
        monthPicker.show();
    }

    private void initToolbar() {
        setTopBarTitle(getString(R.string.records_consume));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
    }

    @Override
    protected void initData() {
        showLoading2();
    }

    @Override
    protected void onFirstLoad() {
        // A fresh load clears the adapter back to state 1 and starts again from page 1, replacing
        // rather than appending groups.
        adapter.setState(1);
        page = 1;
        loadRecords(false);
    }

    private void loadRecords(boolean isLoadMore) {
        // Nothing is requested when no user is signed in.
        if (UserSession.getInstance().isLoggedIn()) {
            // The page size of 20 sent here is the same threshold showRecords uses to pick the
            // adapter state.
            ApiRepository.getInstance().fetchConsumeRecords(
                            UserSession.getInstance().getAccessToken(), page + "", queryMonth, String.valueOf(20))
                    .observe(this, bean -> showRecords(isLoadMore, bean));
        }
    }

    /**
     * Three outcomes: a non-empty page is grouped and shown; an empty load-more page only sets
     * adapter state 4; a null result or empty first page shows the empty view.
     */
    private void showRecords(boolean isLoadMore, ConsumeBean bean) {
        dismissLoading();
        if (bean != null) {
            List<ConsumeBean.ConsumeItem> list = bean.getList();
            if (list != null && list.size() > 0) {
                List<ConsumerRecordsBean> records = new ArrayList<>(list.size());
                for (int i = 0, size = list.size(); i < size; i++) {
                    ConsumerRecordsBean recordsBean = new ConsumerRecordsBean();
                    recordsBean.consumeItem = list.get(i);
                    records.add(recordsBean);
                }

                // A page shorter than the requested 20 rows sets state 4, a full page sets state
                // 1.
                if (records.size() < 20) {
                    adapter.setState(4);
                } else {
                    adapter.setState(1);
                }
                // groupByDay returns every grouped row so far, not only this page, so setRecords
                // receives the full list each time.
                records = groupByDay(records, isLoadMore);
                adapter.setRecords(records);

                // Load-more results stay in the content view that is already shown; only a first
                // load switches to it.
                if (!isLoadMore) {
                    showContent();
                }
                return;
            } else if (isLoadMore) {
                adapter.setState(4);
                return;
            }
        }
        // Reached for a null result on any load, or for an empty first page; a failed load-more
        // leaves the current view as it is.
        if (!isLoadMore) {
            showEmpty2();
        }
    }

    /**
     * 按天分组，同一天的放在一起
     *
     * @param records 外部传入的数据源
     * @return 重新重新分组后的数据列表
     */
    private List<ConsumerRecordsBean> groupByDay(List<ConsumerRecordsBean> records, boolean isLoadMore) {
        // The comparator puts larger keys first, so the newest day comes first in iteration order.
        if (recordsByDay == null) {
            recordsByDay = new TreeMap<>((integer, t1) -> compareDescending(integer, t1));
        }

        if (!isLoadMore) {
            //如果是第一页，需要清理分组数据，分页数据需要把之前的和新增的重新计算分组
            recordsByDay.clear();
        }

        final Calendar calendar = Calendar.getInstance();
        for (int i = 0, size = records.size(); i < size; i++) {
            ConsumerRecordsBean recordsBean = records.get(i);
            // ctime is treated as epoch milliseconds and split into fields in the device's default
            // time zone.
            calendar.setTimeInMillis(recordsBean.consumeItem.getCtime());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Date parts are written onto each item as well as the header bean.
            recordsBean.consumeItem.year = year;
            recordsBean.consumeItem.month = month;
            recordsBean.consumeItem.day = day;
            String keyStr;
            // Month and day are padded to two digits so the key is a yyyymmdd number; month 3 and
            // day 7 become "03" and "07", which makes keys order correctly as plain ints.
            keyStr = year + String.format(Locale.US, "%02d", month) + String.format(Locale.US, "%02d", day);
            int key = Integer.parseInt(keyStr);
            List<ConsumerRecordsBean> beanList = recordsByDay.get(key);
            ConsumerRecordsBean menuBean;
            // The first record of a new day creates the header bean at index 0; later records of
            // that day, including ones from later pages, reuse it and add to its totals.
            if (beanList == null) {
                beanList = new ArrayList<>();
                menuBean = new ConsumerRecordsBean();
                menuBean.consumeItem = new ConsumeBean.ConsumeItem();
                menuBean.consumeItem.isMenu = true;
                menuBean.consumeItem.year = year;
                menuBean.consumeItem.month = month;
                menuBean.consumeItem.day = day;
                beanList.add(menuBean);
                recordsByDay.put(key, beanList);
            } else {
                menuBean = beanList.get(0);
            }
            // Type 1 coins add to the day's income and type 0 to its spending; any other type
            // changes neither total but is still listed.
            if (recordsBean.consumeItem.getType() == 1) {
                menuBean.consumeItem.totalIncome += recordsBean.consumeItem.getCoin();
            } else if (recordsBean.consumeItem.getType() == 0) {
                menuBean.consumeItem.totalConsumer += recordsBean.consumeItem.getCoin();
            }
            beanList.add(recordsBean);
        }

        // Days are flattened in map order, newest first, each header followed by that day's
        // records in arrival order.
        records = new ArrayList<>();
        Collection<List<ConsumerRecordsBean>> lists = recordsByDay.values();
        for (List<ConsumerRecordsBean> beans : lists) {
            if (beans != null) records.addAll(beans);
        }
        return records;
    }

    /**
     * Keys are eight-digit day numbers, so the subtraction stays within int range and yields a
     * descending order.
     */
    private static int compareDescending(Integer num1, Integer num2) {
        return num2 - num1;
    }
}
