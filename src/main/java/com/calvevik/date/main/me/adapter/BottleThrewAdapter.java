/*
 * Binds rows of bottles the user has thrown, showing the message text and its relative time in a
 * card. The last row gets a card 86 dp high with 15 dp side margins and 21 dp top and bottom
 * margins. At that point the card's earlier params are copied into a view tag. Once the view is
 * recycled for another row, a fresh copy of them restores the usual size.
 */
package com.calvevik.date.main.me.adapter;

import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.BottleThrewBean;
import com.calvevik.date.message.adapter.BaseQuickAdapter;
import com.calvevik.date.message.holder.BaseViewHolder;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.utils.DensityUtils;

public class BottleThrewAdapter extends BaseQuickAdapter<BottleThrewBean.ListBean, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder holder, BottleThrewBean.ListBean item, int position, boolean isScrolling) {

        holder.setText(R.id.tv_message, item.getText())
                .setText(R.id.tv_time, TimeFormatUtil.getRelativeTime(item.getCtime(), context));

        CardView cardView = (CardView) holder.getView(R.id.cardview);

         // A view that has never been bound as the last row has no tag, so its layout params are
         // left alone.
         if (position == getItemCount() - 1) {
             if (cardView.getTag(R.id.cardview) == null && cardView.getLayoutParams() != null) {
                 cardView.setTag(R.id.cardview, new RecyclerView.LayoutParams(
                         (RecyclerView.LayoutParams) cardView.getLayoutParams()));
             }
             RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                     ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPixels(context, 86.0F));

             params.setMargins(
                     DensityUtils.dpToPixels(context, 15.0F),
                     DensityUtils.dpToPixels(context, 21.0F),
                     DensityUtils.dpToPixels(context, 15.0F),
                     DensityUtils.dpToPixels(context, 21.0F)
             );

             cardView.setLayoutParams(params);
         } else if (cardView.getTag(R.id.cardview) != null) {
             // A new copy is set each time, so the cached params object itself is never attached
             // to the view.
             cardView.setLayoutParams(new RecyclerView.LayoutParams(
                     (RecyclerView.LayoutParams) cardView.getTag(R.id.cardview)));
         }

    }

    protected BottleThrewAdapter() {
        super(null, null);
    }
}
