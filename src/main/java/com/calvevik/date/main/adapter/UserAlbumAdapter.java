/*
 * Multi-type adapter over Photo whose convert binds nothing; it only reads the holder's view type
 * and discards it.
 */
package com.calvevik.date.main.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.main.http.user.model.Photo;

public class UserAlbumAdapter extends BaseMultiItemQuickAdapter<Photo, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, Photo item) {
        helper.getItemViewType();
    }
}
