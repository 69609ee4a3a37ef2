/*
 * Renders a ranked reward list in a RecyclerView with one row per LiveRewardListData, showing an
 * avatar or hidden-user icon, a name, a formatted coin amount, a rank number and a live-status
 * animation. setData replaces the rows, onBindViewHolder reads them by position, and the click
 * listener set in onCreateViewHolder resolves the tapped row through the RecyclerView given to the
 * constructor before passing the item to the callback. The constructor's mode decides whether
 * hidden users are masked and which string template frames the coin value.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRewardListData;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.utils.ItemCallback;
import com.calvevik.date.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveRewardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list: setData copies entries into it, so later changes to the caller's
     * list do not reach the rows.
     */
    private final List<LiveRewardListData> dataList = new ArrayList<>(10);
    private Context context;
    /**
     * Used by the click listener to turn the clicked item view into an adapter position, so it
     * should be the RecyclerView this adapter is attached to.
     */
    private RecyclerView recyclerView;
    /**
     * Only compared against 2: mode 2 never masks hidden users and uses the popularity template,
     * and any other value masks them and uses the income template.
     */
    private int mode;
    private ItemCallback<LiveRewardListData> itemClickCallback;

    public LiveRewardListAdapter(Context context, int mode, RecyclerView recyclerView) {
        this.context = context;
        this.mode = mode;
        this.recyclerView = recyclerView;
    }

    public void setItemClickCallback(ItemCallback<LiveRewardListData> itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    /**
     * A null or empty input leaves the list empty, and the whole data set is marked changed in
     * either case.
     */
    public void setData(List<LiveRewardListData> data) {
        dataList.clear();
        if (data != null && data.size() > 0) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_list_layout, parent, false);
        // The position is resolved at click time rather than captured here, so it stays correct
        // after the view is recycled to another row.
        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                int childAdapterPosition = recyclerView.getChildAdapterPosition(itemView);
                // A negative position means the view is no longer bound to a row, so the click is
                // dropped.
                if (childAdapterPosition < 0 || childAdapterPosition > dataList.size()) return;

                if (itemClickCallback != null) {
                    itemClickCallback.accept(dataList.get(childAdapterPosition), childAdapterPosition);
                }
            }
        });

        return new RewardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LiveRewardListData rewardListData = dataList.get(position);
        RewardViewHolder rewardViewHolder = (RewardViewHolder) holder;

        // Each branch sets both views' visibility because a recycled holder may come from a row of
        // the other kind; INVISIBLE keeps the avatar's layout space.
        if (rewardListData.isShadow == 1 && mode != 2) {
            rewardViewHolder.avatarView.setVisibility(View.INVISIBLE);
            rewardViewHolder.mysteriousView.setVisibility(View.VISIBLE);
            rewardViewHolder.nicknameView.setText(context.getString(R.string.mysterious_person));
        } else {
            rewardViewHolder.avatarView.setVisibility(View.VISIBLE);
            rewardViewHolder.mysteriousView.setVisibility(View.INVISIBLE);
            Glide.with(holder.itemView)
                    .load(rewardListData.avatar)
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .into(rewardViewHolder.avatarView);
            rewardViewHolder.nicknameView.setText(rewardListData.name);
        }
        String content;
        if (mode == 2) {
            content = context.getString(R.string.live_reward_list_popularity, CommentState.getInstance().formatCount(rewardListData.coin));
        } else {
            content = context.getString(R.string.live_reward_list_income, CommentState.getInstance().formatCount(rewardListData.coin));
        }
        rewardViewHolder.consumerView.setText(content);
        // Appending an empty string turns ranking into text, so setText receives a CharSequence.
        rewardViewHolder.serialView.setText(rewardListData.ranking + "");

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rewardViewHolder.itemView.getLayoutParams();
        // 第一项设置间距
        if (position == 0) {
            // Only the first row gets the sw_dp_20 top margin, and every other row resets it to 0
            // for recycled holders; getDimension returns pixels and the cast drops the fraction.
            layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.sw_dp_20);
        } else {
            layoutParams.topMargin = 0;
        }
        rewardViewHolder.itemView.setLayoutParams(layoutParams);
        // A room above 0 shows the frame and starts its animation; otherwise the frame is hidden
        // and the animation stopped, so recycled holders stop animating. The background must be an
        // AnimationDrawable or the cast throws.
        if (rewardListData.room > 0) {
            // 在直播
            rewardViewHolder.liveStatusFrame.setVisibility(View.VISIBLE);
            AnimationDrawable liveStatusAnimationDrawable = (AnimationDrawable) rewardViewHolder.liveStatusAnim.getBackground();
            liveStatusAnimationDrawable.start();
        } else {
            rewardViewHolder.liveStatusFrame.setVisibility(View.GONE);
            AnimationDrawable liveStatusAnimationDrawable = (AnimationDrawable) rewardViewHolder.liveStatusAnim.getBackground();
            liveStatusAnimationDrawable.stop();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private static final class RewardViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        ImageView mysteriousView;
        TextView serialView;
        TextView nicknameView;
        TextView consumerView;
        FrameLayout liveStatusFrame;
        ImageView liveStatusAnim;

        RewardViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.item_reward_list_avatar_civ);
            mysteriousView = view.findViewById(R.id.item_reward_list_mysterious_person_iv);
            serialView = view.findViewById(R.id.item_reward_list_serial_tv);
            nicknameView = view.findViewById(R.id.item_reward_list_nickname_tv);
            consumerView = view.findViewById(R.id.item_reward_list_consumer_tv);
            liveStatusFrame = view.findViewById(R.id.live_status_anim_fl);
            liveStatusAnim = view.findViewById(R.id.live_status_anim_iv);
        }
    }
}
