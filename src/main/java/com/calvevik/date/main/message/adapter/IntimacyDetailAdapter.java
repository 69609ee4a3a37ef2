/*
 * Lists intimacy levels from SessionConfig. Each row shows the value needed to reach the level,
 * filled into the intimacy_achieve_value format string, and its explanation text. The icon is
 * chosen by layout position, not from item data, so the list is expected in level order starting
 * at the first level.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.model.SessionConfig;

public class IntimacyDetailAdapter extends BaseQuickAdapter<SessionConfig.IntimacyConfigBean, BaseViewHolder> {
    private Context context;

    public IntimacyDetailAdapter(Context context) {
        super(R.layout.item_intimacy_detail);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SessionConfig.IntimacyConfigBean item) {
        // getString fills the item's value into the format string's placeholder.
        helper.setText(R.id.tv_intimacy_detail_intimacy_achieve_item, context.getString(R.string.intimacy_achieve_value, item.getValue()));
        helper.setText(R.id.tv_intimacy_detail_explain_item, item.getMsg());

        // Positions 0 to 7 map to the eight level icons. Position 8 or higher matches no case and
        // leaves the icon as it was, which on a recycled holder is the previous row's icon.
        switch (helper.getLayoutPosition()) {
            case 0:
                helper.setImageResource(R.id.iv_intimacy_detail_icon_item, R.drawable.intimacy_level_one);
                break;
            case 1:
                helper.setImageResource(R.id.iv_intimacy_detail_icon_item, R.drawable.intimacy_level_two);
                break;
            case 2:
                helper.setImageResource(R.id.iv_intimacy_detail_icon_item, R.drawable.intimacy_level_three);
                break;
            case 3:
                helper.setImageResource(R.id.iv_intimacy_detail_icon_item, R.drawable.intimacy_level_four);
                break;
            case 4:
                helper.setImageResource(R.id.iv_intimacy_detail_icon_item, R.drawable.intimacy_level_five);
                break;
            case 5:
                helper.setImageResource(R.id.iv_intimacy_detail_icon_item, R.drawable.intimacy_level_six);
                break;
            case 6:
                helper.setImageResource(R.id.iv_intimacy_detail_icon_item, R.drawable.intimacy_level_seven);
                break;
            case 7:
                helper.setImageResource(R.id.iv_intimacy_detail_icon_item, R.drawable.intimacy_level_eight);
                break;
        }
    }
}
