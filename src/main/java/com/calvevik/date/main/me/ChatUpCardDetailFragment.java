/*
 * Shows a paged list of chat-up card records grouped under one header per day, newest day first.
 * onContentReady builds the RecyclerView with a sticky item decoration and a load-more hook,
 * initData shows the loading page and creates the PageInfo, and onFirstLoad fetches the first
 * page; both the adapter and pageInfo must exist before that call. Each response goes through
 * groupByDate, which merges records into the groupedRecords map that is kept across pages and
 * returns the flattened list for the adapter. An error or an empty result on the first page
 * switches to the empty page, while an empty later page only changes the adapter state.
 */
package com.calvevik.date.main.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.baseadapter.BaseLoadAdapter;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.ChatUpCardDetailBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.adapter.ChatUpCardDetailAdapter;
import com.calvevik.date.view.itemdecoration.StickyItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ChatUpCardDetailFragment extends BaseDataFragment {
    private RecyclerView recyclerView;
    private ChatUpCardDetailAdapter adapter;
    /**
     * Page cursor created in initData; it is advanced before each load-more request and stepped
     * back if that request fails.
     */
    private PageInfo pageInfo;

    public static Fragment newInstance() {
        return new ChatUpCardDetailFragment();
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, parent, false);
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.empty_consumer_records_layout, parent, false);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_chat_up_card_detail);
    }

    @Override
    protected void onContentReady() {
        initTopBar();
        recyclerView = (RecyclerView) findView(R.id.rv_chat_up_card_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StickyItemDecoration());
        adapter = new ChatUpCardDetailAdapter(requireActivity(), recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnLoadMoreListener(new BaseLoadAdapter.OnLoadMoreListener() {
            @Override
            public void fetchMoreData() {
                // The page is advanced before the request so that loadRecords sends the next page
                // number.
                pageInfo.nextPage();
                loadRecords(true);
            }
        });
    }

    private void initTopBar() {
        setTopBarTitle(getString(R.string.chat_up_card_detail));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
    }

    @Override
    protected void onEmptyViewReady() {
        TextView tvConsumerRecordsHint = (TextView) findView(R.id.frag_consumer_records_hint_tv);
        tvConsumerRecordsHint.setText(getString(R.string.chat_up_card_detail_none));
    }

    @Override
    protected void initData() {
        // The loading page stays up until the first response chooses between content and the empty
        // page.
        showLoading2();
        pageInfo = new PageInfo();
    }

    @Override
    protected void onFirstLoad() {
        // The adapter is reset to state 1 before the first fetch, the same state that is used when
        // a full batch arrives.
        adapter.setState(1);
        loadRecords(false);
    }

    /**
     * Fetches one page with the stored access token. isLoadMore tells the callbacks whether a
     * failure or an empty result replaces the whole screen with the empty page or only touches the
     * adapter and page cursor.
     */
    private void loadRecords(boolean isLoadMore) {
        String token = PreferenceStore.getString2("access_token");
        getDisposables().add(((LiveDataRequest) HttpClient
                .newRequest(ApiUrls.apiBaseUrl + ApiUrls.planetChatCardRecordsPath)
                .params("access_token", token)
                .params("page", "" + pageInfo.page)
                .params("limit", "" + pageInfo.pageSize))
                .requestResult(new HttpCallback2<ChatUpCardDetailBean>() {
                    @Override
                    public void onSuccess(ChatUpCardDetailBean bean) {
                        handleResponse(bean);
                    }

                    @Override
                    public void onError(final ApiException error) {
                        ApiErrorHandler.handle(error);
                        if (!isLoadMore) {
                            showEmpty2();
                        } else {
                            // The page was advanced before the request; step back so it is asked for again.
                            pageInfo.page--;
                        }
                    }

                    public void handleResponse(ChatUpCardDetailBean chatBean) {
                        // A null bean leaves the current page unchanged, so a first load that
                        // returns null keeps the loading page.
                        if (chatBean != null) {
                            if (chatBean.getList() == null || chatBean.getList().size() <= 0) {
                                if (isLoadMore) {
                                    adapter.setState(4);
                                } else {
                                    showEmpty2();
                                }
                            } else {
                                // A batch of fewer than 20 records sets state 4 and a batch of 20
                                // or more sets state 1. For example, 20 records give state 1 and 7
                                // records give state 4.
                                if (chatBean.getList().size() < 20) {
                                    adapter.setState(4);
                                } else {
                                    adapter.setState(1);
                                }
                                // The returned list holds every page merged so far, not just this
                                // batch, because groupedRecords survives between load-more calls.
                                List<ChatUpCardDetailBean.ListBean> list = groupByDate(chatBean.getList(), isLoadMore);

                                adapter.setItems(list);
                                if (!isLoadMore) {
                                    // Only the first page switches from loading to content,
                                    // because later pages are already on screen.
                                    showContent();
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Maps each day key to that day's entries, a header first and then its records, ordered by
     * compareDescending. It lives across pages and is cleared only on a first-page load.
     */
    private Map<Integer, List<ChatUpCardDetailBean.ListBean>> groupedRecords;

    /**
     * Builds one group per local calendar day of each record's ctime and flattens the groups in
     * map order. A record whose day already has a group is appended to that group, so a day split
     * across two pages still shows a single header.
     */
    private List<ChatUpCardDetailBean.ListBean> groupByDate(List<ChatUpCardDetailBean.ListBean> recordList, boolean isLoadMore) {
        // TreeMap 自动按时间降序排序
        if (groupedRecords == null) {
            // Created once, on first use. The comparator puts larger keys, which are later days,
            // first.
            groupedRecords = new TreeMap<>((o1, o2) -> compareDescending(o1, o2));
        }
        if (!isLoadMore) {
            // A first-page load drops the groups from earlier loads so that records are not shown
            // twice.
            groupedRecords.clear();
        }

        // Calendar.getInstance() uses the device's default time zone, so day boundaries follow
        // local time.
        Calendar calendar = Calendar.getInstance();
        int size = recordList.size();
        for (int j = 0; j < size; j++) {
            ChatUpCardDetailBean.ListBean record = recordList.get(j);
            calendar.setTimeInMillis(record.getCtime()); // 使用时间戳设置时间

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // The record carries its own year, month and day as well as the header.
            record.setYear(year);
            record.setMonth(month);
            record.setDay(day);

            // 使用年月日作为Key进行分组，保证排序
            String ss = String.format(Locale.US, "%02d", month);
            String dd = String.format(Locale.US, "%02d", day);

            // The zero-padded month and day make an eight-digit key, so integer order matches
            // calendar order. For example, a year Y with month 3 and day 7 gives Y followed by
            // "03" and "07", which equals Y*10000 + 307, and that is above every key from month 2
            // of the same year.
            String key = year + ss + dd;
            int key2 = Integer.parseInt(key);
            List<ChatUpCardDetailBean.ListBean> list = groupedRecords.get(key2);
            if (list == null) {
                list = new ArrayList<>();
                // The first record of a day creates a header entry, flagged with setMenu(true) and
                // holding only the date. It stays at index 0 of that day's group.
                ChatUpCardDetailBean.ListBean menu = new ChatUpCardDetailBean.ListBean();
                menu.setMenu(true);
                menu.setYear(year);
                menu.setMonth(month);
                menu.setDay(day);
                list.add(menu);
                groupedRecords.put(key2, list);
            }

            ChatUpCardDetailBean.ListBean data = list.get(0);
            list.add(record);
        }

        List<ChatUpCardDetailBean.ListBean> groupedList = new ArrayList<>();
        // values() iterates in comparator order, so the result runs from the newest day to the
        // oldest, with each header followed by its records in arrival order.
        for (List<ChatUpCardDetailBean.ListBean> groupItems : groupedRecords.values()) {
            if (groupItems != null) {
                groupedList.addAll(groupItems);
            }
        }
        return groupedList;
    }

    // 降序比较器
    private static int compareDescending(Integer a, Integer b) {
        // b - a is positive when b is larger, which sorts larger keys first.
        return b - a;
    }
}
