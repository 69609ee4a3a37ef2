/*
 * Wraps one list row. Views are found by id once and kept in a sparse array. Children registered
 * with addOnClickListener forward taps, with the row's current adapter position, to a listener
 * that can be set after the views are wired.
 */
package com.calvevik.date.message.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Row holder of the chat lists: caches the views it looks up and records which children report
 * clicks to the adapter.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final Set<Integer> childClickViewIds = new LinkedHashSet<>();
    private final View convertView;
    private OnChildClickListener childClickListener;

    public interface OnChildClickListener {
        void onChildClick(BaseViewHolder holder, View view, int position);
    }

    public BaseViewHolder(View view) {
        super(view);
        this.convertView = view;
    }

    public View getConvertView() {
        return convertView;
    }

    public Context getContext() {
        return convertView.getContext();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Only views that were found are served from the cache; an id not in the row stays null
        // and is looked up again next time. The cast is unchecked, so asking for the wrong view
        // type fails with ClassCastException at the caller.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        // The id must name a TextView in this row.
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** The child's taps go to the adapter's child-click listener. */
    public BaseViewHolder addOnClickListener(final int viewId) {
        // Ids are kept in insertion order without duplicates; the id is recorded even when the row
        // has no such view.
        childClickViewIds.add(viewId);
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time and so is the position, so it reflects
                    // moves since binding; during removal the position can be
                    // RecyclerView.NO_POSITION (-1).
                    if (childClickListener != null) {
                        childClickListener.onChildClick(BaseViewHolder.this, v, getAdapterPosition());
                    }
                }
            });
        }
        return this;
    }

    public Set<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.childClickListener = listener;
    }
}
