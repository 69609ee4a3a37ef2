/*
 * Holds the views of one selectable friend row as public fields, so adapter code can fill them
 * directly without looking them up again.
 */
package com.calvevik.date.main.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.view.CircleImageView;

/**
 * One friend row (item_comm_friend_layout): its views are looked up once, when BRVAH makes the holder for the row.
 */
public class BaseFriendVewHolder extends BaseViewHolder {

    public CheckBox checkBox;
    public TextView tagView;
    public CircleImageView avatarView;

    public TextView nameView;
    public TextView infoView;
    public TextView dateView;

    /**
     * findViewById returns null for an id the inflated layout lacks, leaving that field null.
     */
    public BaseFriendVewHolder(View view) {
        super(view);
        checkBox = view.findViewById(R.id.cb_item_friend_select);
        tagView = view.findViewById(R.id.tv_item_friend_tag);
        avatarView = view.findViewById(R.id.civ_item_friend_avatar);
        nameView = view.findViewById(R.id.tv_item_friend_name);
        infoView = view.findViewById(R.id.tv_item_friend_info);
        dateView = view.findViewById(R.id.tv_item_friend_date);
    }
}
