/*
 * Binds WelfareData items to one layout; convert writes nothing, so rows show the layout as
 * inflated.
 */
package com.calvevik.date.main.me.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.WelfareData;

/*
 * 类说明：福利列表适配器
 */
public class WelfareAdapter extends BaseQuickAdapter<WelfareData, BaseViewHolder> {

    public WelfareAdapter() {
        super(R.layout.item_weflare_layout);
        // Taps on these two buttons reach the host as child clicks carrying the row position.
        addChildClickViewIds(new int[]{R.id.item_draw_card_btn, R.id.item_share_now_btn});
    }

    @Override
    protected void convert(BaseViewHolder helper, WelfareData item) {
    }
}
