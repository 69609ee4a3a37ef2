/*
 * Lists a team member's income entries, one row per entry, each showing an amount and a time. The
 * adapter keeps the caller's list object rather than a copy, so the list must be non-null, and any
 * change to it needs a notify call from the caller before it shows. onCreateViewHolder and
 * onBindViewHolder delegate to public create and bind methods, and the holder finishes the bind by
 * setting its two text views.
 */
package com.calvevik.date.main.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.TeamMemberDetailBean;

import java.util.List;

public class TeamMemberIncomeAdapter extends RecyclerView.Adapter {

    private List<TeamMemberDetailBean.ListBean> items ;

    private Context context;

    public TeamMemberIncomeAdapter(Activity context, List<TeamMemberDetailBean.ListBean> list) {
        this.context = context;
        this.items = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder builds every holder as this type.
        bindItemViewHolder((MemberIncomeViewHolder) holder, position);
    }

    public MemberIncomeViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new MemberIncomeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_team_member_detail, parent, false));
    }

    public void bindItemViewHolder(MemberIncomeViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MemberIncomeViewHolder extends RecyclerView.ViewHolder {

        TextView incomeView;
        TextView timeView;

        public MemberIncomeViewHolder(@NonNull View itemView) {
            super(itemView);
            incomeView = itemView.findViewById(R.id.tv_income);
            timeView = itemView.findViewById(R.id.tv_time);
        }

        public void bind(TeamMemberDetailBean.ListBean listBean) {
            // Both values are shown as given, with no formatting.
            incomeView.setText(listBean.getMoney());
            timeView.setText(listBean.getCtime());
        }
    }
}
