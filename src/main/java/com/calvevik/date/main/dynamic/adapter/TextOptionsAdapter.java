/*
 * Lists a vote's text options and draws each in one of three states chosen by getItemViewType.
 * STATE_SELECTED applies when selectable is set and the option's choose is 1; STATE_NONE applies
 * when neither showResult nor selectable is set; STATE_RESULT covers every other case.
 * STATE_SELECTED has its own layout, and the other two share the unselected layout, which is
 * clickable only in STATE_NONE. setOptions sets the options, flags, total and post id together
 * before a full refresh, and a tap in STATE_NONE reports that post id and the option id to the
 * PostActionListener.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.bean.VoteOption;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class TextOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private PostAdapter.PostActionListener listener;

    /**
     * These state values are also the view types, so one getItemViewType result picks both the
     * layout and the bind path.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_RESULT = 2;
    private static final int STATE_SELECTED = 1;

    private List<VoteOption> options;
    private boolean selectable = false;
    private boolean showResult = false;
    private int totalVotes;
    private int postId;

    public TextOptionsAdapter(Context context) {
        this.options = new ArrayList<>();
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only STATE_SELECTED gets the selected layout; STATE_NONE and STATE_RESULT share the
        // unselected one.
        if (viewType == STATE_SELECTED) {
            return new SelectedOptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_selected_text_option, parent, false));
        } else {
            return new UnselectedOptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_unselected_text_option, parent, false), this);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the current flags, and it matches the holder
        // onCreateViewHolder built for it, which keeps the casts below valid.
        int viewType = getItemViewType(position);
        if (viewType == STATE_SELECTED) {
            bindSelected((SelectedOptionViewHolder) holder, position);
        } else {
            bindUnselected((UnselectedOptionViewHolder) holder, position, viewType);
        }
    }

    private void bindSelected(SelectedOptionViewHolder holder, int position) {
        VoteOption voteOption = this.options.get(position);
        holder.optionText.setText(voteOption.getOption());
        // A total of zero shows 0% and an empty bar, so nothing is divided by zero.
        if (this.totalVotes == 0) {
            holder.progressBar.setProgress(0);
            holder.percentText.setText(context.getString(R.string.dynamic_vote_percent, 0f));
        } else {
            // Example: 3 votes out of 12 give 3 / 12 * 100 = 25.0 percent, with the bar's max set
            // to 12 and progress to 3, so the bar and the text agree.
            float percent = (float) voteOption.getNum() / this.totalVotes * 100f;
            holder.progressBar.setMax(this.totalVotes);
            holder.progressBar.setProgress(voteOption.getNum());
            holder.percentText.setText(context.getString(R.string.dynamic_vote_percent, percent));
        }
    }

    private void bindUnselected(UnselectedOptionViewHolder holder, int position, int viewType) {
        VoteOption voteOption = this.options.get(position);
        if (viewType == STATE_NONE) {
            //状态0, 未投票
            holder.itemView.setTag(position);
            holder.itemView.setClickable(true);
            holder.letterText.setTextColor(ContextCompat.getColor(context, R.color.color_fb));
            holder.letterText.setText(voteOption.getLetter());
            holder.optionText.setText(voteOption.getOption());
            holder.progressBar.setProgress(0);
            holder.percentText.setVisibility(View.GONE);
        } else {
            //状态2: 查看结果
            holder.itemView.setClickable(false);
            holder.letterText.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
            holder.letterText.setText(voteOption.getLetter());
            holder.optionText.setText(voteOption.getOption());
            if (this.totalVotes == 0) {
                holder.progressBar.setProgress(0);
                holder.percentText.setText(context.getString(R.string.dynamic_vote_percent, 0f));
            } else {
                float percent = (float) voteOption.getNum() / this.totalVotes * 100f;
                holder.progressBar.setMax(this.totalVotes);
                holder.progressBar.setProgress(voteOption.getNum());
                holder.percentText.setText(context.getString(R.string.dynamic_vote_percent, percent));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.options.size();
    }

    @Override
    public int getItemViewType(int position) {
        VoteOption voteOption = this.options.get(position);
        // choose 1 counts only while selectable is set; with selectable false and showResult true,
        // every option, chosen or not, shows as a result.
        if (this.selectable && voteOption.getChoose() == 1) {
            return STATE_SELECTED;
        } else {
            if (!this.showResult && !this.selectable) {
                return STATE_NONE;
            }
            return STATE_RESULT;
        }
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in state 0. The post id and option id are reported
        // through onVoteClick.
        int position = (int) v.getTag();
        VoteOption voteOption = this.options.get(position);
        if (this.listener != null) {
            this.listener.onVoteClick(this.postId, voteOption.getId());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setOptions(List<VoteOption> options, boolean showResult, boolean selectable, int totalVotes, int postId) {
        // Null or empty input clears the rows but leaves showResult, selectable, totalVotes and
        // postId as they were.
        if (options == null || options.size() == 0) {
            clearOptions();
            return;
        }
        // Every field is set before notifyDataSetChanged, because getItemViewType and the bind
        // methods read them during the refresh.
        this.options.clear();
        this.options.addAll(options);
        this.showResult = showResult;
        this.totalVotes = totalVotes;
        this.selectable = selectable;
        this.postId = postId;
        notifyDataSetChanged();
    }

    public void clearOptions() {
        this.options.clear();
        notifyDataSetChanged();
    }

    private static class UnselectedOptionViewHolder extends RecyclerView.ViewHolder {
        private TextView letterText;
        private ProgressBar progressBar;
        private TextView optionText;
        private TextView percentText;

        UnselectedOptionViewHolder(@NonNull View itemView, View.OnClickListener listener) {
            super(itemView);
            letterText = itemView.findViewById(R.id.tv_letter);
            progressBar = itemView.findViewById(R.id.pb_text_vote);
            optionText = itemView.findViewById(R.id.tv_option);
            percentText = itemView.findViewById(R.id.tv_percent);
            // The adapter is the listener for every unselected row; whether a tap reaches it
            // depends on setClickable in bindUnselected.
            itemView.setOnClickListener(listener);
        }
    }

    private static class SelectedOptionViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView optionText;
        private TextView percentText;

        /**
         * No click listener is set here, so a selected option cannot be tapped.
         */
        SelectedOptionViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pb_text_vote);
            optionText = itemView.findViewById(R.id.tv_option);
            percentText = itemView.findViewById(R.id.tv_percent);
        }
    }

    public void setListener(PostAdapter.PostActionListener listener) {
        this.listener = listener;
    }
}
