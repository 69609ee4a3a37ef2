/*
 * Lists pending invitations, each with avatar, nickname, optional location and cancel and confirm
 * buttons, inside a rounded card. Button clicks are turned into the row's current adapter position
 * through the RecyclerView passed in, and reported to OnInvitationActionListener. The listener
 * then usually calls removeInvitation or setInvitations to change the list, both of which rebind
 * every row.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveInvitationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请详情 adapter
 */
public class LiveInvitationDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<LiveInvitationBean> invitations;
    /**
     * Used when a button is clicked, to ask which position the tapped row currently holds.
     */
    private RecyclerView recyclerView;

    public interface OnInvitationActionListener {
        // 取消
        void onCancel(int position);
        // 接受
        void onConfirm(int position);
    }

    private OnInvitationActionListener listener;

    public void setListener(OnInvitationActionListener listener) {
        this.listener = listener;
    }

    /**
     * The RecyclerView passed here must be the one this adapter is attached to, or click positions
     * will be wrong.
     */
    public LiveInvitationDetailAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        invitations = new ArrayList<>();
        this.recyclerView = recyclerView;
    }

    public void setInvitations(List<LiveInvitationBean> invitationBeans) {
        invitations.clear();
        // A null or empty list empties the adapter.
        if (invitationBeans != null && invitationBeans.size() > 0) {
            invitations.addAll(invitationBeans);
        }
        notifyDataSetChanged();
    }

    public void removeInvitation(int position) {
        // The position must be in range, or List.remove throws IndexOutOfBoundsException.
        invitations.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_invitation_detail_layout, parent, false);
        DetailViewHolder holder = new DetailViewHolder(view);
        holder.cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after rows are removed.
                int adapterPosition = recyclerView.getChildAdapterPosition(holder.itemView);
                // Clicks on a row that no longer has a position, such as one being removed, are
                // dropped.
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onCancel(adapterPosition);
                }
            }
        });
        holder.confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int adapterPosition = recyclerView.getChildAdapterPosition(holder.itemView);
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onConfirm(adapterPosition);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LiveInvitationBean invitation = invitations.get(position);
        DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
        // Every row shows the same hint text.
        detailViewHolder.descText.setText(context.getString(R.string.live_invitation_hint));
        detailViewHolder.nicknameText.setText(invitation.nickname);
        // A null or empty location hides the field. VISIBLE is set again in the other branch
        // because holders are recycled.
        if (TextUtils.isEmpty(invitation.loc)) {
            detailViewHolder.locText.setVisibility(View.GONE);
        } else {
            detailViewHolder.locText.setVisibility(View.VISIBLE);
            detailViewHolder.locText.setText(invitation.loc);
        }
        Glide.with(context)
                .load(invitation.avatar)
                .circleCrop()
                .into(detailViewHolder.avatarView);
    }

    @Override
    public int getItemCount() {
        return invitations.size();
    }

    /**
     * Returns null for an out-of-range index.
     */
    public LiveInvitationBean getInvitation(int position) {
        if (position >= 0 && position < getItemCount()) {
            return invitations.get(position);
        }
        return null;
    }

    private static final class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView descText;
        TextView nicknameText;
        TextView locText;
        ImageView avatarView;
        FrameLayout cancelButton;
        FrameLayout confirmButton;

        DetailViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.item_live_invitation_detail_avatar_iv);
            descText = itemView.findViewById(R.id.item_live_invitation_detail_des_tv);
            locText = itemView.findViewById(R.id.item_live_invitation_detail_loc_tv);
            nicknameText = itemView.findViewById(R.id.item_live_invitation_detail_nickname_tv);
            cancelButton = itemView.findViewById(R.id.item_live_invitation_detail_cancel_tv);
            confirmButton = itemView.findViewById(R.id.item_live_invitation_detail_confirm_tv);
            RelativeLayout centerLayout = itemView.findViewById(R.id.item_live_invitation_detail_rl);
            // Clips the centre card to a rounded outline whose radius is the
            // live_invitation_radius dimension, truncated to whole pixels.
            centerLayout.setClipToOutline(true);
            centerLayout.setOutlineProvider(new RoundOutlineProvider(
                    (int)itemView.getResources().getDimension(R.dimen.live_invitation_radius)));
        }
    }
    /**
     * Rounds a rectangle at the view's own origin. Its width and height are the view's own size.
     */
    private static class RoundOutlineProvider extends ViewOutlineProvider {
        /**
         * Corner radius in pixels.
         */
        private int radius;

        RoundOutlineProvider(int radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();
            // The outline covers the view's full width and height, even when part of it is off
            // screen.
            rect.set(0, 0, view.getWidth(), view.getHeight());
            // The width and height come from the rect above, so the rounded rect spans from 0,0 to
            // the view's width and height.
            outline.setRoundRect(new Rect(0, 0, rect.right - rect.left - 0, rect.bottom - rect.top - 0), radius);
        }
    }
}
