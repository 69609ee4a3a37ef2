/*
 * Shows album photos and videos as thumbnails, with a play icon over video entries and an add
 * button in the first slot when that slot has no picture.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.Photo;

public class BaseInfoAlbumAdapter extends BaseQuickAdapter<Photo, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    @Override
    protected void convert(BaseViewHolder holder, final Photo item) {
        context = holder.itemView.getContext();
        // Type 1 hides the play icon and type 2 shows it. Other types keep the recycled view's
        // state.
        if (item.getType() == 1) {
            holder.setGone(R.id.iv_base_video_play, true);
        } else if (item.getType() == 2) {
            holder.setGone(R.id.iv_base_video_play, false);
        }
        // Only position 0 with a null picture becomes the add button. A null picture at any other
        // position is passed to the loader unchanged.
        if (holder.getPosition() == 0 && item.getPic() == null) {
            ImageLoader.load(context, R.drawable.base_info_album_add, (ImageView) holder.getView(R.id.iv_base_video_cover), 6f);
        } else {
            ImageLoader.load(context, item.getPic(), (ImageView) holder.getView(R.id.iv_base_video_cover), 6f);
        }
    }

    protected BaseInfoAlbumAdapter() {
        super(0);
    }
}
