/*
 * Binds a list of MenuItemData to rows of one layout, setting each row's text view to the item's
 * text.
 */
package com.calvevik.date.view.adapter;

import androidx.annotation.NonNull;

import com.calvevik.date.R;
import com.calvevik.date.model.MenuItemData;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Rows of the bottom menu dialog: one text per MenuItemData.
 */
public class MenuListAdapter extends BaseQuickAdapter<MenuItemData, BaseViewHolder> {

    public MenuListAdapter() {
        // Every row uses this one layout, so the adapter needs no view types.
        super(R.layout.item_menu_list_layout);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, MenuItemData item) {
        holder.setText(R.id.item_menu_list_text_tv, item.text);
    }
}
