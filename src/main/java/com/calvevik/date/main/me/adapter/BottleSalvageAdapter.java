/*
 * Binds rows of salvaged bottle messages, each with the sender name, relative send time, message
 * text, an age badge styled by sex, and the avatar, and forwards chat and profile taps to a
 * listener by row position. The card's layout params from its layout are cached in a view tag on
 * first bind. The last row then gets a taller card with extra margins, and a view recycled for
 * another row gets its normal size back.
 */
package com.calvevik.date.main.me.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.BottleSalvageBean;
import com.calvevik.date.message.adapter.BaseQuickAdapter;
import com.calvevik.date.message.holder.BaseViewHolder;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.utils.DensityUtils;

public class BottleSalvageAdapter extends BaseQuickAdapter<BottleSalvageBean.ListBean, BaseViewHolder> {

    /**
     * Optional; taps are dropped while it is null.
     */
    private BottleSalvageActionListener listener;

    public void setListener(BottleSalvageActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, BottleSalvageBean.ListBean item, int position, boolean isScrolling) {

        holder.setText(R.id.tv_name, item.getFrom().getName())
                .setText(R.id.tv_time, TimeFormatUtil.getRelativeTime(item.getCtime(), context))
                .setText(R.id.tv_message, item.getText())
                .setText(R.id.tv_age, String.valueOf(item.getFrom().getAge()));

        Glide.with(context).load(item.getFrom().getAvatar()).into(((ImageView) holder.getView(R.id.user_icon)));

        TextView tv_age = (TextView) holder.getView(R.id.tv_age);

        // Sex 1 selects the male badge background and icon; every other value, including unknown
        // ones, gets the female styling.
        tv_age.setBackgroundResource(item.getFrom().getSex() == 1 ? R.drawable.tv_age_man_shape : R.drawable.tv_age_woman_shape);
        tv_age.setCompoundDrawablesWithIntrinsicBounds(item.getFrom().getSex() == 1 ? context.getDrawable(R.drawable.user_info_gender_man) : context.getDrawable(R.drawable.user_info_gender_woman), null, null, null);

        // Each click handler captures the position passed to this bind; the avatar and the name
        // both report a profile tap.
        holder.getView(R.id.ibt_chat).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listener != null) {
                    listener.onChatClick(position);
                }
            }
        });
        holder.getView(R.id.user_icon).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listener != null) {
                    listener.onProfileClick(position);
                }
            }
        });
        holder.getView(R.id.tv_name).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listener != null) {
                    listener.onProfileClick(position);
                }
            }
        });
        // Saved only once per view and before any last-row change, so the tag holds the params the
        // card had from its layout.
        CardView cardView = (CardView) holder.getView(R.id.cardview);
        if (cardView.getTag(R.id.cardview) == null && cardView.getLayoutParams() != null) {
            cardView.setTag(R.id.cardview, cardView.getLayoutParams());
        }

         // The final row gets a new params object 140 dp high with 15 dp side margins and 20 dp
         // top and bottom margins; when this view is later bound to another row, the cached params
         // restore the normal size.
         if (position == getItemCount() - 1) {
             RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                     ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPixels(context, 140.0F));

             params.setMargins(
                     DensityUtils.dpToPixels(context, 15.0F),
                     DensityUtils.dpToPixels(context, 20.0F),
                     DensityUtils.dpToPixels(context, 15.0F),
                     DensityUtils.dpToPixels(context, 20.0F)
             );

             cardView.setLayoutParams(params);
         } else if (cardView.getTag(R.id.cardview) != null) {
             cardView.setLayoutParams((ViewGroup.LayoutParams) cardView.getTag(R.id.cardview));
         }

    }

    protected BottleSalvageAdapter() {
        super(null, null);
    }

    /**
     * Callbacks receive the adapter position of the row that was tapped.
     */
    public interface BottleSalvageActionListener {
        void onChatClick(int position);

        void onProfileClick(int position);
    }
}
