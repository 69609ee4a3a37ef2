/*
 * Binds each live record row to the record's name and its ctime, formatted as year-month-day
 * hour:minute. LoadMoreModule turns on the base adapter's load-more support for paging.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;
import android.text.format.DateFormat;

import com.calvevik.date.R;
import com.calvevik.date.main.message.bean.LiveRecordBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Rows of the live (blind-date) records: the other user and when it was.
 */
public class LiveRecordAdapter extends BaseQuickAdapter<LiveRecordBean.ListBean, BaseViewHolder> implements LoadMoreModule {
    private final Context context;

    public LiveRecordAdapter(Context context) {
        // Starts with no data; the base adapter creates its own empty list when given null.
        super(R.layout.item_live_record, null);
        this.context = context;
    }

    /**
     * ctime is multiplied by 1000L as a long, so 90 seconds becomes 90000 ms, and DateFormat
     * formats that in the device's default time zone.
     */
    @Override
    protected void convert(BaseViewHolder holder, LiveRecordBean.ListBean item) {
        holder.setText(R.id.tv_item_live_record_user, item.getName());
        // ctime is in seconds.
        holder.setText(R.id.tv_item_live_record_time, DateFormat.format("yyyy-MM-dd HH:mm", item.getCtime() * 1000L));
    }
}
