/*
 * Binds a list of gifts, highlighting one selected position and pulsing its icon with a single
 * shared scaling animator. Selection changes rebind the old and new rows: `convert` sets or clears
 * the highlight and starts the pulse. A child attach listener restarts the pulse when the selected
 * row scrolls back into view and stops it when the row leaves. Lifecycle callbacks pause and
 * resume the animator, and `isResumed` keeps new pulses from starting while paused.
 * `consumeGiftNum` lowers the selected gift's count and refreshes only its count text through a
 * payload.
 */
package com.calvevik.date.main.live.gift.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.live.gift.GiftViewHolder;

import java.util.List;

/**
 * 功能描述 礼物列表container
 */
public class GiftAdapter extends BaseQuickAdapter<GiftBean.ListBean, GiftViewHolder> implements LifecycleObserver, LoadMoreModule {
    private boolean isResumed;
    private boolean isAnimating;
    /**
     * -1 means nothing is selected. Values at or beyond the data size are stored but ignored when
     * rebinding and when looking up the selected gift.
     */
    private int selectedPosition = -1;
    /**
     * One animator serves every row. Whichever view last called `startPulseAnimation` is the one
     * that scales.
     */
    private ValueAnimator pulseAnimator;
    private Context context;

    public GiftAdapter(Context context, RecyclerView container) {
        super(R.layout.item_gift_layout);
        this.context = context;
        container.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int attachedItemPosition = container.getChildAdapterPosition(view);
                // Restarts the pulse on the selected row's image when that row re-enters the
                // screen, but only while the owner is resumed.
                if (attachedItemPosition == selectedPosition) {
                    RecyclerView.ViewHolder itemHolder = container.getChildViewHolder(view);
                    if (itemHolder instanceof GiftViewHolder) {
                        GiftViewHolder attachedItemHolder = (GiftViewHolder) itemHolder;
                        if (isResumed) {
                            startPulseAnimation(attachedItemHolder.mGiftIv);
                        }
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int detachItemPosition = container.getChildAdapterPosition(view);
                RecyclerView.ViewHolder itemHolder = container.getChildViewHolder(view);
                if (itemHolder instanceof GiftViewHolder) {
                    // Detaching the selected row stops the shared animator so it stops scaling a
                    // view that is off screen.
                    if (detachItemPosition == selectedPosition) {
                        isAnimating = false;
                        if (pulseAnimator != null) pulseAnimator.cancel();
                    }
                }
            }
        });
    }

    public void setSelectedPosition(int packetSum) {
        if (selectedPosition != packetSum) {
            int size = getData().size();
            int last = selectedPosition;
            selectedPosition = packetSum;
            // Cancelling first ensures the rebind of the new row finds the animator not running,
            // so `startPulseAnimation` starts it afresh.
            if (pulseAnimator != null) pulseAnimator.cancel();
            isAnimating = false;
            // Both the previous and new positions are rebound. The old row gets its background and
            // scale reset, and the new one gets the highlight.
            if (last != -1 && last < size) {
                notifyItemChanged(last);
            }
            if (packetSum != -1 && packetSum < size) {
                notifyItemChanged(packetSum);
            }
        }
    }

    /**
     * Returns 1 when count remains, 0 when the count reaches zero or below, and -1 when the given
     * gift is not the current selection (including when nothing is selected). For example, with
     * `use_number` 3: consuming 1 leaves 2 and returns 1, while consuming 3 leaves 0 and returns
     * 0.
     */
    public int consumeGiftNum(GiftBean.ListBean selectedGift, int useRealCount) {
        GiftBean.ListBean gift = getSelectedGift();
        if (selectedGift.equals(gift)) {
            gift.use_number -= useRealCount;
            // Copies the new count back so the caller's object matches the list item.
            selectedGift.use_number = gift.use_number;
            if (gift.use_number > 0) {
                // The payload makes the partial `convert` update only the count text, leaving the
                // icon, highlight and pulse untouched.
                notifyItemChanged(selectedPosition, "update_gift_num");
                return 1; // success
            } else {
                return 0; // complete
            }
        } else {
            return -1; // not the same
        }
    }

    public GiftBean.ListBean getSelectedGift() {
        List<GiftBean.ListBean> data = getData();
        if (selectedPosition >= 0 && selectedPosition < data.size()) {
            return data.get(selectedPosition);
        }
        return null;
    }

    /**
     * Resumes the paused selection animation when the lifecycle owner resumes.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        isResumed = true;
        // Resumes only a pause this adapter caused while a pulse was active, not a cancelled
        // animator.
        if (isAnimating && pulseAnimator != null && pulseAnimator.isPaused()) {
            pulseAnimator.resume();
        }
    }

    /**
     * Pauses the running selection animation when the lifecycle owner pauses.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        isResumed = false;
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.pause();
        }
    }

    /**
     * Detaches listeners so the animator no longer holds a view, then drops it. A later pulse
     * builds a new one.
     */
    public void releaseAnimator() {
        if (pulseAnimator != null) {
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.removeAllListeners();
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }

    @Override
    protected void convert(GiftViewHolder helper, GiftBean.ListBean item, List<?> payloads) {
        // Handles partial rebinds. Every payload is cast to `String`, and only the count payload
        // on a gift with `categoryId` -1 changes anything.
        int size = payloads.size();
        for (int j = 0; j < size; j++) {
            String payload = (String) payloads.get(j);
            if ("update_gift_num".equals(payload) && item.categoryId == -1) {
                updateGiftNum(helper, item);
            }
        }
    }

    private void updateGiftNum(GiftViewHolder holder, GiftBean.ListBean item) {
        String giftNum;
        if (item.isLotteryTicket()) {
            // Counts of 99 or more show "99+". Below that, a lottery ticket with 5 shows "x5" and
            // another gift with 5 shows "5".
            giftNum = item.use_number < 99 ? ("x" + item.use_number) : "99+";
        } else {
            giftNum = item.use_number < 99 ? String.valueOf(item.use_number) : "99+";
        }
        holder.giftNumTv.setText(giftNum);
        holder.giftNumTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void convert(GiftViewHolder holder, GiftBean.ListBean item) {
        int position = holder.getAdapterPosition();
        // Only gifts with `categoryId` -1 show a count. For others the count view is hidden
        // because holders are recycled.
        if (item.categoryId == -1) {
            updateGiftNum(holder, item);
        } else {
            holder.giftNumTv.setVisibility(View.GONE);
        }

        if (position == this.selectedPosition) {
            holder.rootView.setBackgroundResource(R.drawable.shape_gift_selected_bg);
            if (isResumed) {
                startPulseAnimation(holder.mGiftIv);
            }
        } else {
            // Recycled holders may carry the highlight and a mid-pulse scale from an earlier bind,
            // so both are reset.
            holder.rootView.setBackground(null);
            holder.mGiftIv.setScaleX(1.0f);
            holder.mGiftIv.setScaleY(1.0f);
        }

        String labelImg = item.icon_tag;
        if (!TextUtils.isEmpty(labelImg)) {
            // Clears the label when there is no tag URL, so a recycled holder does not keep
            // another gift's label.
            Glide.with(context).load(labelImg).circleCrop().centerCrop().override(15, 44).into(holder.mGiftLabel);
        } else {
            holder.mGiftLabel.setImageDrawable(null);
        }

        holder.mGiftValTv.setVisibility(View.VISIBLE);
        // Red packets load a local icon at dimension-based sizes and show their subtitle in a
        // highlight colour. Other gifts show a value line that depends on the type: days for
        // experience cards, none for lottery tickets, and coin price otherwise.
        if (item.isRedPacketItem()) {
            Glide.with(context).load(item.mLocIcon).circleCrop().centerCrop().override((int) context.getResources().getDimension(R.dimen.sw_dp_23), (int) context.getResources().getDimension(R.dimen.sw_dp_27)).into(holder.mGiftIv);
            holder.mGiftNameTv.setText(item.getName());
            holder.mGiftValTv.setTextColor(context.getResources().getColor(R.color.color_FFAB00));
            holder.mGiftValTv.setText(item.subTitle);
        } else {
            Glide.with(context).load(item.getIcon()).circleCrop().centerCrop().override(150, 150).into(holder.mGiftIv);
            holder.mGiftNameTv.setText(item.getName());
            holder.mGiftValTv.setTextColor(context.getResources().getColor(R.color.color_black_alpha_30));
            if (item.isExperienceCard()) {
                holder.mGiftValTv.setText(context.getString(R.string.experience_card_val_text, String.valueOf(item.days)));
            } else if (item.isLotteryTicket()) {
                holder.mGiftValTv.setVisibility(View.GONE);
            } else {
                holder.mGiftValTv.setText(context.getString(R.string.gift_val_text, String.valueOf(item.getCoin())));
            }
        }
    }

    private void startPulseAnimation(final View view) {
        if (pulseAnimator == null) {
            // Scales from 1.0 down to 0.8 over 1000 ms, then back, repeating forever. One full
            // shrink-and-grow cycle therefore takes 2 s.
            pulseAnimator = ValueAnimator.ofFloat(1.0f, 0.8f);
            pulseAnimator.setDuration(1000);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setInterpolator(new LinearInterpolator());
        }
        isAnimating = true;
        // Replacing the listener moves the pulse to the new view, so earlier views stop being
        // scaled.
        pulseAnimator.removeAllUpdateListeners();
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                view.setScaleY(animatedValue);
                view.setScaleX(animatedValue);
            }
        });
        // If the animator is already running it keeps its phase and simply drives the new view.
        if (!pulseAnimator.isRunning()) {
            Logger.debug("convert start==>");
            pulseAnimator.start();
        } else {
            Logger.debug("convert start false==>");
        }
    }
}
