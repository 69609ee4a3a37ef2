/*
 * Shows a list of subsidy entries, one row each, with a money amount, a received marker and two
 * progress bars that compare achieved and required times. RecyclerView's create and bind callbacks
 * delegate to createHolder and bindHolder. These inflate the row from the activity's context and
 * hand the bean at that position to SubsidyHolder.bindBean. The list given to the constructor is
 * stored, not copied, so later edits to it show once the adapter is notified.
 */
package com.calvevik.date.main.me.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.DurationSubsidyBean;

import java.util.List;

/**
 * 时长补贴
 */
public class DurationSubsidyAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Backing list; getItemCount reads its size on every call, so it must not be null.
     */
    private List<DurationSubsidyBean.SubsidyListBean> subsidyItems;

    public DurationSubsidyAdapter(Activity activity,
                                  List<DurationSubsidyBean.SubsidyListBean> subsidyItems) {
        this.context = activity;
        this.subsidyItems = subsidyItems;
    }

    public SubsidyHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving attachment to RecyclerView.
        return new SubsidyHolder(LayoutInflater.from(context).inflate(R.layout.item_duration_subsidy, parent, false));
    }

    public void bindHolder(@NonNull SubsidyHolder holder, int position) {
        holder.bindBean(subsidyItems.get(position));
    }

    @Override
    public int getItemCount() {
        return subsidyItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SubsidyHolder.
        bindHolder((SubsidyHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class SubsidyHolder extends RecyclerView.ViewHolder {
        TextView liveTimeText;
        TextView validConnectText;
        ProgressBar liveTimeProgress;
        ProgressBar connectTimeProgress;
        TextView moneyText;
        ImageView receiveIcon;

        public SubsidyHolder(View itemView) {
            super(itemView);
            liveTimeText = itemView.findViewById(R.id.tv_live_time);
            validConnectText = itemView.findViewById(R.id.tv_valid_connect_time);
            liveTimeProgress = itemView.findViewById(R.id.pb_total_live_time);
            connectTimeProgress = itemView.findViewById(R.id.pb_total_valid_connect_time);
            moneyText = itemView.findViewById(R.id.tv_money);
            receiveIcon = itemView.findViewById(R.id.iv_receive);
        }

        public void bindBean(DurationSubsidyBean.SubsidyListBean bean) {
            // Every numeric bean field is a string parsed with Integer.parseInt, which throws
            // NumberFormatException on null, empty or non-integer text and fails the bind.
            int getStatus = Integer.parseInt(bean.getGet_status());
            // A money value of 5, for example, is shown as +5.
            moneyText.setText(String.format("+%s", bean.getMoney()));
            // Status 0 hides the received marker; any other value, such as 1, shows it.
            receiveIcon.setVisibility(getStatus == 0 ? View.GONE : View.VISIBLE);
            // Each max is set before its progress because ProgressBar clamps progress to the
            // current max; with a need of 60 and a live time of 90, the bar is drawn full.
            liveTimeProgress.setMax(Integer.parseInt(bean.getNeed_live_time()));
            liveTimeProgress.setProgress(Integer.parseInt(bean.getLive_time()));
            connectTimeProgress.setMax(Integer.parseInt(bean.getNeed_valid_connect_time()));
            connectTimeProgress.setProgress(Integer.parseInt(bean.getValid_connect_time()));

            int c = Integer.parseInt(bean.getValid_connect_time());
            int cT = Integer.parseInt(bean.getNeed_valid_connect_time());
            int l = Integer.parseInt(bean.getLive_time());
            int lT = Integer.parseInt(bean.getNeed_live_time());

        }

    }
}
