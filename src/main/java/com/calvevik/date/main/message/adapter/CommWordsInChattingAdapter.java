/*
 * Shows common phrases (CommWords) in a RecyclerView and reports taps and long presses by adapter
 * position through OnItemActionListener. Rows come from a private list that replaceItems refills
 * and removeItem shrinks; getItem reads it with a bounds check. A phrase with a non-empty uid, for
 * which UserSession.isAccountChanged returns false, gets a trailing image flag, and only such
 * phrases forward long presses. Click positions are worked out at event time from the RecyclerView
 * given to the constructor, so it has to be the view this adapter is attached to.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.comm.model.CommWords;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天时显示的常用语的adapter
 */
public class CommWordsInChattingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * addAll copies the element references into this list, so later changes to the caller's list
     * do not reach the adapter.
     */
    private List<CommWords> items = new ArrayList<>();

    private Context context;
    private RecyclerView recyclerView;
    private OnItemActionListener listener;

    public interface OnItemActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public CommWordsInChattingAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty input leaves the adapter empty, and a full refresh follows in every case.
     */
    public void replaceItems(List<CommWords> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public CommWords getItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Out-of-range positions are ignored. After removal, rows from pos onward are rebound so
     * shifted rows recompute their top margin: removing item 0 makes the old item 1 the first row,
     * which then needs the margin.
     */
    public void removeItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            items.remove(pos);
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, getItemCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_comm_words_in_chatting_layout, viewGroup, false);
        CommWordsViewHolder viewHolder = new CommWordsViewHolder(itemView);

        // Always returns true, so the long press is consumed even when it is not passed to the
        // listener.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // NO_POSITION means the holder no longer maps to an adapter row, for example
                // during removal; such events are dropped.
                int pos = recyclerView.getChildAdapterPosition(itemView);
                if (pos != RecyclerView.NO_POSITION) {
                    CommWords commWords = items.get(pos);
                    // Phrases with no uid, or whose uid makes isAccountChanged return true, do
                    // nothing on long press.
                    if (TextUtils.isEmpty(commWords.uid) || UserSession.getInstance().isAccountChanged(commWords.uid)) {
                    } else if (null != listener) {
                        listener.onItemLongClick(pos);
                    }
                }
                return true;
            }
        });

        // Unlike long press, every row forwards taps, whether flagged or not.
        viewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int pos = recyclerView.getChildAdapterPosition(v);
                if (pos != RecyclerView.NO_POSITION) {
                    if (null != listener) {
                        listener.onItemClick(pos);
                    }
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CommWords item = items.get(i);

        CommWordsViewHolder commWordsViewHolder = (CommWordsViewHolder) viewHolder;
        // Same test as the long-press check: plain text here, or text with the flag image for the
        // other rows.
        if (TextUtils.isEmpty(item.uid) || UserSession.getInstance().isAccountChanged(item.uid)) {
            commWordsViewHolder.textView.setText(item.text);
        } else {
            // The added space is a placeholder character that the ImageSpan replaces. For example,
            // "Hi" becomes "Hi ", and the span covers index 2 to 3.
            String toDraw = item.text + " ";
            SpannableString spannableString = new SpannableString(toDraw);
            Drawable drawable = context.getResources().getDrawable(R.drawable.comm_words_new_flag);
            int offset = (int) context.getResources().getDimension(R.dimen.sw_dp_9);
            // The left bound starts at sw_dp_9 instead of 0, which leaves a gap between the text
            // and the flag; the width is the drawable's minimum width.
            drawable.setBounds(offset, 0, offset + drawable.getMinimumWidth(),
                    drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            spannableString.setSpan(imageSpan, toDraw.length() - 1, toDraw.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            commWordsViewHolder.textView.setText(spannableString);
        }

        // Only position 0 gets the sw_dp_10 top margin. Other rows reset it to 0 because recycled
        // holders could otherwise keep a margin from an earlier first row.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) commWordsViewHolder.itemView.getLayoutParams();
        int margin = (int) context.getResources().getDimension(R.dimen.sw_dp_10);
        if (i == 0) {
            layoutParams.topMargin = margin;
        } else {
            layoutParams.topMargin = 0;
        }
        commWordsViewHolder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the text view once per inflated row so binding does not repeat findViewById.
     */
    private final static class CommWordsViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        CommWordsViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_comm_words_in_chatting_tv);
        }
    }

}
