/*
 * Binds a row whose whole item view is a RecyclerView, serving two sections chosen by data type.
 * Type 4 shows user info entries in a two-column vertical grid with spacing, and type 5 shows
 * labels in a flexbox flow. Each bind sets a fresh layout manager and adapter. The only thing
 * shared across rows is the item decoration, which is removed before a new bind adds it again.
 */
package com.calvevik.date.main.me.adapter.userdetail;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.adapter.UserInfoLabelAdapter;
import com.calvevik.date.main.bean.UserDetailItem;
import com.calvevik.date.main.bean.UserDetailMultiEntity;
import com.calvevik.date.main.me.adapter.UserInfoAdapter;
import com.calvevik.date.view.itemdecoration.UseInfoItemDecoration;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.Collection;

public class UserDetailLabelProvider extends BaseItemProvider<UserDetailMultiEntity> {

    /**
     * A single decoration instance, spaced by sw_dp_13, is shared by every row this provider
     * binds.
     */
    private final UseInfoItemDecoration itemDecoration;

    public UserDetailLabelProvider(Context context) {
        itemDecoration = new UseInfoItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_13));
    }

    @Override
    public int getItemViewType() {
        return 6;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_detail_rv_layout;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UserDetailMultiEntity entity) {
        UserDetailItem item = (UserDetailItem) entity;
        RecyclerView recyclerView = (RecyclerView) baseViewHolder.itemView;
        recyclerView.setNestedScrollingEnabled(false);

        int dataType = item.getDataType();

        // Removing the decoration first stops it from stacking when the grid branch re-adds it on
        // a recycled row. It also leaves flexbox rows without it.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecoration(itemDecoration);
        }

        // Data types other than 4 and 5 leave the previous layout manager and adapter in place.
        if (dataType == 4) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(itemDecoration);
            UserInfoAdapter mAdapter = new UserInfoAdapter();
            recyclerView.setAdapter(mAdapter);
            mAdapter.setList((Collection) item.userInfo);
        } else if (dataType == 5) {
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
            recyclerView.setLayoutManager(flexboxLayoutManager);

            UserInfoLabelAdapter userInfoLabelAdapter = new UserInfoLabelAdapter();
            recyclerView.setAdapter(userInfoLabelAdapter);
            userInfoLabelAdapter.setList((Collection) item.labels);
        }
    }
}
