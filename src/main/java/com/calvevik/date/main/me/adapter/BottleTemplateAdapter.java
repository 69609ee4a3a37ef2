/*
 * Shows bottle templates as cards with a title and a rounded background image, and lets the user
 * select at most one template. Binding and clicks share the selected positions list. A tap toggles
 * its row, clears any other selection, reports the list to the listener and refreshes all rows, so
 * only the chosen row shows its highlight.
 */
package com.calvevik.date.main.me.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.BottleTemplateBean;
import com.calvevik.date.message.adapter.BaseQuickAdapter;
import com.calvevik.date.message.holder.BaseViewHolder;
import com.calvevik.date.utils.DensityUtils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BottleTemplateAdapter extends BaseQuickAdapter<BottleTemplateBean.ListBean, BaseViewHolder> {

    /**
     * Holds zero or one position; positions, not items, are stored, so the selection stays on the
     * same index if the data changes.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    private TemplateSelectionListener listener;

    @Override
    protected void convert(BaseViewHolder holder, BottleTemplateBean.ListBean item, int position, boolean isScrolling) {

        holder.setText(R.id.tv_title, item.getText());

        // Corners are rounded by 6 dp on all sides with no margin.
        Glide.with(context).load(item.getBg_url()).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtils.dpToPx(context, 6.0F), 0, RoundedCornersTransformation.CornerType.ALL))).into((ImageView) holder.getView(R.id.iv_icon));
        if (selectedPositions.contains(position)) {
            holder.setVisible(R.id.bg_iv, true);
        } else {
            holder.setVisible(R.id.bg_iv, false);
        }

        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (selectedPositions.contains(position)) {
                    // Removing by Integer.valueOf removes the matching value, not the element at
                    // that index.
                    selectedPositions.remove(Integer.valueOf(position));
                    holder.setVisible(R.id.bg_iv, false);
                } else {
                    selectedPositions.clear();
                    selectedPositions.add(position);
                    holder.setVisible(R.id.bg_iv, true);
                }
                if (listener != null) {
                    // The listener receives this same list object, not a copy.
                    listener.onSelectionChanged(selectedPositions);
                }

                notifyDataSetChanged();
            }
        });
    }

    protected BottleTemplateAdapter() {
        super(null, null);
    }

    public interface TemplateSelectionListener {
        void onSelectionChanged(ArrayList<Integer> selectedPositions);
    }
}
