package com.calvevik.date.message.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.message.holder.BaseViewHolder;
import com.calvevik.date.message.holder.RecyclerViewHolder;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose rows are of many kinds: each view type has a layout and a RecyclerViewHolder
 * class; one binder is made per item key (by reflection, with this adapter as argument) and reused.
 */
public abstract class BaseMultiItemFetchLoadAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final Map<Integer, Integer> layouts = new HashMap<>();
    private final Map<Integer, Class<? extends RecyclerViewHolder>> holderClasses = new HashMap<>();
    private final Map<String, RecyclerViewHolder> binders = new HashMap<>();
    private OnItemChildClickListener childClickListener;

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseMultiItemFetchLoadAdapter adapter, View view, int position);
    }

    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        super(recyclerView, data);
    }

    /** The view type of an item. */
    protected abstract int getViewType(T item);

    /** Items with one key share a binder. */
    protected abstract String getItemKey(T item);

    protected void addItemType(int type, int layoutResId, Class<? extends RecyclerViewHolder> holderClass) {
        layouts.put(type, layoutResId);
        holderClasses.put(type, holderClass);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(data.get(position));
    }

    @Override
    protected int getLayoutId(int viewType) {
        Integer layout = layouts.get(viewType);
        return layout == null ? layoutResId : layout;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.childClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return childClickListener;
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
        K holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setTag(holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void convert(K holder, T item, int position, boolean isScrolling) {
        String key = getItemKey(item);
        RecyclerViewHolder binder = binders.get(key);
        if (binder == null) {
            binder = createBinder(getViewType(item));
            if (binder == null) return;
            binders.put(key, binder);
        }
        holder.setOnChildClickListener(new BaseViewHolder.OnChildClickListener() {
            @Override
            public void onChildClick(BaseViewHolder h, View view, int pos) {
                if (childClickListener != null) {
                    childClickListener.onItemChildClick(BaseMultiItemFetchLoadAdapter.this, view, pos);
                }
            }
        });
        binder.convert(holder, item, position, isScrolling);
    }

    private RecyclerViewHolder createBinder(int viewType) {
        Class<? extends RecyclerViewHolder> cls = holderClasses.get(viewType);
        if (cls == null) return null;
        try {
            for (Constructor<?> c : cls.getDeclaredConstructors()) {
                Class<?>[] params = c.getParameterTypes();
                if (params.length == 1 && params[0].isInstance(this)) {
                    c.setAccessible(true);
                    return (RecyclerViewHolder) c.newInstance(this);
                }
                if (params.length == 0) {
                    c.setAccessible(true);
                    return (RecyclerViewHolder) c.newInstance();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
        return null;
    }
}
