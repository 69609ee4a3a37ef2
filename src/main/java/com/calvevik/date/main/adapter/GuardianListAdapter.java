/*
 * Binds guardian list rows, each with an avatar that has a default placeholder, a name, a total
 * followed by a localized unit and a gender icon. Each row also holds a six-column grid of that
 * guardian's gifts. Every bind creates a new layout manager and gift adapter for the nested list
 * and fills it with the row's gift details. Taps on the avatar are registered as child clicks for
 * the host to handle.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GuardianListBean;

public class GuardianListAdapter extends BaseQuickAdapter<GuardianListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public GuardianListAdapter(Context context) {
        super(R.layout.item_guardian_list);
        addChildClickViewIds(new int[]{R.id.iv_guardian_list_item_avatar});
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GuardianListBean.ListBean item) {
        ImageLoader.loadWithPlaceholder(context, item.getAvatar(), helper.getView(R.id.iv_guardian_list_item_avatar), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.tv_guardian_list_item_name, item.getName());
        helper.setText(R.id.tv_guardian_list_item_total, item.getTotal() + " " + context.getText(R.string.duo).toString());
        // Only sex 1 and 2 set an icon; other values clear the icon.
        if (item.getSex() == 1) {
            helper.setImageResource(R.id.iv_guardian_list_item_gender, R.drawable.gender_guardian_list_man);
        } else if (item.getSex() == 2) {
            helper.setImageResource(R.id.iv_guardian_list_item_gender, R.drawable.gender_guardian_list_woman);
        } else {
            helper.setImageDrawable(R.id.iv_guardian_list_item_gender, null);
        }
        // A six-column grid and a fresh GuardianListItemGiftAdapter are set on each bind, so a
        // recycled row shows only this item's gifts.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
        helper.<RecyclerView>getView(R.id.rv_guardian_list_item).setLayoutManager(layoutManager);
        GuardianListItemGiftAdapter adapter = new GuardianListItemGiftAdapter(context);
        helper.<RecyclerView>getView(R.id.rv_guardian_list_item).setAdapter(adapter);
        adapter.setNewInstance(item.getGift_detail());
    }
}
