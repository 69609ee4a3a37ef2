/*
 * RecyclerView adapter base that appends one load-more footer after the content items and drives
 * paging through a small state value: 1 waiting, 2 loading, 3 failed, 4 done. A scroll listener
 * registered in the constructor calls tryLoadMore near the end of the list, which moves to state 2
 * and asks the OnLoadMoreListener for data. When scrolling comes to rest, the footer is inserted
 * or rebound to show the current state. Subclasses supply content count, view types and holders.
 * The footer sits at position getContentItemCount() with view type -1 and is counted only while
 * shown and enabled.
 */
package com.calvevik.common.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public abstract class BaseLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {

        void fetchMoreData();
    }

    /**
     * When true, both scroll callbacks return at once, so neither reaching the bottom nor
     * scrolling to rest changes paging or the footer; it is only read here, and subclasses can set
     * it.
     */
    protected boolean loading;

    /**
     * Whether the footer row is currently part of the adapter; setFooterShown keeps it in step
     * with the insert and remove notifications.
     */
    private boolean footerShown = false;

    /**
     * 数据处于不同状态，可以选择相应的显示
     * 1 等待加载，2 加载中，3 加载失败，4 加载完毕
     */
    private int state = 1;
    /**
     * 是否可以加载更多
     */
    private boolean loadMoreEnabled = true;

    /**
     * 默认会在滑动到最底部的时候自动请求加载更多数据
     */
    private boolean autoLoadMore = true;
    /**
     * While null, tryLoadMore does nothing and fetchMore skips the call.
     */
    private OnLoadMoreListener listener;

    protected Context context;
    protected RecyclerView recyclerView;

    protected BaseLoadAdapter(@NonNull Context context, @NonNull RecyclerView recyclerView) {
        this.context = context;
        // The listener is attached here, so only this RecyclerView's scrolling triggers paging.
        attachRecyclerView(recyclerView);
    }

    private void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        addScrollListener();
    }

    public void setOnLoadMoreListener(@Nullable OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new OnScrollBelowItemsListener() {
            @Override
            public void onReachBottom(RecyclerView recyclerView) {
                // Reaching the end only starts a fetch; the footer itself appears once scrolling
                // settles.
                if (loading) {
                    return;
                }
                tryLoadMore();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (loading) {
                    return;
                }
                // The footer is shown or redrawn only when scrolling is idle, never mid-scroll;
                // state 1 leaves it untouched.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    switch (state) {
                        case 2:
                            // 加载中
                            setFooterShown(true);
                            break;
                        case 3:
                            // 加载失败
                            if (!footerShown) {
                                setFooterShown(true);
                            } else {
                                notifyItemChanged(getContentItemCount());
                            }
                            break;
                        case 4:
                            // 加载完毕
                            if (!setFooterShown(true)) {
                                notifyItemChanged(getContentItemCount());
                            }
                            break;
                        default:
                    }
                }
            }
        });
    }

    /**
     * Starts a page only from state 1 with a listener set and load-more enabled, so repeated
     * bottom hits in states 2 to 4 are ignored. Example: state 1, listener set, enabled gives
     * state 2 and one fetchMoreData call; a second call sees state 2 and returns.
     */
    public void tryLoadMore() {
        if (listener != null
                && state == 1
                && loadMoreEnabled) {
            setState(2);

            if (autoLoadMore) {
                fetchMore();
            }
        }
    }

    protected void fetchMore() {
        // The field is read once into a local, so the null check and the call use the same
        // listener.
        OnLoadMoreListener loadMoreListener = listener;
        if (loadMoreListener != null) {
            loadMoreListener.fetchMoreData();
        }
    }

    /**
     * Returns true only when visibility actually changes. The footer's position is the content
     * count, so it is inserted or removed just after the last content item; with 10 content items
     * it is at position 10.
     */
    public boolean setFooterShown(boolean footerShown) {
        if (footerShown == this.footerShown) {
            return false;
        }
        this.footerShown = footerShown;
        if (footerShown) {
            notifyItemInserted(getContentItemCount());
        } else {
            notifyItemRemoved(getContentItemCount());
        }
        return true;
    }

    /**
     * Disable load more and hide the load more footer.
     */
    public void disableLoadMore() {
        setLoadMoreEnabled(false);
        setFooterShown(false);
    }

    /**
     * Set the new state
     * Either 1 (waiting fetch), 2 (loading), 3 (error) or 4 (end)
     *
     * @param state the new state
     */
    public void setState(int state) {
        // Only the value is stored and no notification is sent, so a visible footer shows the new
        // state when it is next bound.
        if (this.state != state) {
            this.state = state;
        }
    }

    /**
     * Create the load more footer ViewHolder for view type -1,
     * otherwise the ViewHolder for a content item.
     *
     * @param parent   the parent view for new view
     * @param viewType viewType of this view
     * @return the new view holder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // -1 is reserved for the footer, so content view types must avoid it.
        if (-1 == viewType) {
            return createLoadMoreViewHolder(parent);
        }
        return createItemViewHolder(parent, viewType);
    }

    protected LoadMoreViewHolder createLoadMoreViewHolder(@NonNull ViewGroup parent) {
        return new SimpleLoadMoreViewHolder(LayoutInflater.from(context).inflate(R.layout.simple_load_more, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Uses the same footer test as getItemViewType plus a type check, so only the footer
        // holder reaches bindLoadMoreViewHolder.
        if (footerShown && loadMoreEnabled && position == getContentItemCount()
                && viewHolder instanceof LoadMoreViewHolder) {
            //load more footer
            bindLoadMoreViewHolder((LoadMoreViewHolder) viewHolder);
        } else {
            //content item
            bindItemViewHolder(viewHolder, position);
        }
    }

    private void bindLoadMoreViewHolder(LoadMoreViewHolder viewHolder) {
        View failView = viewHolder.getFailView();
        if (failView != null) {
            // Click listeners are set again on every bind, because holders are recycled.
            failView.setOnClickListener(v -> BaseLoadAdapter.this.onLoadMoreClicked(v));
        }
        View loadingView = viewHolder.getLoadingView();
        if (loadingView != null) {
            loadingView.setOnClickListener(v -> BaseLoadAdapter.this.onRetryClicked(v));
        }
        // Pushes the adapter's current state into the footer, which switches between its loading,
        // failure and end views.
        viewHolder.setState(state);
    }

    private void onLoadMoreClicked(@NonNull View view) {
        if (loadMoreEnabled) {
            // A click on the failure view fetches again while load-more is enabled, moving to
            // state 2 whatever the current state is.
            resumeFetch();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onRetryClicked(@NonNull View view) {
        // A click on the loading view fetches again only when automatic loading is off.
        if (loadMoreEnabled && !autoLoadMore) {
            restartFetch();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    protected void restartFetch() {
        setState(2);
        fetchMore();
    }

    protected void resumeFetch() {
        setState(2);
        fetchMore();
    }

    @Override
    public int getItemViewType(int position) {
        // Same condition as getItemCount, so the footer type is reported only for the extra
        // position that count adds.
        if (footerShown && loadMoreEnabled && position == getContentItemCount()) {
            return -1;
        }
        return getContentViewType(position);
    }

    @Override
    public int getItemCount() {
        int count = getContentItemCount();
        // Example: 10 content items with the footer shown and enabled gives 11;
        // setLoadMoreEnabled(false) alone drops it to 10 even though footerShown stays true.
        if (footerShown && loadMoreEnabled) {
            count += 1;
        }
        return count;
    }

    /******************************** Abstract Methods *******************************/

    /**
     * Create ViewHolder for content item.
     *
     * @param parent   the parent view for new view
     * @param viewType viewType of this view
     */
    protected abstract RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * Bind ViewHolder for content item.
     */
    protected abstract void bindItemViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position);

    /**
     * Return the view type of the item at <code>position</code>.
     * The returned type cannot be -1, which is used for the load more footer.
     */
    protected abstract int getContentViewType(int position);

    /**
     * Return the count of content items in this adapter.
     */
    protected abstract int getContentItemCount();

}
