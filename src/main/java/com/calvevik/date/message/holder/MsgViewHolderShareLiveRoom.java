/*
 * Renders a shared live-room card from a ShareLiveRoomAttachment. inflateContentView caches the
 * card's views, and bindContentView fills the rounded avatar, age, name and province from the
 * attachment. bindHolder registers the card root's id through addOnClickListener on top of the
 * base binding. Both bubble background methods return 0 instead of a drawable resource id.
 */
package com.calvevik.date.message.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.model.ShareLiveRoomAttachment;

public class MsgViewHolderShareLiveRoom extends MsgViewHolderBase {
    private FrameLayout mFlItemShareLiveroomRoot;
    private ImageView mIvItemShareLiveroomPic;
    private TextView mTvItemShareLiveroomAge;
    private TextView mTvItemShareLiveroomLocation;
    private TextView mTvItemShareLiveroomName;
    private ImageView mIvItemShareLiveroomLocationIcon;
    private ShareLiveRoomAttachment attachment;

    public MsgViewHolderShareLiveRoom(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_share_live_room;
    }

    @Override
    protected void inflateContentView() {
        mFlItemShareLiveroomRoot = findViewById(R.id.fl_item_share_liveroom_root);
        mIvItemShareLiveroomPic = findViewById(R.id.iv_item_share_liveroom_pic);
        mTvItemShareLiveroomAge = findViewById(R.id.tv_item_share_liveroom_age);
        mTvItemShareLiveroomLocation = findViewById(R.id.tv_item_share_liveroom_location);
        mTvItemShareLiveroomName = findViewById(R.id.tv_item_share_liveroom_name);
        mIvItemShareLiveroomLocationIcon = findViewById(R.id.iv_item_share_liveroom_location_icon);
    }

    @Override
    protected void bindContentView() {

        // The attachment must be a ShareLiveRoomAttachment or null, or the cast throws; a null
        // attachment leaves every view as it was.
        attachment = (ShareLiveRoomAttachment) message.getAttachment();
        if (attachment != null) {

            ImageLoader.loadRoundCorner(context, attachment.getAvatar(), mIvItemShareLiveroomPic, 12f);
            // The age is shown only when positive, with the sui string appended, e.g. 23 followed
            // by that suffix. Otherwise the text is cleared.
            if (attachment.getAge() > 0) {
                mTvItemShareLiveroomAge.setText(attachment.getAge() + context.getText(R.string.sui).toString());
            } else {
                mTvItemShareLiveroomAge.setText("");
            }
            mTvItemShareLiveroomName.setText(attachment.getName());

            // The location text and its icon are shown and hidden together, and only the place's
            // "province" field is displayed. Setting GONE in the else branch keeps a card with no
            // place from showing a location from an earlier bind.
            if (attachment.getPlace() != null) {
                mTvItemShareLiveroomLocation.setVisibility(View.VISIBLE);
                mIvItemShareLiveroomLocationIcon.setVisibility(View.VISIBLE);
                JSONObject place = attachment.getPlace();
                mTvItemShareLiveroomLocation.setText(place.getString("province"));
            } else {
                mTvItemShareLiveroomLocation.setVisibility(View.GONE);
                mIvItemShareLiveroomLocationIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindHolder(BaseViewHolder holder) {
        super.bindHolder(holder);
        // Uses the card root's id, so a tap anywhere on the card reaches the adapter's child-click
        // handling.
        holder.addOnClickListener(R.id.fl_item_share_liveroom_root);
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
