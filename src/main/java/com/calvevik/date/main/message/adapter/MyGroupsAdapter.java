/*
 * Binds group rows that show the name and a checkbox. The checkbox is visible only in the picking
 * modes, types 2 and 5, and shows each item's select flag.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;

import com.calvevik.date.R;
import com.calvevik.date.main.message.bean.MyGroupsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Rows of "my groups". In the picking modes (type 2 and 5) each row shows whether it is selected.
 */
public class MyGroupsAdapter extends BaseQuickAdapter<MyGroupsBean.ListBean, BaseViewHolder> {
    private final Context context;
    private final int type;

    public MyGroupsAdapter(Context context, int type) {
        super(R.layout.item_my_groups, null);
        this.context = context;
        this.type = type;
    }

    /**
     * Any other type, such as 1, hides the checkbox.
     */
    public boolean isPicking() {
        return type == 2 || type == 5;
    }

    @Override
    protected void convert(BaseViewHolder holder, MyGroupsBean.ListBean item) {
        holder.setText(R.id.tv_item_my_groups_name, item.getName());
        holder.setGone(R.id.cb_item_my_groups_select, !isPicking());
        // The checked state is set on every bind, visible or not, so a recycled row never keeps
        // the previous item's tick.
        holder.<android.widget.CheckBox>getView(R.id.cb_item_my_groups_select).setChecked(item.isSelect());
    }
}
