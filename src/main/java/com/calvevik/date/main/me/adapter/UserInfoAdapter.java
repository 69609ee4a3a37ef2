/*
 * Shows a list of key and value text pairs, one item_user_info_label_layout row per Pair, putting
 * the pair's first string in the key view and its second in the value view.
 */
package com.calvevik.date.main.me.adapter;

import android.util.Pair;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;

public class UserInfoAdapter extends BaseQuickAdapter<Pair<String, String>, BaseViewHolder> {

    public UserInfoAdapter() {
        super(R.layout.item_user_info_label_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, Pair<String, String> item) {
        TextView key = helper.getView(R.id.item_key_tv);
        TextView value = helper.getView(R.id.item_val_tv);

        // A null key would throw on length().
        String keyStr = item.first;
        int len = keyStr.length();

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) value.getLayoutParams();


        key.setText(keyStr);

        value.setText(item.second);
    }
}
