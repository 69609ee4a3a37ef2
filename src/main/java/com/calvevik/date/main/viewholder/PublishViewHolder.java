package com.calvevik.date.main.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;

/**
 * Holds two image views and the add tile's word, looked up by id. Each is null if the layout lacks that id.
 */
public class PublishViewHolder extends RecyclerView.ViewHolder {

    public ImageView sourceImage, deleteImage;
    public View addWord;

    public PublishViewHolder(View itemView) {
        super(itemView);

        sourceImage = (ImageView) itemView.findViewById(R.id.item_src_iv);
        deleteImage = (ImageView) itemView.findViewById(R.id.item_del_iv);
        addWord = itemView.findViewById(R.id.item_add_tv);
    }
}
