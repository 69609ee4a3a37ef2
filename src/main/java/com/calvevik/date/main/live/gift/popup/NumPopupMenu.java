/*
 * Shows a dropdown list of gift quantities built from two paired resource arrays, with the current
 * quantity marked as selected. The popup is measured once at construction so that `showAsDropDown`
 * can place it above its anchor. Picking a row reports the number to the listener and dismisses
 * the popup. Dismissal reports `onMenuDismissed` once and then drops the listener, so a menu
 * instance notifies at most one dismissal.
 */
package com.calvevik.date.main.live.gift.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.live.gift.bean.MenuItemData;

import java.util.ArrayList;
import java.util.List;

public class NumPopupMenu implements PopupWindow.OnDismissListener {

    private final PopupWindow popupWindow = new PopupWindow();
    private OnNumSelectedListener listener;
    private final int contentHeight;

    public void setListener(OnNumSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onMenuDismissed();
        }
        // Clearing the listener keeps a second dismissal path from notifying again.
        listener = null;
    }

    public interface OnNumSelectedListener {
        void onNumSelected(int value);

        void onMenuDismissed();
    }

    public NumPopupMenu(Context context, int selectedNum) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop_menu_num_gifts, null);
        RecyclerView listContainer = contentView.findViewById(R.id.gift_nums_pop_menu_list_rv);
        final NumMenuAdapter adapter = new NumMenuAdapter();
        listContainer.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view1, int position) {
                // Reports the number, not the display text, of the tapped row.
                MenuItemData adapterItem = adapter.getItem(position);
                if (listener != null) {
                    listener.onNumSelected(adapterItem.num);
                }
                dismiss();
            }
        });

        List<MenuItemData> dataList = new ArrayList<>(7);

        // The two arrays are paired by index. `nums` must be at least as long as `texts`. With no
        // matching number `selectedIndex` stays -1 and no row is marked. If numbers repeat, the
        // last match wins.
        String[] texts = context.getResources().getStringArray(R.array.numsOfGifts_str);
        int[] nums = context.getResources().getIntArray(R.array.numsOfGifts_num);
        int selectedIndex = -1;
        for (int i = 0; i < texts.length; i++) {
            dataList.add(new MenuItemData(nums[i], texts[i]));
            if (selectedNum == nums[i]) {
                selectedIndex = i;
            }
        }
        adapter.setSelectedIndex(selectedIndex);
        adapter.setNewInstance(dataList);

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring now, before the popup is shown, gives `contentHeight` for positioning above
        // the anchor.
        contentView.measure(toMeasureSpec(popupWindow.getWidth()), toMeasureSpec(popupWindow.getHeight()));
        popupWindow.setOnDismissListener(this);
        // A focusable popup with a background drawable closes on touches outside it, which also
        // goes through `onDismiss`.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentHeight = contentView.getMeasuredHeight();
    }

    /**
     * Dismissing a showing window runs `onDismiss`, which already notifies and clears the
     * listener, so the check below then finds it null. If the window was not showing, the listener
     * is notified here instead.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (listener != null) {
            listener.onMenuDismissed();
        }
        listener = null;
    }

    public void showAsDropDown(View anchor) {
        // The negative y offset lifts the popup by its own height plus 1.2 times the anchor
        // height. For example, a 50 px anchor and 300 px content give -360, putting the popup's
        // bottom 10 px above the anchor's top.
        int offset = (int) (anchor.getMeasuredHeight() * 1.2f);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, -(offset + contentHeight), Gravity.START);
    }

    /**
     * `WRAP_CONTENT` (-2) becomes an unspecified measure spec, and any other size becomes exact
     * (1073741824 is the value of `MeasureSpec.EXACTLY`). `getSize` strips the mode bits from the
     * raw value.
     */
    private static int toMeasureSpec(int paramInt) {
        int type;
        if (paramInt == -2) {
            type = 0;
        } else {
            type = 1073741824;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(paramInt), type);
    }

    private static class NumMenuAdapter extends BaseQuickAdapter<MenuItemData, BaseViewHolder> {
        /**
         * -1 marks no row. The index refers to positions in the data list set after it.
         */
        private int selectedIndex = -1;

        public NumMenuAdapter() {
            super(R.layout.item_nums_of_gifts_layout);
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        protected void convert(BaseViewHolder helper, MenuItemData item) {
            // The row is marked by comparing the item's list position with `selectedIndex`, so
            // only the matching position shows as selected.
            int index = getItemPosition(item);
            helper.itemView.setSelected(index == selectedIndex);
            helper.setText(R.id.item_gift_nums_num_tv, String.valueOf(item.num));
            helper.setText(R.id.item_gift_nums_des_tv, item.text);
        }
    }
}
