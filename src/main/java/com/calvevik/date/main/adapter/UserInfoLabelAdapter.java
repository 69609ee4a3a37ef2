/*
 * Renders profile labels as selectable chips whose selected state is copied from the item. For
 * bold-type items, the text before the first colon is drawn bold. The adapter implements
 * LoadMoreModule, so it can take part in paged loading.
 */
package com.calvevik.date.main.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.PersonalLabelBean;

public class UserInfoLabelAdapter extends BaseQuickAdapter<PersonalLabelBean, BaseViewHolder> implements LoadMoreModule {


    public UserInfoLabelAdapter() {
        super(R.layout.item_info_label);
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonalLabelBean item) {
        TextView textView = helper.getView(R.id.tv_item_info_label);
        // Setting the selected flag lets selector-based backgrounds or text colours of the chip
        // follow the item's state.
        textView.setSelected(item.isSelected());
        String str = item.getLabel();
        if (item.isBoldType) {
            SpannableString ss = new SpannableString(str);
            // color holds the index of the first colon; for "Height:180" it is 6, so characters 0
            // to 5 ("Height") become bold, and with no colon (-1) no span is added and the text
            // stays plain.
            int color = str.indexOf(":");
            if (color >= 0) {
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, color, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(ss);
        } else {
            textView.setText(str);
        }
    }
}
