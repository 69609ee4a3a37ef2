package com.calvevik.date.gife.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import com.calvevik.date.R;
import com.calvevik.date.gife.bean.BaseGiftBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The gift combo banners of a room: at most {@link #getMaxItems()} banners at once, stacked vertically.
 * A gift equal to a showing one (adapter {@code isSameGift}) bumps that banner's combo and restarts its stay;
 * others take a free slot or wait in a queue. A banner leaves after its gift's stay time
 * ({@code getTheGiftStay()}, 3 s when unset) and the next waiting gift comes in.
 */
public class RewardLayout extends LinearLayout {

    public static final long DEFAULT_STAY_MS = 3000L;
    private static final long TICK_MS = 100L;

    /**
     * Binds a gift to its banner view and animates it. Every method has a default so that an adapter
     * overrides only what it needs.
     */
    public abstract static class GiftAdapter2<T extends BaseGiftBean> {

        /** Fills a new banner. */
        public View onInit(View view, T model) {
            return bindItem(view, model);
        }

        /** A combo on a showing banner: tempItemData is the showing gift, currentItemData the new send. */
        public View onUpdate(View view, T tempItemData, T currentItemData) {
            return bindItem(view, tempItemData, currentItemData);
        }

        public View bindItem(View view, T data) {
            return view;
        }

        public View bindItem(View view, T data, T another) {
            return view;
        }

        /** The banner is coming in. */
        public void onAddAnimation(View view) {
            playGiftAnimation(view);
        }

        public void playGiftAnimation(View view) {
        }

        /** The animation a leaving banner plays, or null for none. */
        public AnimationSet onOutAnimation() {
            return getAnimationSet();
        }

        public AnimationSet getAnimationSet() {
            return null;
        }

        public boolean isSameGift(T a, T b) {
            return a == b || (a != null && a.equals(b));
        }

        /** A copy the banner keeps, so later sends don't change what it shows. */
        public T cloneGift(T item) {
            return copyItem(item);
        }

        public T copyItem(T item) {
            return item;
        }

        /** A banner left after its stay time. */
        public void onComboEnd(T gift) {
            onItemRemoved(gift);
        }

        /** A banner was taken down early (cleared). */
        public void onKickEnd(T gift) {
            onItemRemoved(gift);
        }

        public void onItemAdded(T item) {
        }

        public void onItemRemoved(T item) {
        }
    }

    /** One showing banner. */
    private static final class Slot {
        final View view;
        BaseGiftBean gift;
        long expiresAt;

        Slot(View view, BaseGiftBean gift, long expiresAt) {
            this.view = view;
            this.gift = gift;
            this.expiresAt = expiresAt;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Slot> slots = new ArrayList<>();
    private final LinkedList<BaseGiftBean> waiting = new LinkedList<>();
    @SuppressWarnings("rawtypes")
    private GiftAdapter2 adapter;
    private int maxItems = 2;
    private int itemLayout = R.layout.live_reward_gift_item;
    private boolean running = true;
    private boolean tickPosted;
    private int itemHeight;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tickPosted = false;
            expire(System.currentTimeMillis());
            if (running && (!slots.isEmpty() || !waiting.isEmpty())) {
                tickPosted = true;
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public RewardLayout(Context context) {
        this(context, null);
    }

    public RewardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public <T extends BaseGiftBean> void setGiftAdapter(GiftAdapter2<T> adapter) {
        this.adapter = adapter;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = Math.max(1, maxItems);
    }

    public int getMaxItems() {
        return maxItems;
    }

    public void setItemLayout(int layoutId) {
        this.itemLayout = layoutId;
    }

    /** Shows a gift: combo on a showing banner, a new banner, or waits for a free one. */
    @SuppressWarnings("unchecked")
    public void put(BaseGiftBean gift) {
        if (gift == null || adapter == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Slot slot : slots) {
            if (adapter.isSameGift(slot.gift, gift)) {
                adapter.onUpdate(slot.view, slot.gift, gift);
                slot.gift.setTheLatestRefreshTime(now);
                slot.expiresAt = now + stayOf(gift);
                return;
            }
        }
        for (BaseGiftBean w : waiting) {
            if (adapter.isSameGift(w, gift)) {
                w.setTheSendGiftSize(w.getTheSendGiftSize() + gift.getTheSendGiftSize());
                return;
            }
        }
        if (slots.size() < maxItems) {
            show(gift, now);
        } else {
            waiting.add(gift);
        }
        schedule();
    }

    public void addGift(BaseGiftBean gift) {
        put(gift);
    }

    @SuppressWarnings("unchecked")
    private void show(BaseGiftBean gift, long now) {
        BaseGiftBean copy = (BaseGiftBean) adapter.cloneGift(gift);
        if (copy == null) {
            copy = gift;
        }
        copy.setTheLatestRefreshTime(now);
        View view = LayoutInflater.from(getContext()).inflate(itemLayout, this, false);
        adapter.onInit(view, copy);
        addView(view);
        slots.add(new Slot(view, copy, now + stayOf(copy)));
        adapter.onItemAdded(copy);
        adapter.onAddAnimation(view);
    }

    private static long stayOf(BaseGiftBean gift) {
        return gift.getTheGiftStay() > 0 ? gift.getTheGiftStay() : DEFAULT_STAY_MS;
    }

    /** Takes down the banners whose stay ran out, then fills the free slots from the queue. */
    @SuppressWarnings("unchecked")
    void expire(long now) {
        Iterator<Slot> it = slots.iterator();
        while (it.hasNext()) {
            Slot slot = it.next();
            if (now >= slot.expiresAt) {
                it.remove();
                remove(slot.view);
                adapter.onComboEnd(slot.gift);
            }
        }
        while (slots.size() < maxItems && !waiting.isEmpty()) {
            show(waiting.removeFirst(), now);
        }
    }

    private void remove(final View view) {
        AnimationSet out = adapter == null ? null : adapter.onOutAnimation();
        if (out == null || !running) {
            removeView(view);
            return;
        }
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(out);
    }

    private void schedule() {
        if (running && !tickPosted) {
            tickPosted = true;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    /** Takes every banner down and drops the queue. */
    @SuppressWarnings("unchecked")
    public void clearRewards() {
        handler.removeCallbacks(tick);
        tickPosted = false;
        List<Slot> showing = new ArrayList<>(slots);
        slots.clear();
        waiting.clear();
        removeAllViews();
        if (adapter != null) {
            for (Slot slot : showing) {
                adapter.onKickEnd(slot.gift);
            }
        }
    }

    /** Number of banners showing. */
    public int getShowingCount() {
        return slots.size();
    }

    public int getWaitingCount() {
        return waiting.size();
    }

    /** Height of one banner (the first banner's, else 48dp). */
    public int getItemHeight() {
        if (!slots.isEmpty() && slots.get(0).view.getHeight() > 0) {
            itemHeight = slots.get(0).view.getHeight();
        }
        if (itemHeight <= 0) {
            return (int) (48 * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    public void onResume() {
        resume();
    }

    public void onPause() {
        pause();
    }

    public void onStop() {
        pause();
    }

    public void onDestroy() {
        clearRewards();
        running = false;
    }

    public void resume() {
        running = true;
        schedule();
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
        tickPosted = false;
    }
}
