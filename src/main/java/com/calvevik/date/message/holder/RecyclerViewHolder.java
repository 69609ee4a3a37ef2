package com.calvevik.date.message.holder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds one kind of item (K) into a row holder (V) for an adapter (T). The multi-type adapter
 * keeps one per item key.
 */
public abstract class RecyclerViewHolder<T extends RecyclerView.Adapter, V extends BaseViewHolder, K> {
    private final T adapter;

    public RecyclerViewHolder(T adapter) {
        this.adapter = adapter;
    }

    public T getAdapter() {
        return adapter;
    }

    public abstract void convert(V holder, K data, int position, boolean isScrolling);
}
