/*
 * Binds the section heading row (view type 1) of the user-detail list and picks its title from the
 * entity's data type. Types 2 to 6 each map to one heading string. Any other type leaves the text
 * untouched, so a recycled row keeps whatever heading it had before.
 */
package com.calvevik.date.main.me.adapter.userdetail;

import android.widget.TextView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.UserDetailMultiEntity;

public class UserDetailCategoryProvider extends BaseItemProvider<UserDetailMultiEntity> {

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_detail_category_layout;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UserDetailMultiEntity entity) {
        TextView categoryTv = baseViewHolder.getView(R.id.user_detail_user_info_tv);
        // The data type names the section this heading belongs to. It is separate from the view
        // type that routed the item to this provider.
        int dataType = entity.getDataType();
        switch (dataType) {
            case 3:
                categoryTv.setText(context.getString(R.string.recent_dynamic));
                break;
            case 4:
                categoryTv.setText(context.getString(R.string.dt_user_info));
                break;
            case 5:
                categoryTv.setText(context.getString(R.string.personal_label));
                break;
            case 2:
                categoryTv.setText(context.getString(R.string.certification_info));
                break;
            case 6:
                categoryTv.setText(context.getString(R.string.gifts_wall));
                break;
            default:
                break;
        }
    }
}
