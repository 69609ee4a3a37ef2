/*
 * Shows invitation avatars, looping without end when there are at least two invitations. In that
 * case the item count is Integer.MAX_VALUE, and adapter positions map onto the list by their
 * offset from the middle position 1073741823, half of Integer.MAX_VALUE rounded down. Position
 * 1073741823 shows invitation 0, and positions on either side wrap around the list in both
 * directions.
 */
package com.calvevik.date.main.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveInvitationBean;
import com.calvevik.date.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送邀请管理adapter
 */
public class LiveInvitationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LiveInvitationBean> invitations = new ArrayList<>();

    /**
     * A null or empty list clears all invitations, which also turns looping off.
     */
    public void setInvitations(List<LiveInvitationBean> invitationBeans) {
        invitations.clear();
        if (invitationBeans != null && invitationBeans.size() > 0) {
            invitations.addAll(invitationBeans);
        }
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        InvitationViewHolder holder = new InvitationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_invitation_layout, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        InvitationViewHolder invitationViewHolder = (InvitationViewHolder) holder;
        // Binds through getRealPosition, so any looped position resolves to a real list index.
        Glide.with(invitationViewHolder.avatarView)
                .load(invitations.get(getRealPosition(position)).avatar)
                .placeholder(R.drawable.icon_user_default_avatar)
                .into(invitationViewHolder.avatarView);
    }

    /**
     * 获取无限循环布局中的虚拟位置
     */
    public int getVirtualPosition(int position) {
        // Returns the position of the same invitation in the cycle that starts at the middle. For
        // example, with 3 invitations, position 5 maps to real index 2, giving 1073741825.
        return getRealPosition(position) + 1073741823;
    }

    /**
     * 获取无限循环布局中的真实位置
     */
    public int getRealPosition(int position) {
        // Needs a non-empty list, because size zero would divide by zero. With 3 invitations,
        // 1073741824 gives 1. Below the middle, 1073741822 has a distance of 1, so mi is 1 and the
        // result is 3 - 1 = 2. Position 1073741820 has a distance of 3, so mi is 0 and the result
        // is 0.
        int pos = position;
        if (pos < 1073741823) {
            int diff = pos - 1073741823;
            int mi = Math.abs(diff) % invitations.size();
            pos = mi == 0 ? 0 : invitations.size() - mi;
        } else {
            pos = (pos - 1073741823) % invitations.size();
        }
        return pos;
    }

    /**
     * Takes a real list index, not a looped adapter position.
     */
    public LiveInvitationBean getInvitation(int position) {
        if (position >= 0 && position < getCount()) {
            return invitations.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return isLoopEnabled() ? Integer.MAX_VALUE : invitations.size();
    }

    public int getCount() {
        return invitations.size();
    }

    public boolean isEdgePosition(int position) {
        // Flags positions within 100 of either end of the looped range, so a caller can jump back
        // to getMiddlePosition before scrolling runs out.
        return isLoopEnabled() && (position <= 100 || position >= Integer.MAX_VALUE - 100);
    }

    public int getMiddlePosition() {
        return isLoopEnabled() ? 1073741823 : 0;
    }

    public boolean isLoopEnabled() {
        // A single invitation is not looped; it shows as one plain item.
        return invitations.size() > 1;
    }

    private static final class InvitationViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        InvitationViewHolder (View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView;
        }
    }
}
