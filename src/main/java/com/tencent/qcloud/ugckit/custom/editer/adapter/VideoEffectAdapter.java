/*
 * Shows a list of effect items, each an animated GIF button with a label, and turns touches on
 * those buttons into listener callbacks. Every button sends its touch events to onTouch, which
 * records the touched holder and item on ACTION_DOWN and feeds a GestureDetector. With selectable
 * false, a confirmed single tap makes that row the selected one and reports onItemSelected; with
 * selectable true, a long press enlarges and shows the row's select container and reports
 * onItemLongPress, and the following UP or CANCEL shrinks it back and reports onItemRelease.
 * selectedHolder, touchedItem and dragging carry state between onTouch and the gesture callbacks,
 * which fire later, so each path clears them only once it is done.
 */
package com.tencent.qcloud.ugckit.custom.editer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvevik.common.log.Logger;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.editer.ItemInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnTouchListener {
    /**
     * Receives every event that onTouch sees, apart from an ACTION_DOWN that arrives while
     * dragging.
     */
    private final GestureDetector gestureDetector;
    private final Context context;
    /**
     * Set by any long press and cleared on the next UP or CANCEL.
     */
    private boolean dragging;
    /**
     * True selects the long-press-and-release mode, false the tap-to-select mode with a persistent
     * highlight.
     */
    private boolean selectable;
    private RecyclerView recyclerView;

    /**
     * Adapter position shown with a visible select container in tap mode; -1 means none.
     */
    private int selectedPosition = -1;
    /**
     * Item under the finger from ACTION_DOWN until UP or CANCEL; its colorIndex is what long press
     * and release report.
     */
    private ItemInfo touchedItem;
    private EffectActionListener listener;
    private List<ItemInfo> items = new ArrayList<>();
    /**
     * Holder whose button received the last ACTION_DOWN.
     */
    private EffectViewHolder selectedHolder;


    public VideoEffectAdapter(Context context, RecyclerView recyclerViews) {

        this.context = context;
        this.recyclerView = recyclerViews;
        gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                Logger.log("onClickEvent==: currSelectedPos=" + selectedPosition + ": mCurrSelectedViewHolder=" + selectedHolder);
                // Tap selection applies only in tap mode; in long-press mode a tap does nothing.
                if (!selectable) {
                    if (null != selectedHolder) {
                        // The holder is resolved to its current position, because the list may
                        // have changed since the touch began.
                        int position = VideoEffectAdapter.this.recyclerView.getChildAdapterPosition(selectedHolder.itemView);
                        if (position == -1) {
                            selectedHolder = null;
                            return true;
                        }

                        Logger.log("onClickEvent==" + position + ": currSelectedPos=" + selectedPosition);


                        // Both the old and the new row are rebound, so the previous highlight
                        // disappears and the new one appears; tapping the already selected row
                        // changes nothing.
                        if (selectedPosition != position) {
                            int currSelectPosition = selectedPosition;
                            selectedPosition = position;
                            notifyItemChanged(currSelectPosition);
                            notifyItemChanged(selectedPosition);
                            if (listener != null) {
                                // Reports the item's colorIndex, not its adapter position.
                                listener.onItemSelected(items.get(position).colorIndex);
                            }
                        }
                    }

                    selectedHolder = null;
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Full scale and a visible container mark the pressed state; onTouch restores 0.95
                // and hides the container on release.
                if (selectable && null != selectedHolder) {
                    selectedHolder.selectContainer.setVisibility(View.VISIBLE);
                    selectedHolder.pressButton.setScaleX(1.0F);
                    selectedHolder.pressButton.setScaleY(1.0F);
                    selectedHolder.selectContainer.setScaleX(1.0F);
                    selectedHolder.selectContainer.setScaleY(1.0F);
                    if (null != touchedItem) {
                        dispatchLongPress(touchedItem.colorIndex);
                    }
                }
                // Set in either mode, so any long press makes the next UP or CANCEL run the
                // release branch.
                dragging = true;
            }
        });


    }


    /**
     * Selection is cleared without rebinding; rows show the new mode on their next bind.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        selectedPosition = -1;
    }


    public void setItems(List<ItemInfo> itemsList) {

        // A null or empty list is ignored and the current items stay; clearItems empties the list.
        if (itemsList == null || itemsList.size() <= 0) {
            return;
        }

        items.clear();
        items.addAll(itemsList);
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_video_effect_motion_layout, parent, false);
        EffectViewHolder viewHolder = new EffectViewHolder(view, this, selectable);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ItemInfo item = items.get(position);
        EffectViewHolder effectHolder = (EffectViewHolder) holder;

        // Cancels the GIF load still attached to this recycled holder, so a late result from its
        // previous row cannot replace this row's image.
        Glide.with(context).clear(effectHolder.gifTarget);
        effectHolder.gifTarget = Glide.with(context).asGif()
                .load(item.styleType)
                .into(new CustomTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        effectHolder.pressButton.setImageDrawable(resource);
                        resource.start();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        effectHolder.pressButton.setImageDrawable(placeholder);
                    }
                });

        // onTouch reads this tag to find the holder; it replaces the itemView tag set in the
        // holder constructor.
        effectHolder.pressButton.setTag(effectHolder);

        // 0.95 is the resting scale; a long press in long-press mode raises it to 1.0.
        effectHolder.pressButton.setScaleX(0.95F);
        effectHolder.pressButton.setScaleY(0.95F);
        effectHolder.selectContainer.setScaleX(0.95F);
        effectHolder.selectContainer.setScaleY(0.95F);

        effectHolder.nameText.setText(item.label);
        effectHolder.selectedIcon.setImageResource(item.extra);

        // In long-press mode the confirm icon shows and the container stays hidden until pressed;
        // in tap mode only the selected row shows its container.
        if (!selectable) {
            effectHolder.confirmIcon.setVisibility(View.GONE);

            if (selectedPosition == position) {
                effectHolder.selectContainer.setVisibility(View.VISIBLE);
            } else {
                effectHolder.selectContainer.setVisibility(View.GONE);
            }
        } else {
            effectHolder.selectContainer.setVisibility(View.GONE);
            effectHolder.confirmIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        int itemTotal = items == null ? 0 : items.size();
        return itemTotal;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Not consumed, so the gesture detector does not start a new gesture while a long press is
        // still active.
        if (dragging && action == MotionEvent.ACTION_DOWN) {
            return false;
        }

        // The detector runs before selectedHolder is set, which works because long press and
        // confirmed tap are delivered later, after this DOWN has been recorded.
        gestureDetector.onTouchEvent(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only a bound button carries its holder as the tag; an unbound one carries its
                // itemView and is skipped.
                if (v.getTag() instanceof RecyclerView.ViewHolder) {
                    selectedHolder = (EffectViewHolder) v.getTag();
                    int childPosition = recyclerView.getChildAdapterPosition(selectedHolder.itemView);

                    if (childPosition != RecyclerView.NO_POSITION) {
                        touchedItem = items.get(childPosition);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // The release branch runs only after a long press; in long-press mode it hides the
                // container and reports onItemRelease.
                if (dragging) {
                    if (selectable) {
                        if (null != selectedHolder) {

                            selectedHolder.pressButton.setScaleX(0.95F);
                            selectedHolder.pressButton.setScaleY(0.95F);
                            selectedHolder.selectContainer.setScaleX(0.95F);
                            selectedHolder.selectContainer.setScaleY(0.95F);
                            selectedHolder.selectContainer.setVisibility(View.INVISIBLE);
                            if (null != touchedItem) {
                                dispatchRelease(touchedItem.colorIndex);
                            }
                        }
                    }
                    dragging = false;
                }
                // In tap mode the holder is kept past UP, because onSingleTapConfirmed fires after
                // UP and still needs it.
                if (selectable) {
                    selectedHolder = null;
                }
                touchedItem = null;
            default:
                break;

        }
        // Consuming every other event keeps the following MOVE and UP events coming to this
        // button.
        return true;
    }


    private void dispatchRelease(int position) {
        if (listener != null) {
            listener.onItemRelease(position);
        }
    }

    private void dispatchLongPress(int position) {
        if (listener != null) {
            listener.onItemLongPress(position);
        }
    }

    public void setEffectActionListener(EffectActionListener listener) {
        this.listener = listener;
    }


    private static class EffectViewHolder extends RecyclerView.ViewHolder {

        ImageView pressButton;
        ImageView confirmIcon;
        CircleImageView selectedIcon;
        RelativeLayout selectContainer;
        TextView nameText;
        boolean selectable;
        CustomTarget<GifDrawable> gifTarget;

        EffectViewHolder(View itemView, VideoEffectAdapter videoEffectAdapter, boolean selectable) {
            super(itemView);
            this.selectable = selectable;
            pressButton = itemView.findViewById(R.id.item_btn_soul_out);
            // Replaced by the holder itself once the row is bound.
            pressButton.setTag(itemView);
            selectContainer = itemView.findViewById(R.id.item_rl_spirit_out_select_container);
            selectedIcon = itemView.findViewById(R.id.item_effect_selected_iv);
            nameText = itemView.findViewById(R.id.item_motion_name_tv);
            confirmIcon = itemView.findViewById(R.id.item_effect_selected_confirm_iv);
            // The adapter is the touch listener for every button, so one shared set of touch state
            // serves the whole list.
            pressButton.setOnTouchListener(videoEffectAdapter);

        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * All rows are rebound so the highlight moves; no listener callback is made.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Every method receives an item's colorIndex, despite the parameter name.
     */
    public interface EffectActionListener {
        void onItemSelected(int position);

        void onItemLongPress(int position);

        void onItemRelease(int position);
    }
}
