/*
 * Turns scrolling of a grid list into bus events of type 84 that report how far the banner row at
 * position 0 has scrolled off screen, together with the scroll direction and this page's position.
 * While that banner row is the first visible item, each scroll step posts a ratio event. Once it
 * is gone, a single closing event with ratio 1, direction 2 and booleanResult false is posted, and
 * endEventSent keeps it from repeating until the banner row returns.
 */
package com.calvevik.date.main.fragment.viewholder;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.log.Logger;
import com.calvevik.date.eventbus.MsgEvent;

import org.greenrobot.eventbus.EventBus;

public class LiveListScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Top of the banner row at the previous step, compared with the current top to decide the
     * direction.
     */
    private int lastTop = 0;
    private int direction = -1; //1：向下    2：向上
    private boolean endEventSent;
    private boolean enabled;
    private int pagePosition;

    private GridLayoutManager layoutManager;

    public LiveListScrollListener(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Nothing runs unless enabled is true; the grid manager is cached on the first pass and
        // reused afterwards, so a later replacement of the list's layout manager is not picked up.
        if (layoutManager instanceof GridLayoutManager && enabled) {
            if (this.layoutManager == null) {
                this.layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            }
            final int firstItemPosition = this.layoutManager.findFirstVisibleItemPosition();
            // 计算第一个可见的条目Banner的偏移量
            if (firstItemPosition == 0) {
                final View firstItemView = this.layoutManager.findViewByPosition(firstItemPosition);
                final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (firstItemView == null || adapter == null) return;
                final int itemViewType = adapter.getItemViewType(firstItemPosition);

                if (recyclerView.getChildViewHolder(firstItemView) instanceof BaseViewHolder && itemViewType == 1) {
                    int top = firstItemView.getTop();
                    final int height = firstItemView.getHeight();
                    if (lastTop != top) {
                        if (lastTop < top) {
                            direction = 1;
                            Logger.debug("向下滑动===>");
                        } else {
                            direction = 2;
                            Logger.debug("向上滑动===>");
                        }
                        lastTop = top;
                    }
                    // Direction stays -1 until the banner top has moved at least once, so no ratio
                    // event is posted before that.
                    if (direction == -1) {
                        return;
                    }
                    // Clamping caps the ratio at 1: with height 400, top -100 gives 0.25, while
                    // top -500 is replaced by 400 and gives 1.0. The amount field still carries
                    // the raw, unclamped top.
                    if (Math.abs(top) > height) {
                        top = height;
                    }
                    // Re-arms the closing event, so the next time the banner row leaves view it is
                    // posted again.
                    endEventSent = false;
                    Logger.debug("===>" + height + "; top =" + top + "; ratio =" + (Math.abs(top) * 1.0f / height));
                    //发送事件
                    MsgEvent event = new MsgEvent();
                    event.setType(84);
                    event.ratio = Math.abs(top) * 1.0f / height;
                    event.direction = direction;
                    event.pagePosition = pagePosition;
                    event.setAmount(firstItemView.getTop());
                    event.setStatus(1);
                    event.setBooleanResult(true);
                    EventBus.getDefault().post(event);
                    return;
                }
            }
            if (!endEventSent) {
                endEventSent = true;

                MsgEvent event = new MsgEvent();
                event.ratio = 1.0f;
                event.pagePosition = pagePosition;
                event.direction = 2;
                event.setType(84);
                event.setStatus(1);
                event.setBooleanResult(false);
                EventBus.getDefault().post(event);
            }
        }
    }
}
