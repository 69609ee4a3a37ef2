/*
 * Holds the one text view of a common-words list row, which is looked up once when the holder is
 * created.
 */
package com.calvevik.date.main.home.viewholder;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;

public class CommWordsViewHolder extends BaseViewHolder {
    public TextView wordsText;

    public CommWordsViewHolder(View view) {
        super(view);
        wordsText = view.findViewById(R.id.item_comm_words_tv);
    }
}
