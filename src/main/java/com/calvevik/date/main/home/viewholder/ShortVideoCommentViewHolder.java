/*
 * Binds one short-video comment row: sender avatar and name, relative time, like count and state,
 * emoji-formatted text, and up to three reply previews with a see-all line. The constructor looks
 * up every view once and wires click handlers. Each handler turns the row's current adapter
 * position into a call on the shared CommentActionListener, so the listener decides what each tap
 * does. bind runs the per-row steps in a fixed order, and each step sets every view it may hide,
 * because RecyclerView reuses holders across comments. The recyclerView reference is used only to
 * read that position when a click arrives.
 */
package com.calvevik.date.main.home.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.home.adapter.ShortVideoCommentAdapter;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.shortvideo.model.ReplyComment;
import com.calvevik.date.main.http.shortvideo.model.VideoComment;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.message.newemoji.MessageTextFormatter;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.view.CircleImageView;

import java.util.List;

public class ShortVideoCommentViewHolder extends RecyclerView.ViewHolder {

    private CircleImageView avatarView;
    private TextView nickView;
    private TextView likeCountView;
    private ImageView likeIcon;
    private TextView timeView;
    private TextView contentView;

    private LinearLayout secondContentLayout;
    private TextView seeAllView;
    private TextView firstReplyView;
    private TextView secondReplyView;
    private TextView thirdReplyView;

    private View divider;

    private TextView authorView;

    private TextView deleteView;
    /**
     * May be null; every click handler checks it before calling.
     */
    private ShortVideoCommentAdapter.CommentActionListener listener;

    /**
     * Overlay that is visible only while bind is told this row is the selected one.
     */
    private FrameLayout selectedLayout;

    private RecyclerView recyclerView;

    /**
     * Fixed per holder. When it is true and the comment has a target user, the nickname line reads
     * as sender, reply word, target.
     */
    private boolean showReplyTarget;

    public ShortVideoCommentViewHolder(View itemView,
                                       RecyclerView recyclerView,
                                       ShortVideoCommentAdapter.CommentActionListener listener,
                                       boolean isShowReplyTarget) {
        super(itemView);
        this.showReplyTarget = isShowReplyTarget;
        this.recyclerView = recyclerView;
        this.listener = listener;
        avatarView = itemView.findViewById(R.id.item_video_comment_user_avatar_iv);
        nickView = itemView.findViewById(R.id.item_video_comment_user_nick_tv);
        authorView = itemView.findViewById(R.id.item_video_comment_author_tv);
        likeCountView = itemView.findViewById(R.id.item_video_comment_like_count_tv);
        likeIcon = itemView.findViewById(R.id.item_video_comment_like_iv);
        timeView = itemView.findViewById(R.id.item_video_comment_time_tv);
        deleteView = itemView.findViewById(R.id.item_video_comment_del_tv);
        contentView = itemView.findViewById(R.id.item_video_comment_content_tv);

        secondContentLayout = itemView.findViewById(R.id.item_video_second_comment_content_ll);
        divider = itemView.findViewById(R.id.item_video_second_comment_content_divider);

        seeAllView = itemView.findViewById(R.id.item_video_all_comment_tv);
        firstReplyView = itemView.findViewById(R.id.item_video_first_comment_content_tv);
        secondReplyView = itemView.findViewById(R.id.item_video_second_comment_content_tv);
        thirdReplyView = itemView.findViewById(R.id.item_video_third_comment_content_tv);
        selectedLayout = itemView.findViewById(R.id.item_video_second_comment_selected_fl);

        initClicks();
    }

    private void initClicks() {
        // Positions are read when the click arrives, not stored at bind time, so a row that moved
        // after binding still reports its current index. A NO_POSITION result drops the tap.
        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int adapterPosition = positionOf(itemView);
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    // A tap on a comment replies to it.
                    listener.onReplyClicked(adapterPosition);
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int adapterPosition = positionOf(itemView);
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    // The listener has no long-press member: a long press is the item action (the
                    // host offers the delete menu).
                    listener.onItemClicked(adapterPosition);
                }
                // The long press is reported as consumed, so releasing the finger afterwards does
                // not fire the item click listener.
                return true;
            }
        });

        // Whether the delete view is visible is decided in bindUser; this handler only forwards
        // the tap.
        deleteView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int adapterPosition = positionOf(itemView);
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onDeleteClicked(adapterPosition);
                }
            }
        });

        // The like icon's selected state is not changed here; it changes only when bindLikes runs
        // again for this row.
        likeIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int adapterPosition = positionOf(itemView);
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onLikeClicked(adapterPosition);
                }
            }
        });

        avatarView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int adapterPosition = positionOf(itemView);
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    listener.onAvatarClicked(adapterPosition);
                }
            }
        });

        secondContentLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int adapterPosition = positionOf(itemView);
                if (adapterPosition != RecyclerView.NO_POSITION && listener != null) {
                    // The reply preview block opens all replies.
                    listener.onSeeAllClicked(adapterPosition);
                }
            }
        });
    }

    /**
     * Asks the RecyclerView given to the constructor for the adapter position of this holder's
     * item view. It returns RecyclerView.NO_POSITION when the view has none.
     */
    private int positionOf(View view) {
        return recyclerView.getChildAdapterPosition(view);
    }

    /**
     * position is not read; click handlers work out their own. Each step below sets both the shown
     * and the hidden case of its views, so nothing from the comment bound earlier to this holder
     * survives.
     */
    public void bind(
            Context context,
            int position,
            VideoComment item,
            boolean isSelectedItem) {
        selectedLayout.setVisibility(isSelectedItem ? View.VISIBLE : View.GONE);
        bindUser(context, item);
        // The comment's ctime is formatted relative to the current time by TimeFormatUtil.
        timeView.setText(TimeFormatUtil.getRelativeTime(item.getCtime(), context));
        bindLikes(item);
        bindContent(context, item);
        bindReplies(context, item);
    }


    /**
     * Public, so the reply block can be redrawn without rebinding the rest of the row.
     */
    public void bindReplies(Context context, VideoComment item) {
        List<ReplyComment> replies = item.getPre_reply();
        // All four reply lines are hidden first, and only the lines filled below become visible
        // again. A recycled row that showed three replies before therefore shows no stale ones.
        seeAllView.setVisibility(View.GONE);
        firstReplyView.setVisibility(View.GONE);
        secondReplyView.setVisibility(View.GONE);
        thirdReplyView.setVisibility(View.GONE);
        // With a null or empty preview list, the whole reply block and its divider are hidden as
        // well.
        if (replies == null || replies.size() <= 0) {
            secondContentLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }
        secondContentLayout.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        int count = replies.size();
        // For example, with 5 previews, indices 0, 1 and 2 are bound. At i = 3 the see-all line
        // shows the comment's reply_count, not the list size, and the loop stops. With exactly 3
        // previews, the see-all line stays hidden whatever reply_count is.
        for (int i = 0; i < count; i++) {
            if (i >= 3) {
                seeAllView.setText(context.getString(R.string.short_video_see_more_comment, item.getReply_count()));
                seeAllView.setVisibility(View.VISIBLE);
                break;
            }
            bindReply(context, i, replies.get(i));
        }
    }

    private void bindReply(Context context, int position, ReplyComment reply) {
        TextView replyTextView;
        // Maps preview index to one of the three fixed reply lines. Any larger index returns
        // without effect, and bindReplies never passes one.
        if (position == 0) {
            replyTextView = firstReplyView;
        } else if (position == 1) {
            replyTextView = secondReplyView;
        } else if (position == 2) {
            replyTextView = thirdReplyView;
        } else {
            replyTextView = null;
        }
        if (replyTextView == null) {
            return;
        }

        FromBean from = reply.getFrom();
        // A reply without a sender is skipped, so its line stays hidden from the reset in
        // bindReplies.
        if (from == null) {
            return;
        }
        replyTextView.setVisibility(View.VISIBLE);
        StringBuilder headBuilder = new StringBuilder();
        FromBean to = reply.getTo();
        // With a target the head reads sender, space, reply word, space, target, colon and space.
        // Without one it is the sender and ": ", for example "Lee: ", which is 5 characters.
        if (to != null) {
            headBuilder.append(from.getName()).append(" ")
                    .append(context.getString(R.string.dynamic_replay))
                    .append(" ")
                    .append(to.getName())
                    .append(": ");
        } else {
            headBuilder.append(from.getName()).append(": ");
        }
        // Only the "name: " head is greyed out, not the reply text
        int headLength = headBuilder.length();
        String content = headBuilder.append(reply.getText()).toString();

        // Emoji formatting runs over the whole string, head included. The grey span is added to
        // the result afterwards, so it covers the formatted head.
        SpannableString spannableString = MessageTextFormatter.buildSpannable(context, content, 0.6f, 0,true);
        // The range runs from 0 to headLength, so with the head "Lee: " characters 0 to 4 turn
        // grey and the reply text keeps its default colour.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, headLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        replyTextView.setText(spannableString);
    }

    private void bindContent(Context context, VideoComment item) {
        // The comment body goes through the shared emoji and link formatter, unlike reply
        // previews, which use buildSpannable.
        MessageTextFormatter.setEmojiTextWithLinks(context, contentView, item.getText(), 0);
    }

    public void bindLikes(VideoComment item) {
        long likeCount = item.getLike_count();
        // A zero or negative count clears and hides the number, so a recycled row does not keep an
        // old count.
        if (likeCount <= 0L) {
            likeCountView.setText("");
            likeCountView.setVisibility(View.GONE);
        } else {
            likeCountView.setText(String.valueOf(likeCount));
            likeCountView.setVisibility(View.VISIBLE);
        }
        // is_like is turned into a string and judged by UserSession.isTrueValue. Only the icon's
        // selected state reflects the result.
        if (UserSession.getInstance().isTrueValue(String.valueOf(item.getIs_like()))) {
            likeIcon.setSelected(true);
        } else {
            likeIcon.setSelected(false);
        }
    }

    /**
     * With no sender, this method resets the avatar, nickname, delete and author views and
     * returns, so a reused row shows no previous user.
     */
    private void bindUser(Context context, VideoComment item) {
        FromBean from = item.getFrom();
        if (from == null) {
            // Clearing the Glide request on the view cancels any load still pending from the
            // comment bound earlier. Without it, that image could land after the default avatar is
            // set.
            Glide.with(avatarView).clear(avatarView);
            avatarView.setImageResource(R.drawable.icon_user_default_avatar);
            nickView.setText("");
            deleteView.setVisibility(View.GONE);
            authorView.setVisibility(View.GONE);
            return;
        }
        // The default avatar shows while the image loads. dontAnimate makes the loaded image
        // replace it directly, with no transition.
        Glide.with(avatarView)
                .load(from.getAvatar())
                .dontAnimate().centerCrop()
                .placeholder(R.drawable.icon_user_default_avatar)
                .into(avatarView);
        FromBean to = item.getTo();
        // The reply-target form is used only when this holder was built with showReplyTarget and
        // the comment names a target.
        if (to != null && showReplyTarget) {
            String headBuilder = context.getString(R.string.dynamic_replay);
            String nickPart = from.getName() + " ";
            String headBuilder2 = nickPart + headBuilder + " " + to.getName();
            SpannableString spannableString = new SpannableString(headBuilder2);
            // Only the reply word and the space after it turn grey. With the sender "Lee",
            // nickPart is "Lee " (4 characters), so for a 5-character reply word the span covers
            // indices 4 up to 10.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), nickPart.length(), nickPart.length() + headBuilder.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            nickView.setText(spannableString);
        } else {
            nickView.setText(from.getName());
        }

        UserInfo info = UserSession.getInstance().getUser();
        // A user whose is_super is "1" always sees the delete view. For other users it is hidden
        // when isAccountChanged reports true for the sender's id, and shown otherwise.
        if (info != null && TextUtils.equals(info.getIs_super(), "1")) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            if (UserSession.getInstance().isAccountChanged(from.getUser_id())) {
                deleteView.setVisibility(View.GONE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
        }

        // When the sender is the video's poster, the nickname gets weight 1 and zero width, so it
        // takes only the space that is left and the author badge stays in view.
        if (from.getUser_id().equals(item.getVideoPostUserId())) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nickView.getLayoutParams();
            params.weight = 1.0f;
            params.width = 0;
            nickView.setLayoutParams(params);
            authorView.setVisibility(View.VISIBLE);
        } else {
            authorView.setVisibility(View.GONE);
        }
    }

}
