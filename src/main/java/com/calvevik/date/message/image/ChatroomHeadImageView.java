/*
 * Image view for a chat-room sender's avatar; loadAvatar has Glide fetch the url into this view
 * with a circle crop, tied to the view's context.
 */
package com.calvevik.date.message.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Round avatar of a chat-room message.
 */
public class ChatroomHeadImageView extends AppCompatImageView {
    public ChatroomHeadImageView(Context context) {
        super(context);
    }

    public ChatroomHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAvatar(String url) {
        Glide.with(getContext()).load(url).apply(RequestOptions.circleCropTransform()).into(this);
    }
}
