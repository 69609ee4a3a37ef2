/*
 * Shows menu labels as rows and reports the tapped label's text to a listener. setItems copies the
 * given labels into the adapter's own list and redraws every row. Each click hands back the label
 * string itself rather than a position, so callers tell actions apart by comparing text.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the post more-menu (delete, report, share...); a tap hands the row's label back.
 */
public class DynamicListFunctionAdapter extends RecyclerView.Adapter<DynamicListFunctionAdapter.FunctionHolder> {

    private final Context context;
    private final List<String> items = new ArrayList<>();
    private FunctionClickListener listener;

    public DynamicListFunctionAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the caller's list instead of keeping it, so later changes to that list do not show.
     * Passing null empties the menu, and notifyDataSetChanged rebinds every row.
     */
    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnFunctionClickListener(FunctionClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FunctionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list_function, parent, false);
        return new FunctionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionHolder holder, int position) {
        // name is captured on each bind, so a recycled row reports the label it shows now, not an
        // older one.
        final String name = items.get(position);
        holder.nameView.setText(name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are dropped.
                if (listener != null) {
                    listener.onFunctionClick(name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Every row layout must have a tv_function_name TextView, or nameView is null and setText
     * throws.
     */
    static class FunctionHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        FunctionHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_function_name);
        }
    }

    public interface FunctionClickListener {
        void onFunctionClick(String itemName);
    }
}
