/*
 * Binds one feed post into a RecyclerView row. The constructor looks up every child view once.
 * bind(...) then fills author details, topic, text, vote, voice, time, counters and badges from a
 * Post, and routes each tap to the PostActionListener it was given. bind calls a series of bindXxx
 * helpers in a fixed order, and the public ones can also be called on their own to refresh one
 * part of the row, such as bindVoice while audio plays. Subclasses add their own views through the
 * onViewCreated and onBindExtra hooks, and the listener, showTop flag and compact mode stay on the
 * holder between binds.
 */
package com.calvevik.date.main.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.dynamic.adapter.PostAdapter;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.view.ExpandableTextView;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.view.SVGACustomImageView;
import com.calvevik.date.view.WaveView;

/**
 * Every view field is assigned by findViewById in the constructor, so a layout without one of
 * these ids leaves that field null. Only dividerView and vipLabelView are null-checked before use;
 * the rest are assumed to exist in every layout this holder is used with.
 */
public class BaseDynamicViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    /**
     * Replaced on every bind and read only when a tap fires, which is why each click handler
     * checks it for null at click time instead of capturing it.
     */
    protected PostAdapter.PostActionListener listener;
    
    /**
     * Copied from each bind call and checked by bindTopIcons; when false, the top icon and its
     * background are not touched at all.
     */
    private boolean showTop;
    /**
     * Fixed at construction; when true, bindGreetButton hides the greet button and
     * bindFollowButton hides the follow/message button and status text.
     */
    private boolean isSelfView;
    /**
     * Set through setCompact, separately from bind; when true, bind hides the divider and
     * bindGreetButton hides the greet button while still attaching its click handler.
     */
    private boolean compactMode;

    public void setCompact(boolean compact) {
        this.compactMode = compact;
    }

    private View dividerView;
    private RelativeLayout headerLayout;
    private WaveView waveView;
    public ImageView avatarView;
    private TextView nickView;
    private ImageView vipLabelView;
    private TextView ageView;
    private ImageView sexView;
    private TextView userLocView;
    private TextView heightView;
    private TextView followView;
    private TextView greetView;
    private FrameLayout livingLayout;
    private View onlineView;
    private TextView statusView;
    private ImageView actionButton;
    private ImageView nobleView;
    private RelativeLayout topicLayout;
    private TextView topicView;
    private ExpandableTextView introView;
    private LinearLayout voteLayout;
    private TextView voteTotalView;
    private RelativeLayout voiceLayout;
    private RelativeLayout playVoiceLayout;
    private SVGACustomImageView voiceAnimView;
    private TextView voiceTimeView;


    private TextView timeView;
    private Group locationGroup;
    private TextView locationTextView;


    private TextView likeCountView;
    private TextView rewardCountView;
    private TextView commentCountView;
    private TextView shareCountView;

    private RelativeLayout functionLayout;
    private ImageView functionIcon;
    private ImageView topIcon;
    private ImageView topBgView;
    private ImageView realAuthView;
    private TextView realPersonView;


    /**
     * Avatar edge in pixels from R.dimen.sw_dp_31, used to build the resized avatar URL. It is
     * assigned after onViewCreated runs, so it is still 0 inside that hook.
     */
    private int avatarSize;

    public BaseDynamicViewHolder(View view, Context ctx, boolean fromSelfPage) {
        super(view);
        context = ctx;
        isSelfView = fromSelfPage;

        dividerView = itemView.findViewById(R.id.dynamic_divide_view);

        headerLayout = itemView.findViewById(R.id.header_rl);

        waveView = itemView.findViewById(R.id.waveview_item_dynamic);

        avatarView = itemView.findViewById(R.id.item_cm_user_avatar_iv);
        nickView = itemView.findViewById(R.id.item_cm_user_nick_tv);
        vipLabelView = itemView.findViewById(R.id.item_cm_user_vip_label_iv);
        ageView = itemView.findViewById(R.id.item_user_age_tv);
        sexView = itemView.findViewById(R.id.iv_item_user_sex);
        userLocView = itemView.findViewById(R.id.item_user_loc_tv);
        heightView = itemView.findViewById(R.id.tv_item_user_height);

        followView = itemView.findViewById(R.id.tv_follow);
        greetView = itemView.findViewById(R.id.tv_greet);

        livingLayout = itemView.findViewById(R.id.fl_item_dynamic_living);
        onlineView = itemView.findViewById(R.id.view_item_dynamic_list_online);
        statusView = itemView.findViewById(R.id.tv_item_dynamic_list_status);
        actionButton = itemView.findViewById(R.id.iv_item_dynamic_list_like);
        nobleView = itemView.findViewById(R.id.iv_item_dynamic_list_noble);

        topicLayout = itemView.findViewById(R.id.rl_topic_text);
        topicView = itemView.findViewById(R.id.tv_topic);

        introView = itemView.findViewById(R.id.item_row_intro_tv);
        voteLayout = itemView.findViewById(R.id.ll_vote);
        voteTotalView = itemView.findViewById(R.id.tv_vote_total);
        voiceLayout = itemView.findViewById(R.id.rl_voice);
        playVoiceLayout = itemView.findViewById(R.id.rl_play_voice);
        voiceAnimView = itemView.findViewById(R.id.iv_voice_anim);
        voiceTimeView = itemView.findViewById(R.id.tv_voice_time);


        timeView = itemView.findViewById(R.id.item_row_time_tv);
        locationGroup = itemView.findViewById(R.id.group_location);
        locationTextView = itemView.findViewById(R.id.tv_location);


        likeCountView = itemView.findViewById(R.id.item_row_like_count_tv);
        rewardCountView = itemView.findViewById(R.id.item_row_gift_count_tv);
        commentCountView = itemView.findViewById(R.id.item_row_comment_count_tv);

        functionLayout = itemView.findViewById(R.id.rl_function);
        functionIcon = itemView.findViewById(R.id.iv_function);
        topIcon = itemView.findViewById(R.id.iv_item_dynamic_top);
        topBgView = itemView.findViewById(R.id.item_dynamic_row_top_bg);
        shareCountView = itemView.findViewById(R.id.item_row_share_count_tv);


        realAuthView = itemView.findViewById(R.id.item_cm_user_real_auth_iv);
        realPersonView = itemView.findViewById(R.id.item_cm_user_real_person_tv);

        // Runs after all base fields are found, so an override can use them and look up its own
        // extra views.
        onViewCreated(itemView);

        // Stores the holder on its root view so code that only has the view can get the holder
        // back through getTag.
        itemView.setTag(this);

        avatarSize = ctx.getResources().getDimensionPixelSize(R.dimen.sw_dp_31);
    }


    /**
     * Empty by default; subclasses override it to find views this class does not know about.
     */
    protected void onViewCreated(View itemView) {

    }

    /**
     * Concatenates two place parts without a separator, dropping the second when it repeats the
     * first. For example, ("Zhejiang", "Hangzhou") gives "ZhejiangHangzhou", ("Beijing",
     * "Beijing") gives "Beijing", and when a is empty, b is returned unchanged, even if it is also
     * empty or null.
     */
    private String joinNonEmpty(String a, String b) {
        if (!TextUtils.isEmpty(a) && !TextUtils.isEmpty(b) && !a.equals(b)) {
            return a + b;
        } else if (!TextUtils.isEmpty(a)) {
            return a;
        } else {
            return b;
        }
    }


    /**
     * Fills the row for one post. The position is captured by the click handlers and passed back
     * to the listener, and mExpandedStats goes to the text view for its expand state. When
     * getFrom() is null, only the compact divider is handled and nothing else in the row is bound.
     */
    public void bind(Context context, PostAdapter.PostActionListener mListener, Post post, int position, SparseBooleanArray mExpandedStats, boolean showTop) {
        listener = mListener;
        this.showTop = showTop;

        FromBean fromBean = post.getFrom();
        if (compactMode && dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
        if (fromBean != null) {

            bindAvatar(post);
            bindGreetButton(post, position);
            PlaceBean place = fromBean.getPlace();
            if (place != null) {
                // The province/city line is shown only when the author's sex value is 1 or the
                // author is the logged-in account; otherwise it is hidden even when a place is
                // present.
                if (post.getFrom().getSex() == 1 || TextUtils.equals(post.getFrom().getUser_id(), AppFacade.getAccountId())) {
                    userLocView.setVisibility(View.VISIBLE);
                    userLocView.setText(joinNonEmpty(place.getProvince(), place.getCity()));
                } else {
                    userLocView.setVisibility(View.GONE);
                }
            } else {
                userLocView.setVisibility(View.GONE);
            }
            // A height of 0 means none is set and hides the view; for example, 172 is shown as
            // "172cm".
            if (fromBean.getHeight() != 0) {
                heightView.setVisibility(View.VISIBLE);
                heightView.setText(fromBean.getHeight() + "cm");
            } else {
                heightView.setVisibility(View.GONE);
            }

            if (fromBean.getNoble_id() > 0) {
                nobleView.setVisibility(View.GONE);// the noble badge stays hidden even when one is set
                nobleView.setImageResource(NobleIcons.getNobleSmallIcon(fromBean.getNoble_id()));
            } else {
                nobleView.setVisibility(View.GONE);
            }

            // VIP status shows through the name view's selected state and, when the layout has it,
            // the VIP label.
            this.nickView.setText(fromBean.getName());
            nickView.setSelected(post.isVIP());
            if (vipLabelView != null) {
                vipLabelView.setVisibility(post.isVIP() ? View.VISIBLE : View.GONE);
            }

            // Two separate flags drive two badges: getIs_identified for realAuthView and
            // getIs_real_auth for realPersonView. Only the value 1 shows a badge.
            if (post.getIs_identified() == 1) {
                realAuthView.setVisibility(View.VISIBLE);
            } else {
                realAuthView.setVisibility(View.GONE);
            }

            if (post.getIs_real_auth() == 1) {
                realPersonView.setVisibility(View.VISIBLE);
            } else {
                realPersonView.setVisibility(View.GONE);
            }

            bindAgeAndSex(post, position);

            // Must run before bindOnlineStatus. This decides whether statusView is visible, and
            // bindOnlineStatus then sets its text or hides it when the author is offline.
            bindFollowButton(post, position);

            bindTopic(context, post);

            bindIntro(post, position, mExpandedStats);

            bindVote(post);

            bindVoiceLayout(post);

            // The whole row opens the post. Like every handler here, it captures this bind's post
            // and position, and the next bind replaces it.
            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    if (listener != null) {
                        listener.onPostClick(post, position);
                    }
                }
            });

            bindTimeAndLocation(post);

            bindLikeButton(post, position);

            bindRewardButton(post, position);

            bindCommentButton(post, position);

            // Subclass hook. It runs after the counters are bound and before the online status and
            // top icons.
            onBindExtra(post, position);

            bindOnlineStatus(post);

            bindTopIcons(post);

            // Passes functionIcon along with the post, so the listener receives the icon view for
            // the "more" action.
            functionLayout.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    if (listener != null) {
                        listener.onMoreClick(functionIcon, post);
                    }
                }
            });
        }
    }

    /**
     * The greet button appears only when UserSession.isAccountChanged returns true for the
     * author's id and the row is not on the user's own page. An is_love value of 1 switches it to
     * the selected "private letters" state; any other value shows the greet text. In compact mode
     * the button is hidden, but its click handler is still set.
     */
    public void bindGreetButton(Post post, int position) {
        if (UserSession.getInstance().isAccountChanged(post.getFromUserId()) && !isSelfView) {
            if (compactMode) {
                greetView.setVisibility(View.GONE);
            } else {
                greetView.setVisibility(View.VISIBLE);
                if (post.getIs_love() == 1) {
                    greetView.setSelected(true);
                    greetView.setText(context.getString(R.string.private_letters));
                } else {
                    greetView.setSelected(false);
                    greetView.setText(context.getString(R.string.greet_text));
                }
            }
            greetView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    if (listener != null) {
                        listener.onGreetClick(post, position);
                    }
                }
            });
        } else {
            greetView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the author avatar into a circle through Glide, showing the default avatar drawable
     * until the image arrives. The URL is built by OssUtils from avatarSize, so the constructor
     * must have set avatarSize first.
     */
    public void bindAvatar(Post post) {
        String avatar = post.getFrom().getAvatar();
        String was_url = OssUtils.getResizedImageUrl(avatar, avatarSize + 1, avatarSize + 1, avatarSize, avatarSize);
        Glide.with(context)
                .load(was_url)
                .placeholder(R.drawable.icon_user_default_avatar)
                .centerCrop()
                .circleCrop()
                .into(avatarView);

        avatarView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listener != null) {
                    // Passes the post's own user id, not the author object's id, together with the
                    // post.
                    listener.onUserClick(post.getUser_id(), post);
                }
            }
        });
    }

    /**
     * The time is formatted relative to the post's ctime. The location text and its icon live in
     * one Group, so hiding the group hides both when the post has no location.
     */
    private void bindTimeAndLocation(Post post) {
        timeView.setText(TimeFormatUtil.getRelativeTime(post.getCtime(), context));

        if (TextUtils.isEmpty(post.getLocation())) {
            locationGroup.setVisibility(View.GONE);
        } else {
            locationGroup.setVisibility(View.VISIBLE);
            locationTextView.setText(post.getLocation());
        }
    }

    /**
     * Own posts (is_self true) or the user's own page hide both the status text and the action
     * button. Otherwise, a not-followed author gets the follow icon, with the status text visible,
     * wired to onFollowClick. A followed author gets the message icon wired to onMessageClick with
     * the author's sex, or 0 when the post has no author.
     */
    public void bindFollowButton(Post post, int position) {
        // 是自己作品直接隐藏关注和私聊按钮
        if (UserSession.getInstance().isTrueValue(post.getIs_self()) || isSelfView) {
            statusView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            String is_follow = post.getIs_follow();
            if (!UserSession.getInstance().isTrueValue(is_follow)) {
                statusView.setVisibility(View.VISIBLE);
                actionButton.setImageResource(R.drawable.homepage_list_attention);
                actionButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View view) {
                        if (listener != null) {
                            listener.onFollowClick(post, position);
                        }
                    }
                });
            } else {
                statusView.setVisibility(View.GONE);
                actionButton.setImageResource(R.drawable.homepage_list_send_message);
                actionButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View view) {
                        if (listener != null) {
                            FromBean fromBean = post.getFrom();
                            if (fromBean != null) {
                                listener.onMessageClick(post.getUser_id(), fromBean.getSex());
                            } else {
                                listener.onMessageClick(post.getUser_id(), 0);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * First clears state a recycled row may carry: it stops the wave animation and hides the
     * living layout. An online flag of 1 shows the online dot and sets the status text and its
     * gray colour, but leaves statusView visibility as bindFollowButton set it. Any other value
     * hides the dot and the status text.
     */
    public void bindOnlineStatus(Post post) {
        waveView.stop();
        livingLayout.setVisibility(View.GONE);
        if (post.getFrom().getIs_online() == 1) {
            onlineView.setVisibility(View.VISIBLE);
            statusView.setText(context.getText(R.string.on_line).toString());
            statusView.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
        } else {
            onlineView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * The topic area is hidden only when both the topic and the post text are empty. With text but
     * no topic, the area stays visible and only the topic label is hidden. A tap on the topic
     * sends a TopicInfo built from the post's topic id and the topic string.
     */
    private void bindTopic(Context context, Post post) {
        final String topic = post.getTopic();
        if (TextUtils.isEmpty(topic) && TextUtils.isEmpty(post.getText())) {
            topicLayout.setVisibility(View.GONE);
        } else {
            topicLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(topic)) {
                topicView.setVisibility(View.GONE);
            } else {
                topicView.setVisibility(View.VISIBLE);
                topicView.setText(context.getString(R.string.dynamic_topic_prefix, topic));
                topicView.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View view) {
                        if (listener != null) {
                            TopicInfo topicInfo = new TopicInfo();
                            topicInfo.setId(post.getTopic_id());
                            topicInfo.setTopic(topic);
                            listener.onTopicClick(topicInfo);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hands the shared expand map and the row position to ExpandableTextView, so the text view can
     * look up and record this row's expanded state itself.
     */
    private void bindIntro(Post post, int position, SparseBooleanArray mExpandedStats) {
        introView.bindText(post.getText(), mExpandedStats, position);
    }

    /**
     * Vote types 1 and 2 both show the vote block with its total filled into
     * dynamic_vote_total_suffix; any other type hides it. Visibility is changed only when it
     * differs from the current value.
     */
    public void bindVote(Post post) {
        int voteType = post.getVoteType();
        switch (voteType) {
            case 1:
            case 2:
                if (voteLayout.getVisibility() != View.VISIBLE) {
                    voteLayout.setVisibility(View.VISIBLE);
                }
                voteTotalView.setText(context.getString(R.string.dynamic_vote_total_suffix, post.getVoteTotal()));
                break;
            default:
                if (voteLayout.getVisibility() != View.GONE) {
                    voteLayout.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Called during playback to refresh one row without a full bind. The label shows
     * getCurrentAudioTime divided by 1000, and it is set before the null check, so it updates even
     * when the post has no audio. When the current time equals the clip duration, playback is
     * treated as finished and the animation stops; otherwise the animation is started unless it is
     * already running.
     */
    public void bindVoice(Post post) {
        voiceTimeView.setText(context.getString(R.string.dynamic_voice_second, post.getCurrentAudioTime() / 1000));
        final AudioInfo audio = post.getAudio();
        if (audio == null) {
            return;
        }
        if (audio.getDuration() == post.getCurrentAudioTime()) {
            voiceAnimView.stopAnimation();
        } else if (!voiceAnimView.isAnimating()) {
            voiceAnimView.play();
        }
    }

    /**
     * startVoiceAnim, pauseVoiceAnim and resetVoiceAnim let the adapter drive the voice animation
     * directly, without a rebind.
     */
    public void startVoiceAnim() {
        voiceAnimView.play();
    }

    public void pauseVoiceAnim() {
        voiceAnimView.pauseAnimation();
    }

    public void resetVoiceAnim() {
        voiceAnimView.stopAnimation();
    }

    /**
     * With audio present, the label shows the full duration when playback has not started (current
     * time 0) or has reached the end (current time equals the duration). Otherwise it shows the
     * current position, so a recycled row keeps the progress stored on the Post.
     */
    private void bindVoiceLayout(Post post) {
        final AudioInfo audio = post.getAudio();
        if (audio == null) {
            voiceLayout.setVisibility(View.GONE);
        } else {
            voiceLayout.setVisibility(View.VISIBLE);
            if (post.getCurrentAudioTime() == 0 || post.getCurrentAudioTime() == audio.getDuration()) {
                voiceTimeView.setText(context.getString(R.string.dynamic_voice_second, audio.getDuration() / 1000));
            } else {
                voiceTimeView.setText(context.getString(R.string.dynamic_voice_second, (post.getCurrentAudioTime() / 1000)));
            }
            playVoiceLayout.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    if (listener != null) {
                        listener.onAudioPlay(audio);
                    }
                }
            });
        }
    }


    /**
     * The selected state mirrors is_like. A positive count shows the number; 0 or less shows the
     * dynamic_like label instead.
     */
    public void bindLikeButton(Post post, int position) {
        if (UserSession.getInstance().isTrueValue(post.getIs_like())) {
            likeCountView.setSelected(true);
        } else {
            likeCountView.setSelected(false);
        }
        int countValue = post.getLike_count();
        if (countValue > 0) {
            likeCountView.setText(String.valueOf(countValue));
        } else {
            likeCountView.setText(context.getString(R.string.dynamic_like));
        }
        likeCountView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listener != null) {
                    listener.onLikeClick(post, position);
                }
            }
        });
    }

    /**
     * Same scheme as likes: a positive reward count shows the number, otherwise the dynamic_reward
     * label, and selection follows is_reward == 1.
     */
    public void bindRewardButton(Post post, int position) {
        int countValue = post.getReward_count();
        if (countValue > 0) {
            rewardCountView.setText(String.valueOf(countValue));
        } else {
            rewardCountView.setText(context.getString(R.string.dynamic_reward));
        }

        if (post.getIs_reward() == 1) {
            rewardCountView.setSelected(true);
        } else {
            rewardCountView.setSelected(false);
        }
        rewardCountView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listener != null) {
                    UserInfo userInfo = UserSession.getInstance().getUser();
                    // Rewarding your own post is blocked with a toast. If no user is logged in
                    // (getUser() is null), the check is skipped and the listener is called.
                    if (null != userInfo && TextUtils.equals(userInfo.getId(), post.getFrom().getUser_id())) {
                        ToastUtils.showToast(context.getString(R.string.cant_reward_myself));
                    } else {
                        listener.onRewardClick(post, position);
                    }
                }
            }
        });
    }

    /**
     * A positive comment count shows the number; otherwise the dynamic_comment label is shown.
     */
    public void bindCommentButton(Post post, int position) {
        int countValue = post.getComment_count();
        if (countValue > 0) {
            commentCountView.setText(String.valueOf(countValue));
        } else {
            commentCountView.setText(context.getString(R.string.dynamic_comment));
        }
        commentCountView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (listener != null) {
                    listener.onCommentClick(post, position);
                }
            }
        });
    }

    /**
     * Empty by default; subclasses override it to bind their extra views. bind calls it after the
     * comment button.
     */
    public void onBindExtra(Post post, int position) {

    }


    /**
     * Assumes getFrom() is non-null, which bind guarantees. A non-zero age shows the age badge,
     * with its background chosen by sex (1 or 2) and its selected state set for sex 2. An age of 0
     * shows the sex icon instead. Sex values other than 1 or 2 change neither the background nor
     * the icon.
     */
    public void bindAgeAndSex(Post post, int position) {
        FromBean fromBean = post.getFrom();

        if (fromBean.getAge() != 0) {
            ageView.setVisibility(View.VISIBLE);
            sexView.setVisibility(View.GONE);

            if (fromBean.getSex() == 1) {
                ageView.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                ageView.setSelected(false);
            } else if (fromBean.getSex() == 2) {
                ageView.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                ageView.setSelected(true);
            }
            ageView.setText("" + fromBean.getAge());
        } else {
            ageView.setVisibility(View.GONE);
            sexView.setVisibility(View.VISIBLE);
            if (fromBean.getSex() == 1) {
                sexView.setImageResource(R.drawable.sex_male_with_background);
            } else if (fromBean.getSex() == 2) {
                sexView.setImageResource(R.drawable.sex_female_with_background);
            }
        }
    }


    /**
     * Only acts when this bind's showTop is true. Then getIs_top == 1 shows both the pin icon and
     * its background, and any other value hides both.
     */
    public void bindTopIcons(Post info) {
        if (showTop) {
            if (info.getIs_top() == 1) {
                topIcon.setVisibility(View.VISIBLE);
                topBgView.setVisibility(View.VISIBLE);
            } else {
                topIcon.setVisibility(View.GONE);
                topBgView.setVisibility(View.GONE);
            }
        }
    }

}
