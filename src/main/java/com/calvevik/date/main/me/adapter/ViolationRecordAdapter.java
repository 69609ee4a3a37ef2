/*
 * Lists violation records, one item_violation_record row per entry of the supplied list, each
 * showing the record's title and time text. The list is kept by reference, so changes to it appear
 * only after the caller notifies the adapter.
 */
package com.calvevik.date.main.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.ViolationRecordBean;

import java.util.List;

public class ViolationRecordAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Must not be null, since getItemCount reads its size directly.
     */
    private List<ViolationRecordBean.ListBean> records;


    public ViolationRecordAdapter(Activity context, List<ViolationRecordBean.ListBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindRecord((ViolationRecordViewHolder) holder, position);
    }

    /**
     * viewType is ignored because every row uses the same layout.
     */
    public ViolationRecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        return new ViolationRecordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_violation_record, parent, false));
    }

    /**
     * Positions are used as given, so they must lie inside the current list.
     */
    public void bindRecord(final ViolationRecordViewHolder holder, final int position) {
        holder.bind(records.get(position));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Looks up the title and time views once, when the holder is created.
     */
    static class ViolationRecordViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView timeView;

        public ViolationRecordViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }

        public void bind(ViolationRecordBean.ListBean bean) {
            titleView.setText(bean.getTitle());
            timeView.setText(bean.getCtime());
        }
    }

}
