/*
 * Binds one album thumbnail per Photo in the horizontal strip of a home-page user row. Each image
 * loads with 4.0 rounded corners, and the play icon is hidden only for photos of type 1, so every
 * other type shows it.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.http.user.model.Photo;

public class HomePageListAlbumAdapter extends BaseQuickAdapter<Photo, BaseViewHolder> {

    private Context context;

    public HomePageListAlbumAdapter(Context context) {
        super(R.layout.item_homepage_list_album);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Photo item) {
        ImageLoader.loadRounded(context, item.getPic(), (ImageView) helper.getView(R.id.iv_homepage_list_album_pic), 4.0F);
        if (item.getType() == 1) {
            helper.setVisible(R.id.iv_homepage_list_album_play, false);
        } else {
            helper.setVisible(R.id.iv_homepage_list_album_play, true);
        }
    }
}
