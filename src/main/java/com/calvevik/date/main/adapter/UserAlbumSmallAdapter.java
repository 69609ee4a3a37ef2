/*
 * Fills a strip of small album thumbnails, each with a selection frame, a video badge and a
 * rounded image with a 4f corner radius. The payload overload lets a caller update only the frame,
 * so the image is not loaded again when just the selection changes.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.Photo;

import java.util.List;

public class UserAlbumSmallAdapter extends BaseQuickAdapter<Photo, BaseViewHolder> {

    private Context context;

    public UserAlbumSmallAdapter(Context context) {
        super(R.layout.item_user_album_small);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Photo photo) {
        if (photo.isSelect()) {
            holder.getView(R.id.view_user_album_small_frame).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.view_user_album_small_frame).setVisibility(View.GONE);
        }
        // Type 2 is handled as a video: its cover image is loaded and the play badge is shown,
        // while any other type loads pic and hides the badge.
        if (photo.getType() == 2) {
            holder.setVisible(R.id.iv_user_album_small_isvideo, true);
            ImageLoader.loadRoundImage(context, photo.getCover(), (ImageView) holder.getView(R.id.iv_user_album_small_pic), 4f);
        } else {
            holder.setVisible(R.id.iv_user_album_small_isvideo, false);
            ImageLoader.loadRoundImage(context, photo.getPic(), (ImageView) holder.getView(R.id.iv_user_album_small_pic), 4f);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Photo photo, List<?> payloads) {
        // Empty payloads mean a full bind; any non-empty payload, whatever its contents, refreshes
        // only the selection frame.
        if (payloads.isEmpty()) {
            convert(holder, photo);
        } else {
            if (photo.isSelect()) {
                holder.getView(R.id.view_user_album_small_frame).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.view_user_album_small_frame).setVisibility(View.GONE);
            }
        }
    }
}
