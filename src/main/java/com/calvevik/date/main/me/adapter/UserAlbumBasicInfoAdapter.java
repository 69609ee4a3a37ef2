/*
 * Shows a user's album as a grid or list of photos, one item_user_album_basic_info row per Photo,
 * loading each photo's picture URL into the row's image view through the shared ImageLoader.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.Photo;

public class UserAlbumBasicInfoAdapter extends BaseQuickAdapter<Photo, BaseViewHolder> {
    private Context context;

    public UserAlbumBasicInfoAdapter(Context context) {
        super(R.layout.item_user_album_basic_info);
        this.context = context;
    }

    /**
     * The stored context, not the base adapter's, is passed to the loader.
     */
    @Override
    protected void convert(BaseViewHolder holder, Photo photo) {
        ImageView imageView = holder.getView(R.id.riv_user_album_basic_info_item);
        ImageLoader.load(context, photo.getPic(), imageView);
    }
}
