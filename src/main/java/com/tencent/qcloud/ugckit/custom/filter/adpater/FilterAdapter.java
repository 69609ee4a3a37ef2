/*
 * Binds filter entries to rows of item_filter_layout, each with an icon, a name and a selection
 * shadow, and passes row taps to an OnItemClickListener2. The highlighted row comes from
 * selectedPosition, set through setSelectedPosition, or from a one-shot selectedFilter matched by
 * equality during binding. Each bind also sets the row's margins. Position 0 gets the plain
 * default image, and other rows get an icon loaded through ImageLoader.
 */
package com.tencent.qcloud.ugckit.custom.filter.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.UiUtils;
import com.tencent.qcloud.ugckit.utils.ImageLoader;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<com.tencent.liteav.beauty.BeautyData> items;
    private OnItemClickListener2 listener;
    private Context context;
    private int selectedPosition;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<com.tencent.liteav.beauty.BeautyData> items)
    {
        this.items = items;
        // Reports rows 0..size-1 as changed; items must not be null here.
        notifyItemRangeChanged(0, items.size());
    }

    public void setOnItemClickListener(OnItemClickListener2 listener)
    {
        this.listener = listener;
    }

    /**
     * One-shot target: while it is set, each bind resets selectedPosition to -1 until the row
     * whose item equals it is bound. That row becomes selectedPosition and this field is cleared.
     */
    private com.tencent.liteav.beauty.BeautyData selectedFilter;

    public void setSelectedFilter(com.tencent.liteav.beauty.BeautyData filter){
        selectedFilter = filter;
    }

    public void setSelectedPosition(int position)
    {
        selectedPosition = position;
        // Rebinds every row so both the old and the new highlight redraw.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter_layout, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        FilterViewHolder vh = (FilterViewHolder) holder;
        //设置为不显示，然后下面有选中的处理的时候在显示
        vh.shadow.setVisibility(View.GONE);
        LinearLayout.LayoutParams currengLayoutparams=(LinearLayout.LayoutParams)vh.root.getLayoutParams();
        int index=position;
        // Every row gets a 13 dp left margin and only the last one adds 13 dp on the right, so the
        // list ends with the same gap it starts with. With 18 items, only position 17 gets the
        // right margin.
        if(index == (items.size()-1)){
            currengLayoutparams.leftMargin= UiUtils.dipToPx(context, 13);//这里单位是dip，所以需要转换
            currengLayoutparams.rightMargin=UiUtils.dipToPx(context, 13);
        }else{
            currengLayoutparams.leftMargin= UiUtils.dipToPx(context, 13);
            currengLayoutparams.rightMargin=UiUtils.dipToPx(context, 0);
        }
        currengLayoutparams.topMargin=UiUtils.dipToPx(context, 23);
        currengLayoutparams.bottomMargin=UiUtils.dipToPx(context, 23);
        vh.root.setLayoutParams(currengLayoutparams);

        com.tencent.liteav.beauty.BeautyData item = items.get(position);
        vh.position = position;
        vh.filter = item;
        if (item != null)
        {
            vh.nameText.setText(item.text);
            if(position == 0){
                vh.defaultImage.setVisibility(View.VISIBLE);
                vh.defaultImage.setImageResource(item.icon);
                // The second image is hidden and cleared so a recycled holder does not keep a
                // previous row's icon.
                vh.image.setVisibility(View.INVISIBLE);
                vh.image.setImageDrawable(null);
            }else{
                ImageLoader.loadImage(context, item.icon, 0, 0, vh.image);
                vh.defaultImage.setVisibility(View.GONE);
                vh.image.setVisibility(View.VISIBLE);
            }
            if(selectedFilter != null){
                selectedPosition = -1;
                if(selectedFilter.equals(item)){
                    selectedPosition = position;
                    selectedFilter = null;
                }
            }
            if (selectedPosition == position)
            {
                // Position 0 never shows the shadow, even when selected; it only gets the
                // highlight text colour.
                if(position != 0)
                    vh.shadow.setVisibility(View.VISIBLE);
                vh.nameText.setTextColor(context.getResources().getColor(R.color.capture_record_progress_color));
            } else
            {
                vh.shadow.setVisibility(View.INVISIBLE);
                vh.nameText.setTextColor(context.getResources().getColor(R.color.white_alpha90));
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // With no list yet, the RecyclerView is empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    public interface OnItemClickListener2
    {
        void onItemClick(View view, int position);
    }

    public static final class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public View root;
        public ImageView image;
        public ImageView defaultImage;
        public TextView nameText;
        public View shadow;

        /**
         * The position and entry from the last bind, kept on the holder for code that reaches it
         * through the root view's tag.
         */
        public int position;
        public Object filter;
        private OnItemClickListener2 listener;

        FilterViewHolder(View itemView, OnItemClickListener2 listener)
        {
            super(itemView);
            this.listener = listener;
            root = itemView.findViewById(R.id.item_capture_filter_item_root);
            image = itemView.findViewById(R.id.item_capture_filter_img);
            defaultImage = itemView.findViewById(R.id.item_capture_default_filter_img);
            nameText = itemView.findViewById(R.id.item_capture_filter_name);
            shadow = itemView.findViewById(R.id.item_capture_filter_shadow);
            root.setOnClickListener(this);
            root.setTag(this);
        }

        @Override
        public void onClick(View v)
        {
            if (this.listener != null)
            {
                // getAdapterPosition can return -1 when the row has no current adapter position;
                // FilterSelector ignores negative positions.
                this.listener.onItemClick(v, getAdapterPosition());
            }
            // After the listener, the click is also reported to the Sensors Data analytics helper.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
