/*
 * Lists leader search results, with each row showing an avatar, name, age, city, a level badge and
 * a bind button. onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder.
 * bindHolder fills the holder from the bean at that position and wires the button and the avatar
 * to two optional listeners. A tap reports the bound position to its listener, if one is set, and
 * then passes the view to Sensors Data click tracking.
 */
package com.calvevik.date.main.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.SearchLeaderBean;
import com.calvevik.date.view.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class LeaderInfoAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Backing list from the constructor; its size is the item count, so it must not be null.
     */
    private List<SearchLeaderBean.ListBean> leaders;
    /**
     * Both listeners are optional and set after construction; a tap with no listener set is still
     * tracked.
     */
    private BindListener bindListener;
    private UserIconListener userIconListener;

    public LeaderInfoAdapter(Activity activity,
                             List<SearchLeaderBean.ListBean> leaders) {
        this.context = activity;
        this.leaders = leaders;
    }

    public LeaderHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new LeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_leader_info, parent, false));
    }

    public void bindHolder(@NonNull LeaderHolder holder, int position) {
        holder.bindBean(context, leaders.get(position));
        // The lambdas capture the position at bind time, so a tap reports the index as of the
        // row's last bind.
        holder.bindButton.setOnClickListener(view -> onBindClick(position,view));
        holder.avatar.setOnClickListener(view -> onUserIconClick(position, view));
    }


    private void onBindClick(int itemPosition, View view) {
        if (bindListener != null) {
            bindListener.onBindLeaderClickListener(itemPosition);
        }
        // Tracking runs after the listener call, whether or not a listener is set.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onUserIconClick(int itemPosition, View view) {
        if (userIconListener != null) {
            userIconListener.onUserIconClickListener(itemPosition);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public int getItemCount() {
        return leaders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates LeaderHolder.
        bindHolder((LeaderHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    static class LeaderHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView ageText;
        ImageView labelIcon;
        CircleImageView avatar;
        Button bindButton;
        TextView cityText;
        public LeaderHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            ageText = itemView.findViewById(R.id.tv_age);
            cityText = itemView.findViewById(R.id.tv_city);
            labelIcon = itemView.findViewById(R.id.iv_label);
            bindButton = itemView.findViewById(R.id.btn_bind);
        }

        public void bindBean(Context context, SearchLeaderBean.ListBean bean) {
            // The parsed level picks the badge: 1 gives ic_auth_match_maker, 2 gives
            // ic_high_match_maker and any other value ic_trump_match_maker. A level that is not an
            // integer throws NumberFormatException.
            int age = Integer.parseInt(bean.getLevel());
            labelIcon.setImageResource(age == 1 ? R.drawable.ic_auth_match_maker : age == 2 ? R.drawable.ic_high_match_maker : R.drawable.ic_trump_match_maker);
            // With no place, the city view is cleared.
            if (bean.getPlace() != null) {
                cityText.setText(bean.getPlace().getCity());
            } else {
                cityText.setText("");
            }
            nameText.setText(bean.getName());
            Glide.with(context).load(bean.getAvatar()).into(avatar);
            // Sex is parsed twice. A value of 2 picks the woman icon and background shape, any
            // other integer picks the man ones, and non-integer text throws.
            ageText.setText(bean.getAge());
            // The gender icon is drawn at its intrinsic size on the left of the age text.
            ageText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
                    (Integer.parseInt(bean.getSex()) == 2 ? R.drawable.user_info_gender_woman : R.drawable.user_info_gender_man)), null, null, null);
            ageText.setBackgroundResource(Integer.parseInt(bean.getSex()) == 2 ? R.drawable.tv_age_woman_shape : R.drawable.tv_age_man_shape);

        }

    }

    /**
     * Receives the row position when the bind button is tapped.
     */
    public interface BindListener {
        void onBindLeaderClickListener(int position);
    }

    /**
     * Receives the row position when the avatar is tapped.
     */
    public interface UserIconListener {
        void onUserIconClickListener(int postion);
    }

    public void setBindListener(BindListener bindListener) {
        this.bindListener = bindListener;
    }

    public void setUserIconListener(UserIconListener userIconListener) {
        this.userIconListener = userIconListener;
    }
}
