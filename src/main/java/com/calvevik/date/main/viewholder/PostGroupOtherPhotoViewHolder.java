package com.calvevik.date.main.viewholder;

/**
 * Adds no behaviour; everything comes from PostGroupPhotoViewHolder.
 */
public class PostGroupOtherPhotoViewHolder extends PostGroupPhotoViewHolder {
}
