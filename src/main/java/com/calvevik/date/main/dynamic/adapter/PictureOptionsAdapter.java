/*
 * Shows the picture options of an image vote and picks one of three layouts per option from the
 * vote state. It shows a plain lettered picture, a result row with a progress bar and percentage,
 * or a result row that also shows the letter. setOptions supplies the options, flags, total votes
 * and post id before binding. Tapping an option's picture opens a preview of all option images.
 * Tapping a whole not-voted row reports a vote. Both go through the shared PostAdapter action
 * listener.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.bean.VoteOption;
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class PictureOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int TYPE_NOT_VOTED = 0;
    private static final int TYPE_SELECTED = 1;
    private static final int TYPE_UNSELECTED = 2;

    private Context context;
    private int imageSize;

    private List<VoteOption> options = new ArrayList<>();
    private boolean hasVoted = false;
    private boolean isVotable = false;
    private int postId;
    private int totalVotes;
    /**
     * Used for both vote and preview callbacks; while it is null, taps only reach the analytics
     * tracker.
     */
    private PostAdapter.PostActionListener voteListener;


    public PictureOptionsAdapter(Context context) {
        this.context = context;
        // Each thumbnail is one third of the screen width, used both for the requested image URL
        // and for Glide's size override.
        this.imageSize = AppUtils.getScreenWidth(context) / 3;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_NOT_VOTED) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_not_vote_picture_option, parent, false);
            return new NotVotedHolder(view, this);
        } else if (viewType == TYPE_SELECTED) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_selected_picture_option, parent, false);
            return new SelectedHolder(view, this);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_unselected_picture_option, parent, false);
            return new UnselectedHolder(view, this);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_NOT_VOTED) {
            bindNotVotedHolder((NotVotedHolder) holder, position);
        } else if (type == TYPE_UNSELECTED) {
            VoteOption item = options.get(position);
            bindUnselectedHolder((UnselectedHolder) holder, position, item);
        } else {
            bindSelectedHolder((SelectedHolder) holder, position, options.get(position));
        }
    }

    private void bindNotVotedHolder(NotVotedHolder holder, int position) {
        VoteOption option = options.get(position);

        holder.itemView.setTag(position);
        // The image's position is stored under the R.id.iv_option key so it doesn't clash with the
        // row's plain tag; onClick reads whichever one fits the tapped view.
        holder.imageView.setTag(R.id.iv_option, position);

        holder.letterView.setText(option.getLetter());
        loadOptionImage(option.getOption(), holder.imageView);
    }

    private void bindUnselectedHolder(UnselectedHolder holder, int position, VoteOption option) {
        holder.letterView.setText(option.getLetter());
        // Unselected rows reuse the result rendering of selected rows and only add the letter,
        // which is why UnselectedHolder extends SelectedHolder.
        bindSelectedHolder(holder, position, option);
    }

    private void bindSelectedHolder(SelectedHolder holder, int position, VoteOption option) {
        holder.imageView.setTag(R.id.iv_option, position);
        // With no votes yet, the bar and percentage are zeroed, which also avoids dividing by zero
        // below.
        if (totalVotes == 0) {
            holder.progressBar.setProgress(0);
            holder.percentView.setText(context.getString(R.string.dynamic_vote_percent, 0f));
        } else {
            // The float cast keeps the fraction: 3 of 12 votes gives 25.0. The bar shows the raw
            // vote count against a max of totalVotes.
            float percent = (float) option.getNum() / totalVotes * 100;
            holder.progressBar.setMax(totalVotes);
            holder.progressBar.setProgress(option.getNum());
            holder.percentView.setText(context.getString(R.string.dynamic_vote_percent, percent));
        }
        loadOptionImage(option.getOption(), holder.imageView);
    }

    private void loadOptionImage(String image, ImageView target) {
        // Glide also overrides to an imageSize square and center-crops, so every thumbnail is
        // drawn at the same square size.
        String url = OssUtils.getResizedImageUrl(image, imageSize + 1, imageSize + 1, imageSize, imageSize);
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.icon_dynamic_placeholder)
                .error(R.drawable.icon_dynamic_placeholder)
                .override(imageSize, imageSize)
                .centerCrop()
                .into(target);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public int getItemViewType(int position) {
        VoteOption option = options.get(position);
        // The user's chosen option (choose 1) shows as selected only after voting. Every other
        // option is unselected once the user has voted or while voting is open, and uses the
        // not-voted layout otherwise. For example, hasVoted false and isVotable true gives
        // TYPE_UNSELECTED for every option.
        if (hasVoted && option.getChoose() == 1) {
            return TYPE_SELECTED;
        } else {
            if (isVotable || hasVoted) {
                return TYPE_UNSELECTED;
            } else {
                return TYPE_NOT_VOTED;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int position;
        // Picture views carry their position under a tag key while rows carry a plain tag, so the
        // lookup depends on which kind of view was tapped.
        if (v instanceof ImageView) {
            position = (int) v.getTag(R.id.iv_option);
        } else {
            position = (int) v.getTag();
        }
        VoteOption option = options.get(position);
        // Only NotVotedHolder registers its whole row, so a vote can only come from the not-voted
        // layout; the result layouts react only to picture taps.
        switch (v.getId()) {
            case R.id.iv_option:
                previewOptions(position);
                break;
            case R.id.root:
                onOptionClicked(option);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onOptionClicked(VoteOption option) {
        if (voteListener != null) {
            // The vote is reported through onVoteClick with the post id and the option
            // id.
            voteListener.onVoteClick(postId, option.getId());
        }
    }

    private void previewOptions(int position) {
        if (voteListener != null) {
            List<String> previewUrls = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                VoteOption option = options.get(i);
                // The preview gets every option's image in list order plus the tapped index, so it
                // can open on the tapped picture.
                previewUrls.add(option.getOption());
            }
            voteListener.onImageClick(previewUrls, position);
        }
    }

    public void setOptions(List<VoteOption> options, boolean isVotable, boolean hasVoted, int totalVotes, int postId) {
        // A null or empty list clears the options but keeps the previous flags, total votes and
        // post id.
        if (options == null || options.size() == 0) {
            clearOptions();
            return;
        }
        this.isVotable = isVotable;
        this.totalVotes = totalVotes;
        this.hasVoted = hasVoted;
        this.postId = postId;
        this.options.clear();
        this.options.addAll(options);
        notifyDataSetChanged();
    }

    public void clearOptions() {
        this.options.clear();
        notifyDataSetChanged();
    }

    public void setVoteListener(PostAdapter.PostActionListener voteListener) {
        this.voteListener = voteListener;
    }

    private static class NotVotedHolder extends RecyclerView.ViewHolder {

        private RoundedImageView imageView;
        private TextView letterView;

        NotVotedHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_option);
            letterView = itemView.findViewById(R.id.tv_letter);

            imageView.setOnClickListener(listener);
            itemView.setOnClickListener(listener);
        }
    }

    private static class SelectedHolder extends RecyclerView.ViewHolder {

        protected RoundedImageView imageView;
        protected ProgressBar progressBar;
        protected TextView percentView;

        SelectedHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_option);
            progressBar = itemView.findViewById(R.id.pb_picture_vote);
            percentView = itemView.findViewById(R.id.tv_percent);
            imageView.setOnClickListener(listener);
        }
    }

    private static class UnselectedHolder extends SelectedHolder {

        private TextView letterView;

        UnselectedHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
            imageView = itemView.findViewById(R.id.iv_option);
            letterView = itemView.findViewById(R.id.tv_letter);
        }
    }
}
