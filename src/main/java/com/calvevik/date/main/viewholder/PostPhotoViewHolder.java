package com.calvevik.date.main.viewholder;

/**
 * Adds no behaviour; everything comes from BasePostItemViewHolder.
 */
public class PostPhotoViewHolder extends BasePostItemViewHolder {
}
