/*
 * Shows report reasons as a plain RecyclerView list. setReportTypes supplies the ReportType list,
 * and each row is a CommItemTextViewLayout built in code and bound to the reason's content. Clicks
 * are turned into positions through the hosting RecyclerView and passed to the ItemClickListener,
 * which can use getItem to look up the chosen reason.
 */
package com.calvevik.date.main.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.view.CommItemTextViewLayout;
import com.calvevik.date.view.ItemClickListener;

import java.util.List;

public final class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ReportType> reportTypes;

    /**
     * This must be the RecyclerView the adapter is attached to, since click positions are resolved
     * through it.
     */
    private RecyclerView recyclerView;

    private ItemClickListener itemClickListener;

    public ReportAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setReportTypes(List<ReportType> reportTypes) {
        // A null or empty list is ignored, so a list that has been set cannot be cleared through
        // this method.
        if (reportTypes == null || reportTypes.size() <= 0) {
            return;
        }
        this.reportTypes = reportTypes;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CommItemTextViewLayout itemTextViewLayout = new CommItemTextViewLayout(parent.getContext());
        itemTextViewLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return new RecyclerView.ViewHolder(itemTextViewLayout) {
        };
    }

    public ReportType getItem(int index) {
        // Returns null before any list is set; an index out of range throws from the list.
        if (reportTypes == null) {
            return null;
        }
        return reportTypes.get(index);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CommItemTextViewLayout) holder.itemView).setDesTv(reportTypes.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return reportTypes == null ? 0 : reportTypes.size();
    }
}
