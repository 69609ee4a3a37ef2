/*
 * Fills a horizontal RecyclerView with 18 filter entries and turns taps on them into selection
 * callbacks. The selector owns the adapter and layout manager and registers itself as the
 * adapter's click listener. It keeps the last chosen position and entry. Taps go through
 * selectFilter, which highlights the row, scrolls to it and notifies OnFilterSelectedListener;
 * reapplySelection later replays the stored position without notifying. Position 0 is the empty
 * entry and is reported with a null filter.
 */
package com.tencent.qcloud.ugckit.custom.filter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.filter.adpater.FilterAdapter;
import com.tencent.qcloud.ugckit.custom.filter.view.CenterLayoutManager;
import com.tencent.qcloud.ugckit.utils.MainHandler;

import java.util.ArrayList;
import java.util.List;

public class FilterSelector implements FilterAdapter.OnItemClickListener2 {
    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Context context;
    private OnFilterSelectedListener selectedListener;
    private List<com.tencent.liteav.beauty.BeautyData> filterList;
    private com.tencent.liteav.beauty.BeautyData selectedFilter;
    /**
     * This is the position reapplySelection replays, and it defaults to the first entry.
     */
    private int selectedIndex = 0;

    public FilterSelector(RecyclerView recyclerView, Context context) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutManager = new CenterLayoutManager(context);
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new FilterAdapter(this.context);
        this.recyclerView.setAdapter(adapter);
        this.adapter.setOnItemClickListener(this);
        // Loading runs last because it needs the adapter created above.
        loadFilterItems();
    }


    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.selectedListener = listener;
    }

    /**
     * The order of entries sets the positions reported to listeners: 0 is the empty choice, and
     * 1-17 follow in the order they are added.
     */
    private void loadFilterItems() {
        filterList = new ArrayList<>();
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.icon_record_nothing,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_none)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.biaozhun,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_standard)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.yinghong,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_cheery)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.yunshang,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_cloud)));

        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.chunzhen,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_pure)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.bailan,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_orchid)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.yuanqi,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_vitality)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.chaotuo,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_super)));

        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.xiangfen,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_fragrance)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.fwhite,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_white)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.langman,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_romantic)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.qingxin,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_fresh)));

        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.weimei,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_beautiful)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.fennen,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_pink)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.huaijiu,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_reminiscence)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.landiao,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_blues)));

        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.qingliang,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_cool)));
        filterList.add(new com.tencent.liteav.beauty.BeautyData(R.drawable.rixi,  getContext().getResources().getString(R.string.beauty_setting_pannel_filter_Japanese)));

        // Any entry chosen earlier is handed to the adapter, which finds its row by equality when
        // binding, and is then cleared here. On the first load from the constructor it is null.
        adapter.setSelectedFilter(selectedFilter);
        selectedFilter = null;
        adapter.setItems(filterList);
        if(dataLoadedListener != null){
            dataLoadedListener.onDataLoaded();
        }
    }

    /**
     * Only stores the index; nothing is highlighted or reported until reapplySelection runs.
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    private Context getContext() {
        return context;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps pass imitativeSelectedState true, notify true and type 1, while reapplySelection
        // passes false, false and 0.
        selectFilter(position, true, true, 1);
    }

    private void selectFilter(int position, boolean imitativeSelectedState, boolean notify, int type) {
        // Returns without changes for missing views, an empty list and positions outside
        // 0..size-1. That includes the -1 that getAdapterPosition gives for a row with no adapter
        // position.
        if (recyclerView == null || adapter == null || layoutManager == null
                || filterList == null || filterList.size() <= 0 || filterList.size() <= position || position < 0) {
            return;
        }

        com.tencent.liteav.beauty.BeautyData filter = filterList.get(position);
        if(filter == null){
            return;
        }
        // The highlight, scroll and index update happen even when notify is false, so a replay
        // restores the visuals without firing callbacks.
        adapter.setSelectedPosition(position);
        recyclerView.scrollToPosition(position);
        selectedIndex = position;
        if (selectedListener != null && notify) {
            // For example, tapping position 3 calls onFilterSelected(entry 3, true, 1, 3), while
            // tapping 0 calls onFilterSelected(null, true, 1, 0).
            if (position != 0) {
                selectedListener.onFilterSelected(filter, imitativeSelectedState, type, position);
            } else {
                selectedListener.onFilterSelected(null, imitativeSelectedState, type, position);
            }
        }
        selectedFilter = filter;
    }

    public void reapplySelection() {
        // The replay runs on the main-thread handler after 100 ms and reads selectedIndex at that
        // point, not when it is posted.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectFilter(selectedIndex, false, false, 0);
            }
        }, 100);
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(com.tencent.liteav.beauty.BeautyData filter, boolean imitativeSelectedState, int type, int position);
    }

    /**
     * Called at the end of loadFilterItems, but only when it has been set.
     */
    private DataLoadedListener dataLoadedListener;

    public interface DataLoadedListener {
        void onDataLoaded();
    }
}
