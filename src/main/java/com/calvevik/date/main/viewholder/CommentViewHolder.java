/*
 * Binds one comment to a list row: the author's avatar, nickname, place, an age badge or sex icon,
 * relative time, text with an optional greyed reply prefix, and a like count and icon. The
 * constructor looks up each child view once. bindComment then fills them on every bind and
 * reinstalls the click handlers, so each handler captures the current comment and position. Taps
 * on the like area, avatar and row, and a long press on the row, are reported to
 * PostDetailAdapter.CommentListener, each guarded against a null listener.
 */
package com.calvevik.date.main.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.dynamic.adapter.PostDetailAdapter;
import com.calvevik.date.main.http.dynamic.model.Comment;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.view.CircleImageView;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView avatarView;
    public TextView nicknameView, ageView;
    public ImageView ageIconView;
    public TextView locationView;
    public TextView likeCountView;
    public LinearLayout likeLayout;
    public ImageView likeIcon;
    public TextView timeView;
    public TextView contentView;


    public CommentViewHolder(View itemView) {
        super(itemView);

        avatarView = itemView.findViewById(R.id.item_comment_user_avatar_iv);
        nicknameView = itemView.findViewById(R.id.item_comment_user_nick_tv);
        ageView = itemView.findViewById(R.id.item_comment_user_age_tv);
        ageIconView = itemView.findViewById(R.id.iv_comment_user_age);
        locationView = itemView.findViewById(R.id.item_comment_user_loc_tv);
        likeCountView = itemView.findViewById(R.id.item_comment_like_count_tv);
        likeLayout = itemView.findViewById(R.id.item_comment_like_ll);
        likeIcon = itemView.findViewById(R.id.item_comment_like_iv);
        timeView = itemView.findViewById(R.id.item_comment_time_tv);
        contentView = itemView.findViewById(R.id.item_comment_content_tv);
    }


    /**
     * Returns without touching any view when the comment or its author is null, so a recycled row
     * keeps whatever the previous bind left in it.
     */
    public void bindComment(Context context, PostDetailAdapter.CommentListener listener, Comment comment, int position) {

        if (comment == null) {
            return;
        }
        FromBean fromBean = comment.getFrom();
        if (fromBean == null) {
            return;
        }

        //头像
        Glide.with(context).load(fromBean.getAvatar())
                .placeholder(R.drawable.icon_user_default_avatar)
                .centerCrop().dontAnimate()
                .into(this.avatarView);

        PlaceBean place = fromBean.getPlace();
        //地区
        if (place != null) {
            locationView.setVisibility(View.VISIBLE);
            // joinPlace receives the province and then the city. For example, "Zhejiang" and
            // "Hangzhou" give "ZhejiangHangzhou", and a city equal to its province appears once.
            locationView.setText(joinPlace(place.getProvince(), place.getCity()));
        } else {
            locationView.setVisibility(View.GONE);
        }


        nicknameView.setText(fromBean.getName());
        //性别，年龄
        if (fromBean.getAge() != 0) {
            // A non-zero age shows the number and hides the icon. Sex 1 and 2 pick the background
            // drawable, only sex 2 sets the selected state, and any other sex clears the
            // background.
            ageView.setVisibility(View.VISIBLE);
            ageIconView.setVisibility(View.GONE);
            //性别 1=男，2=女
            if (fromBean.getSex() == 1) {
                ageView.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                ageView.setSelected(false);
            } else if (fromBean.getSex() == 2) {
                ageView.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                ageView.setSelected(true);
            } else {
                ageView.setBackground(null);
                ageView.setSelected(false);
            }
            // Appending "" turns the int into text, so setText takes the string overload rather
            // than treating the age as a resource id.
            ageView.setText(fromBean.getAge() + "");
        } else {
            // An age of 0 shows the icon in place of the badge, and an unknown sex leaves the icon
            // with no image.
            ageView.setVisibility(View.GONE);
            ageIconView.setVisibility(View.VISIBLE);
            if (fromBean.getSex() == 1) {
                ageIconView.setImageResource(R.drawable.sex_male_with_background);
            } else if (fromBean.getSex() == 2) {
                ageIconView.setImageResource(R.drawable.sex_female_with_background);
            } else {
                ageIconView.setImageDrawable(null);
            }
        }
        timeView.setText(TimeFormatUtil.getRelativeTime(comment.getCtime(), context));
        //回复某个人
        FromBean to = comment.getTo();
        if (to != null) {
            String toName = context.getString(R.string.dynamic_reply_nickname, to.getName());
            SpannableString spannableString = new SpannableString(toName + comment.getText());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#999999"));
            // Only the prefix is greyed. For example, a 10-character prefix colours indices 0 to
            // 9, and the comment text keeps the view's own colour.
            spannableString.setSpan(colorSpan, 0, toName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            contentView.setText(spannableString);
        } else {
            contentView.setText(comment.getText());
        }

        //赞的数量
        int likeCount = comment.getLike_count();
        // A zero or negative count clears and hides the number, so only the icon shows.
        if (likeCount <= 0) {
            likeCountView.setText("");
            likeCountView.setVisibility(View.GONE);
        } else {
            likeCountView.setText(String.valueOf(likeCount));
            likeCountView.setVisibility(View.VISIBLE);
        }

        // Handlers are replaced on every bind so a recycled row reports the comment and position
        // it currently shows.
        likeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onCommentLikeClick(comment, position);
                }
            }
        });
        if (UserSession.getInstance().isTrueValue(comment.getIs_like())) {
            likeIcon.setImageResource(R.drawable.icon_dynamic_like);
        } else {
            likeIcon.setImageResource(R.drawable.icon_dynamic_unlike);
        }

        itemView.setOnLongClickListener(v -> onCommentLongClick(listener, comment, position, v));

        avatarView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onUserClick(comment.getUser_id(), null);
                }
            }
        });
        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.onCommentReply(comment, position);
                }
            }
        });

    }

    private static boolean onCommentLongClick(PostDetailAdapter.CommentListener listener, Comment comment, int position, View v) {
        if (listener != null) {
            listener.onCommentLongPress(comment, position);
        }
        // Returning false reports the long click to the framework as not consumed.
        return false;
    }


    /**
     * The parameters are named city and country, but the caller passes province and then city. Two
     * non-empty, different values are joined with no separator. Otherwise the first value is
     * returned if it is non-empty; if not, the second is returned as given, even when it is empty
     * or null.
     */
    private String joinPlace(String city, String country) {
        if (!TextUtils.isEmpty(city)
                && !TextUtils.isEmpty(country)
                && !city.equals(country)) {
            return city + country;
        } else if (!TextUtils.isEmpty(city)) {
            return city;
        } else {
            return country;
        }
    }
}
