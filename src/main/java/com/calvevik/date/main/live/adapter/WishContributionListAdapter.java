/*
 * Shows a fixed row of three contributor slots for a wish. Slots with data show an avatar or a
 * hidden-user icon plus the total, and slots past the data show a default avatar with no count.
 * The adapter is itself the click listener for every row: binding stores each row's position as
 * the view tag, and a click reads it back to post a MsgEvent with the contributor's id and hidden
 * flag on the default EventBus.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.WishContributionBean;
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WishContributionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Replaced wholesale by setContributions, and its size may be smaller or larger than the three
     * slots shown.
     */
    private List<WishContributionBean> contributions = new ArrayList<>();

    public WishContributionListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wish_contribution_list, parent, false);
        return new WishContributionViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((WishContributionViewHolder) holder, position);
    }

    private void bindItem(WishContributionViewHolder viewHolder, int position) {
        // The tag is rewritten on every bind, so a recycled view always reports the position it
        // currently shows.
        viewHolder.itemView.setTag(position);

        // An empty slot: with one contribution, for example, positions 1 and 2 show the default
        // image and hide both the count and the hidden-user icon.
        if (position >= contributions.size()) {
            viewHolder.avatarView.setVisibility(View.VISIBLE);
            viewHolder.avatarView.setImageResource(R.drawable.wish_contribution_list_default_avatar);
            viewHolder.mysteriousView.setVisibility(View.GONE);
            viewHolder.countView.setVisibility(View.GONE);
        } else {
            WishContributionBean contributionBean = contributions.get(position);
            if (contributionBean.getIsShadow() == 1) {
                // INVISIBLE keeps the avatar's layout space while the hidden-user icon is shown.
                viewHolder.avatarView.setVisibility(View.INVISIBLE);
                viewHolder.mysteriousView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.avatarView.setVisibility(View.VISIBLE);
                viewHolder.mysteriousView.setVisibility(View.GONE);
                Glide.with(context)
                        .load(contributionBean.getAvatar())
                        .placeholder(R.drawable.wish_contribution_list_default_avatar)
                        .error(R.drawable.wish_contribution_list_default_avatar)
                        .circleCrop()
                        .into(viewHolder.avatarView);
            }

            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.countView.setText(contributionBean.getTotal());
        }
    }

    @Override
    public void onClick(View v) {
        // A click counts only when the clicked view's id is root, so the item layout's top view
        // must carry that id.
        if (v.getId() == R.id.root) {
            onContributionClick((Integer) v.getTag());
        }
        // Reports every click to the analytics auto-track helper, whether or not it was handled
        // above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onContributionClick(int position) {
        // Empty slots have no contributor, so clicks on them post nothing.
        if (position >= contributions.size()) return;
        WishContributionBean contributionBean = contributions.get(position);
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(17);
        msgEvent.setUserId(contributionBean.getFromUid());
        msgEvent.setIsShadow(contributionBean.getIsShadow());
        EventBus.getDefault().post(msgEvent);
    }

    public void setContributions(List<WishContributionBean> contributions) {
        // A null list keeps the current contributions, while any non-null list, even an empty one,
        // replaces them.
        if (contributions == null) return;
        this.contributions.clear();
        this.contributions.addAll(contributions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always three rows whatever the data size, which is why bindItem must handle positions
        // past the end of the list.
        return 3;
    }

    private static class WishContributionViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatarView;
        private ImageView mysteriousView;
        private TextView countView;

        WishContributionViewHolder(@NonNull View itemView, View.OnClickListener clickListener) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.iv_wish_contribution_list_avatar);
            mysteriousView = itemView.findViewById(R.id.iv_wish_contribution_list_mysterious);
            countView = itemView.findViewById(R.id.tv_wish_contribution_list_count);

            itemView.setOnClickListener(clickListener);
        }
    }
}
