/*
 * Shows a user's personal labels as chips, one item_user_detail_base_info row per
 * PersonalLabelBean. Selected labels get a pink background and text, unselected ones grey and dark
 * text. The editable flag, fixed at construction, decides whether each chip's delete icon is
 * shown.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.PersonalLabelBean;

public class UserDetailLabelAdapter extends BaseQuickAdapter<PersonalLabelBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    /**
     * True shows the delete icon on every chip and false hides it; there is no setter.
     */
    private boolean editable;

    public UserDetailLabelAdapter(Context context, boolean editable) {
        super(R.layout.item_user_detail_base_info);
        this.context = context;
        this.editable = editable;
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonalLabelBean item) {
        TextView tv_user_detail_baseInfo = helper.getView(R.id.tv_user_detail_baseInfo);
        View labelLayout = helper.getView(R.id.ll_personal_label);
        // mutate() gives this row its own drawable state, so the colour set below doesn't spread
        // to other chips that share the same background resource.
        GradientDrawable gradientDrawable = (GradientDrawable) labelLayout.getBackground().mutate();
        if (item.isSelected()) {
            gradientDrawable.setColor(context.getResources().getColor(R.color.color_33FF456B));
            tv_user_detail_baseInfo.setTextColor(context.getResources().getColor(R.color.color_FF456B));
        } else {
            gradientDrawable.setColor(context.getResources().getColor(R.color.color_F7F6FA));
            tv_user_detail_baseInfo.setTextColor(context.getResources().getColor(R.color.color_34385C));
        }
        // setGone(id, false) makes the view visible and true hides it.
        if (editable) {
            helper.setGone(R.id.iv_user_detail_baseInfo_delete, false);
        } else {
            helper.setGone(R.id.iv_user_detail_baseInfo_delete, true);
        }
        helper.setText(R.id.tv_user_detail_baseInfo, item.getLabel());
    }
}
