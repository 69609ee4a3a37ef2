/*
 * Extends the text-vote post row with a grid of post images. The constructor finds the image
 * RecyclerView and builds its grid layout and adapter once, using the base class's context. Each
 * bind runs the base binding, then passes the current listener and image list to that same
 * adapter.
 */
package com.calvevik.date.main.viewholder;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.adapter.GroupPhotoAdapter;
import com.calvevik.date.main.dynamic.adapter.PostAdapter;
import com.calvevik.date.main.http.dynamic.model.ImageBean;
import com.calvevik.date.main.http.dynamic.model.Post;

import java.util.List;

public class DynamicGroupPhotoViewHolder extends DynamicTextVoteViewHolder {

    private GroupPhotoAdapter photoAdapter;
    private RecyclerView photoRecycler;

    public DynamicGroupPhotoViewHolder(View itemView, Context context, int columns, boolean isTeenModel) {
        super(itemView, context, isTeenModel);
        photoRecycler = itemView.findViewById(R.id.item_group_pic_rv);
        setupGrid(columns);
    }

    @Override
    public void bind(Context context, PostAdapter.PostActionListener listener, Post post, int position, SparseBooleanArray likeMapArr, boolean isTeenModel) {
        super.bind(context, listener, post, position, likeMapArr, isTeenModel);
        List<ImageBean> pictureList = post.getImages();
        // The listener is reset on every bind so image taps go to the listener passed in the
        // latest bind.
        photoAdapter.setOnPhotoClickListener(listener);
        photoAdapter.setImages(pictureList);
    }

    private void setupGrid(int columns) {
        // With two columns the grid is narrowed to a fixed dimension width; any other column count
        // keeps the layout's width.
        if (columns==2){
            ViewGroup.LayoutParams layoutParams = photoRecycler.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_154);
            photoRecycler.setLayoutParams(layoutParams);
        }
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columns);
        photoRecycler.setLayoutManager(gridLayoutManager);
        photoAdapter = new GroupPhotoAdapter(context);
        photoRecycler.setAdapter(photoAdapter);
    }

}
