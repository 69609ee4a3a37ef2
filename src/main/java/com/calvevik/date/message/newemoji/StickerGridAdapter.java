/*
 * Fills one grid page of a sticker category. The page holds up to 8 stickers, starting at the
 * absolute index offset. Each cell reuses a view holder, loads the sticker's asset URI from
 * StickerManager into the thumbnail through Glide, and hides the description label. Item ids are
 * absolute indices in the category, not page positions.
 */
package com.calvevik.date.message.newemoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.date.R;

public class StickerGridAdapter extends BaseAdapter {

    private Context context;
    private StickerCategory category;
    private int offset;

    public StickerGridAdapter(Context context, StickerCategory category, int offset) {
        this.context = context;
        this.category = category;
        this.offset = offset;
    }

    @Override
    public int getCount() {
        // A page shows the stickers left after offset, capped at 8. With 20 stickers and offset
        // 16, the page gets 4 cells.
        return Math.min(category.getStickers().size() - offset, 8);
    }

    @Override
    public Object getItem(int position) {
        return category.getStickers().get(offset + position);
    }

    @Override
    public long getItemId(int position) {
        return offset + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.nim_sticker_picker_view, null);
            viewHolder = new StickerViewHolder();
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.sticker_thumb_image);
            viewHolder.descLabel = (TextView) convertView.findViewById(R.id.sticker_desc_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StickerViewHolder) convertView.getTag();
        }
        // Converts the page position to an index in the whole category list. The range check and
        // the null check return the recycled view without loading an image.
        int stickerOffset = offset + position;
        if (stickerOffset >= category.getStickers().size()) {
            // 超出本页范围
            return convertView;
        }
        StickerItem item = (StickerItem) category.getStickers().get(stickerOffset);
        if (item == null) {
            return convertView;
        }
        // Glide caches both the original and the transformed image on disk and shows the
        // placeholder while loading. A null URI from getStickerUri still leaves Glide handling the
        // request.
        Glide.with(context).load(StickerManager.getInstance().getStickerUri(item.getCategory(),item.getName()))
                .apply(new RequestOptions().placeholder(R.drawable.icon_dynamic_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                .into(viewHolder.thumbnail);
        viewHolder.descLabel.setVisibility(View.GONE);
        return convertView;
    }

    class StickerViewHolder {
        public ImageView thumbnail;
        public TextView descLabel;
    }

}
