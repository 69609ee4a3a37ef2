/*
 * Shows selectable text phrases in a load-more list. A row is drawn selected and bold when its
 * item is marked selected, and normal otherwise.
 */
package com.calvevik.date.main.home.adapter;

import android.graphics.Typeface;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.ShortVideoCommWords;
import com.calvevik.date.main.home.viewholder.CommWordsViewHolder;

public class CommWordsAdapter extends BaseQuickAdapter<ShortVideoCommWords, CommWordsViewHolder> implements LoadMoreModule {

    /**
     * Starts with no data, and rows use item_comm_words_layout.
     */
    public CommWordsAdapter() {
        super(R.layout.item_comm_words_layout, null);
    }

    @Override
    protected void convert(CommWordsViewHolder helper, ShortVideoCommWords item) {
        helper.wordsText.setText(item.text);
        helper.wordsText.setSelected(item.selected);
        if (item.selected) {
            helper.wordsText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            helper.wordsText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }

        // getItemPosition returns -1 for an item not in the data, and the margin is then left
        // alone. Only the first row gets the sw_dp_10 top margin. Other rows are set to 0
        // explicitly, because a recycled view may still carry the first row's margin.
        int position = getItemPosition(item);
        if (position != -1) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
            if (position == 0) {
                layoutParams.topMargin = (int) (getContext().getResources().getDimension(R.dimen.sw_dp_10));
            } else {
                layoutParams.topMargin = 0;
            }
            helper.itemView.setLayoutParams(layoutParams);
        }
    }

}
