package com.calvevik.date.main.home.viewholder;

import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Holder exposing one public text view, which callers set directly.
 */
public class CommWordsViewHolder extends BaseViewHolder {
    public TextView wordsText;

    protected CommWordsViewHolder() {
        super(null);
    }
}
