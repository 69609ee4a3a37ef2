/*
 * Renders selectable start-live theme chips. An unselected theme, or one without colors, gets the
 * grey rounded background and grey text. A selected theme with colors gets a left-to-right linear
 * gradient built from its color strings, with white text.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GetRoomSettingBean;

import java.util.List;

public class StartLiveChooseThemeAdapter extends BaseQuickAdapter<GetRoomSettingBean.TopicConfigBean, BaseViewHolder> implements LoadMoreModule {
    private final Context context;
    /**
     * Holds only the gradient built by the latest selected bind, since a new one is created each
     * time.
     */
    GradientDrawable gradientDrawable;

    public StartLiveChooseThemeAdapter(Context context) {
        super(R.layout.item_start_live_theme);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetRoomSettingBean.TopicConfigBean item) {
        TextView tvThemeContent = helper.getView(R.id.tv_theme_content);
        helper.setText(R.id.tv_theme_content, item.getName());
        // Returns early for unselected items and for a null color list; a selected item with an
        // empty list reaches the else branch below instead.
        if (!item.getSelect() || item.getColor() == null) {
            tvThemeContent.setBackground(context.getResources().getDrawable(R.drawable.shape_e9e9e9_17dp_radius));
            tvThemeContent.setTextColor(context.getResources().getColor(R.color.color_666666));
            return;
        }
        List<String> color = item.getColor();
        int length = color.size();
        if (length > 0) {
            int[] colors = new int[length];
            for (int i = 0; i < length; i++) {
                // Each entry must be in a form Color.parseColor accepts, such as #RRGGBB or
                // #AARRGGBB; anything else throws IllegalArgumentException.
                colors[i] = Color.parseColor(color.get(i));
            }
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);// 创建drawable
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // The radius is given in raw pixels, not dp, so the rounding changes with screen
            // density.
            gradientDrawable.setCornerRadius(45);
            tvThemeContent.setBackground(gradientDrawable);
            tvThemeContent.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            tvThemeContent.setBackground(context.getResources().getDrawable(R.drawable.shape_e9e9e9_17dp_radius));
            tvThemeContent.setTextColor(context.getResources().getColor(R.color.color_666666));
        }
    }
}
