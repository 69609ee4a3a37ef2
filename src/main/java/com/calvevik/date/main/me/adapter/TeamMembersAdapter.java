/*
 * Shows a team's members in a RecyclerView, one row per entry of the supplied list, and reports
 * taps on a row's avatar or detail text back to the host by list position. Each row inflates
 * item_team_members into a TeamMemberViewHolder, which fills its avatar, level badge, name, age,
 * city and figures from one ListBean. The two tap listeners are optional and can be set at any
 * time; each tap also goes to the analytics click tracker whether or not a listener is set.
 */
package com.calvevik.date.main.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.MyTeamBean;
import com.calvevik.date.view.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class TeamMembersAdapter extends RecyclerView.Adapter {

    /**
     * Used both to inflate rows and as the Glide context for avatars.
     */
    private Context context;
    /**
     * Held by reference and read on every bind and count, so it must not be null.
     */
    private List<MyTeamBean.ListBean> members;
    /**
     * Optional; when null, detail taps are only tracked.
     */
    private OnTeamMemberDetailClickListener teamMemberDetailListener;
    private OnUserDetailClickListener userDetailListener;


    public TeamMembersAdapter(Activity context, List<MyTeamBean.ListBean> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindMember((TeamMemberViewHolder) holder, position);
    }

    /**
     * Public so other code can build a holder directly; viewType is ignored because every row uses
     * the same layout.
     */
    public TeamMemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        return new TeamMemberViewHolder(LayoutInflater.from(context).inflate(R.layout.item_team_members, parent, false));
    }

    /**
     * Listeners are set on every bind, replacing those of the row's previous use, and each lambda
     * keeps the position passed to this bind.
     */
    public void bindMember(final TeamMemberViewHolder holder, final int position) {
        holder.bind(context, members.get(position));
        holder.avatarView.setOnClickListener(v -> onUserDetailClicked(position, v));
        holder.detailView.setOnClickListener(v -> onTeamMemberDetailClicked(position, v));
    }

    /**
     * The host listener, if any, runs first, then the analytics tracker always records the click
     * on the tapped view.
     */
    private void onUserDetailClicked(int pos, View view) {
        if (userDetailListener != null) {
            userDetailListener.setOnUserDetailClickListener(pos);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onTeamMemberDetailClicked(int pos, View view) {
        if (teamMemberDetailListener != null) {
            teamMemberDetailListener.setOnTeamMemberDetailClickListener(pos);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public int getItemCount() {
        // The list is never null-checked, so a null list fails here.
        return members.size();
    }

    public void setTeamMemberDetailListener(OnTeamMemberDetailClickListener listener) {
        this.teamMemberDetailListener = listener;
    }

    public void setUserDetailListener(OnUserDetailClickListener listener) {
        this.userDetailListener = listener;
    }

    /**
     * Caches the row's child views once, so bind only sets values.
     */
    static class TeamMemberViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView ageView;
        TextView cityView;
        TextView yesterdayMoneyView;
        TextView detailView;

        TextView numberView;
        TextView liveTimeView;
        TextView violationsView;
        ImageView levelIconView;
        CircleImageView avatarView;


        public TeamMemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.user_icon);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            levelIconView = (ImageView) itemView.findViewById(R.id.iv_label);

            ageView = (TextView) itemView.findViewById(R.id.tv_age);
            cityView = (TextView) itemView.findViewById(R.id.tv_city);
            detailView = (TextView) itemView.findViewById(R.id.tv_detail);

            numberView = (TextView) itemView.findViewById(R.id.tv_number);
            yesterdayMoneyView = (TextView) itemView.findViewById(R.id.tv_yesterday_contribute_money);
            liveTimeView = (TextView) itemView.findViewById(R.id.tv_live_time);
            violationsView = (TextView) itemView.findViewById(R.id.tv_violations_count);
        }

        /**
         * Integer.parseInt throws NumberFormatException if the level string is not a whole number.
         */
        public void bind(Context context, MyTeamBean.ListBean bean) {
            Glide.with(context).load(bean.getAvatar()).into(avatarView);
            int level = Integer.parseInt(bean.getLevel());
            // Level 1 picks ic_auth_match_maker and level 2 picks ic_high_match_maker; any other
            // number, such as 0 or 3, falls through to ic_trump_match_maker.
            levelIconView.setImageResource(level == 1 ? R.drawable.ic_auth_match_maker : (level == 2 ? R.drawable.ic_high_match_maker : R.drawable.ic_trump_match_maker));
            nameView.setText(bean.getName());
            ageView.setText(bean.getAge());
            // With no place, the city text is cleared.
            if (bean.getPlace() != null) {
                cityView.setText(bean.getPlace().getCity());
            } else {
                cityView.setText("");
            }
            numberView.setText(bean.getTotal_attribute());
            liveTimeView.setText(bean.getToday_live_time());
            violationsView.setText(bean.getOut_count());
            yesterdayMoneyView.setText(bean.getYesterday_attribute());
        }
    }

    /**
     * 条目点击事件
     */
    public interface OnTeamMemberDetailClickListener {
        /**
         * Gets the adapter position of the row whose detail text was tapped.
         */
        void setOnTeamMemberDetailClickListener(int pos);
    }

    public interface OnUserDetailClickListener {
        /**
         * Gets the adapter position of the row whose avatar was tapped.
         */
        void setOnUserDetailClickListener(int pos);
    }
}
