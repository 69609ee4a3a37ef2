/*
 * Shows a list of menu items passed in as a parcelable list and reports the actionType of a tapped
 * item to MenuActionListener. The cancel view only closes the dialog. newInstance puts the list
 * into the arguments, handleArguments reads it into menuItems, and initView hands it to the
 * adapter, so the arguments must be handled before initView runs. Tapping an item does not close
 * the dialog.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.model.MenuItemData;
import com.calvevik.date.view.adapter.MenuListAdapter;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collection;

public class MenuActionListDialog extends BaseDialogFragment {
    /**
     * Filled only from the "data_list" argument; if that argument is missing it is null and is
     * passed to the adapter as it is.
     */
    private ArrayList<MenuItemData> menuItems;
    private MenuActionListener listener;

    public static MenuActionListDialog newInstance(ArrayList<MenuItemData> items) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("data_list", items);
        MenuActionListDialog fragment = new MenuActionListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setMenuActionListener(MenuActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        // The base handling runs first, then this class reads the list.
        super.handleArguments(arguments);
        this.menuItems = arguments.getParcelableArrayList("data_list");
    }

    @Override
    protected void initView(View view) {
        RecyclerView menuList = findView(view, R.id.dialog_menu_list_rv);
        menuList.setLayoutManager(new LinearLayoutManager(requireContext()));

        MenuListAdapter listAdapter = new MenuListAdapter();
        menuList.setAdapter(listAdapter);
        listAdapter.setList(this.menuItems);
        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // With no listener set, item taps do nothing, and no code in this method closes
                // the dialog.
                if (listener != null) {
                    // The item is taken from the adapter's current data at the tapped position.
                    MenuItemData data = listAdapter.getItem(position);
                    listener.onMenuAction(data.actionType);
                }
            }
        });

        findView(view, R.id.dialog_menu_list_cancel_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1.0f, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener so the destroyed dialog does not keep the caller.
        this.listener = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_menu_list_layout;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    /**
     * Receives the actionType of the tapped item.
     */
    public interface MenuActionListener {
        void onMenuAction(int action);
    }
}
