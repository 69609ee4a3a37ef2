/*
 * Row holder that shows a comment's reply count. The constructor looks up the text view once, and
 * bindCount fills it again for each comment bound to the row.
 */
package com.calvevik.date.main.home.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.http.shortvideo.model.VideoComment;

public class ReplyCommentCountViewHolder extends RecyclerView.ViewHolder {

    private TextView countText;

    public ReplyCommentCountViewHolder(View itemView) {
        super(itemView);

        countText = itemView.findViewById(R.id.item_reply_comment_count_tv);
    }

    public void bindCount(Context context, VideoComment item) {
        // The reply count fills the placeholder of the reply_comment_count string resource.
        countText.setText(context.getString(R.string.reply_comment_count, item.getReply_count()));
    }
}
