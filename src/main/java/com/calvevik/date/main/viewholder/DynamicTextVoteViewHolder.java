/*
 * Binds a text vote as a vertical list of options, and serves as the base for the photo and video
 * rows, which use the three-argument constructor. That constructor sets up the list, adapter and
 * item spacing. The four-argument constructor then fixes the list's height from the option count.
 * bindVote fills the adapter only for vote type 1.
 */
package com.calvevik.date.main.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.dynamic.adapter.TextOptionsAdapter;
import com.calvevik.date.main.dynamic.bean.VoteOptionsResult;
import com.calvevik.date.main.http.dynamic.model.Post;

public class DynamicTextVoteViewHolder extends BaseDynamicViewHolder {

    private RecyclerView optionsRecycler;
    private int itemSpacing;
    private TextOptionsAdapter optionsAdapter;

    public DynamicTextVoteViewHolder(View itemView, Context context, boolean isTeenModel, int count) {
        this(itemView, context, isTeenModel);
        ViewGroup.LayoutParams layoutParams = optionsRecycler.getLayoutParams();
        int textHeight = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_30);
        // itemSpacing is already set here because the delegated constructor ran setupOptions. Each
        // row takes the text height plus the gap the decoration adds below it: 30 px text, 6 px
        // spacing and 3 options give 108 px. Counts other than 2, 3 or 4 keep the layout's height.
        if (count == 2) {
            layoutParams.height = (2 * (textHeight + itemSpacing));
        } else if (count == 3) {
            layoutParams.height = (3 * (textHeight + itemSpacing));
        }else if (count == 4) {
            layoutParams.height = (4 * (textHeight + itemSpacing));
        }
        optionsRecycler.setLayoutParams(layoutParams);
    }

    public DynamicTextVoteViewHolder(View itemView, Context context, boolean isTeenModel) {
        super(itemView, context, isTeenModel);
        optionsRecycler = itemView.findViewById(R.id.rv_vote);
        setupOptions();
    }

    @Override
    public void bindVote(Post post) {
        super.bindVote(post);
        // 1 = text vote
        if (post.getVoteType() != 1) {
            // Other vote types leave the adapter unchanged.
            return;
        }

        VoteOptionsResult result = post.getVoteOptions();
        if (result == null) {
            // Missing options empty the adapter so no stale choices remain.
            optionsAdapter.clearOptions();
            return;
        }

        boolean isMyPost = UserSession.getInstance().isTrueValue(post.getIs_self());
        // Only hadVoted equal to 1 counts as voted.
        boolean isVoted = post.getHadVoted() == 1;
        optionsAdapter.setListener(listener);
        optionsAdapter.setOptions(result.getList(), isMyPost, isVoted, post.getVoteTotal(), post.getPostId());
    }

    private void setupOptions() {
        optionsRecycler.setLayoutManager(new LinearLayoutManager(context));
        optionsAdapter = new TextOptionsAdapter(context);
        optionsRecycler.setAdapter(optionsAdapter);

        this.itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_6);
        optionsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom is set, so each option, the last included, gets the gap that the
                // height formula allows for.
                outRect.bottom = itemSpacing;
            }
        });
    }
}
