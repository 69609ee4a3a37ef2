/*
 * Supplies a fixed set of nine card views to a RecyclerView and reports which card was tapped.
 * Binding only attaches a SafeClickListener that forwards the bound position to the optional
 * CardClickListener. No per-card data is held, so each card shows whatever the item layout draws.
 */
package com.calvevik.date.main.me.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;

public class DrawCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Optional; while it is null, taps on cards are ignored.
     */
    private CardClickListener clickListener;

    public void setClickListener(CardClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_draw_card_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (clickListener != null) {
                    // The position is the one captured when the row was bound, from 0 to 8.
                    clickListener.onCardClicked(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is a constant, so the list always has nine cards whatever data exists
        // elsewhere.
        return 9;
    }

    private static final class CardHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public CardHolder(@NonNull View itemView) {
            super(itemView);
            // The root of item_draw_card_layout must itself be an ImageView, or this cast throws
            // ClassCastException.
            image = (ImageView) itemView;
        }

    }

    public interface CardClickListener {

        void onCardClicked(int position);
    }

}
