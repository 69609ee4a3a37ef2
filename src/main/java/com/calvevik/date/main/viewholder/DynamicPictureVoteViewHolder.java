/*
 * Binds a picture vote: a grid of options whose column count is fixed at construction. The
 * constructor sets the grid's width, layout manager, adapter and spacing once. After the base
 * binding, bindVote passes the adapter the option list, whether the post is the user's own,
 * whether they voted, the vote total, the post id and the listener.
 */
package com.calvevik.date.main.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.dynamic.adapter.PictureOptionsAdapter;
import com.calvevik.date.main.dynamic.bean.VoteOption;
import com.calvevik.date.main.dynamic.bean.VoteOptionsResult;
import com.calvevik.date.main.http.dynamic.model.Post;

import java.util.List;

public class DynamicPictureVoteViewHolder extends BaseDynamicViewHolder {

    private RecyclerView optionsRecycler;
    private PictureOptionsAdapter optionsAdapter;

    private int itemSpacing;

    public DynamicPictureVoteViewHolder(View itemView, Context context, int columns, boolean isTeenModel) {
        super(itemView, context, isTeenModel);

        optionsRecycler = itemView.findViewById(R.id.rv_vote);
        setupPictureGrid(columns);
    }

    @Override
    public void bindVote(Post post) {
        super.bindVote(post);
        // 2 = picture vote
        if (post.getVoteType() != 2) {
            // Any vote type other than 2 leaves the options adapter as it was.
            return;
        }
        VoteOptionsResult result = post.getVoteOptions();
        // Without options the adapter is emptied, so a recycled row shows none.
        if (result == null) {
            optionsAdapter.clearOptions();
            return;
        }

        List<VoteOption> options = result.getList();
        boolean isMyPost = UserSession.getInstance().isTrueValue(post.getIs_self());
        // Only a value of exactly 1 counts as already voted.
        boolean isVoted = post.getHadVoted() == 1;

        optionsAdapter.setVoteListener(listener);
        optionsAdapter.setOptions(options, isMyPost, isVoted, post.getVoteTotal(), post.getPostId());
    }

    private void setupPictureGrid(int column) {
        setupColumnWidth(column);

        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, column);
        optionsRecycler.setLayoutManager(mGridLayoutManager);
        optionsAdapter = new PictureOptionsAdapter(context);
        optionsRecycler.setAdapter(optionsAdapter);

        this.itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_6);
        optionsRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every option, the last included, gets a bottom gap; the decoration reads
                // itemSpacing at layout time, after it has been set above.
                outRect.set(0, 0, 0, itemSpacing);
            }
        });
    }

    private void setupColumnWidth(int column) {
        // Two columns narrow the grid to a fixed width; other counts keep the layout's width.
        if (column == 2) {
            ViewGroup.LayoutParams layoutParams = optionsRecycler.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_154);
            optionsRecycler.setLayoutParams(layoutParams);
        }
    }
}
