package com.calvevik.date.main.viewholder;

import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.view.CircleImageView;

/**
 * The public view fields are assigned and read by outside code; this class sets none of them.
 */
public class BaseFriendVewHolder extends BaseViewHolder {

    public CheckBox checkBox;
    public TextView tagView;
    public CircleImageView avatarView;

    public TextView nameView;
    public TextView infoView;
    public TextView dateView;

    protected BaseFriendVewHolder() {
        super(null);
    }
}
