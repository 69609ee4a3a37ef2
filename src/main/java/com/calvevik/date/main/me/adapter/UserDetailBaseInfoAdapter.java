/*
 * Binds plain strings into the tv_user_detail_baseInfo text view of each row, with load-more
 * support mixed in.
 */
package com.calvevik.date.main.me.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;

public class UserDetailBaseInfoAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {


    /**
     * Protected, so only code in this package or a subclass can create one.
     */
    protected UserDetailBaseInfoAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_user_detail_baseInfo, item);
    }
}
