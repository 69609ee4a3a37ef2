/*
 * Binds one short-video item in a paged feed: author info, like, follow and greet animations,
 * share and comment counts, and a seek bar tied to the player in ExoRecyclerView. The constructor
 * finds every view once and wires its listeners. bind, called for each item, fills the views from
 * a ShortVideoInfo and resets progress. User actions are resolved to the current adapter position
 * when they happen and forwarded to a VideoActionListener, while playback reaches the holder
 * through onProgress and onPlayStateChange. The flags likeReady, seeking, isFirst and
 * followAnimating gate repeated taps and progress updates across these paths, and onViewAttached
 * and onViewDetached resume and pause visible animations.
 */
package com.calvevik.date.main.home.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.HomePageEvent;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.home.adapter.ShortVideoAdapter;
import com.calvevik.date.main.home.shortvideo.comment.util.CountFormatter;
import com.calvevik.date.main.home.ui.ExoRecyclerView;
import com.calvevik.date.main.home.ui.ShortVideoPlayManager;
import com.calvevik.date.main.http.dynamic.model.FromBean;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.LiveStatusAvatarView;
import com.calvevik.date.view.SVGACustomImageView;
import com.calvevik.date.view.ShortVideoSeekBar;
import com.calvevik.date.view.VideoBufferLoadingView;
import com.calvevik.date.view.VideoFrameLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.opensource.svgaplayer.SVGACallback;

import java.util.List;
import java.util.Locale;

/**
 * As a PlaybackListener it receives progress in milliseconds and play or pause changes; progress
 * is applied only when the reported position equals the one stored by bind.
 */
public class ShortVideoViewHolder extends RecyclerView.ViewHolder implements ShortVideoPlayManager.PlaybackListener {
    public final VideoFrameLayout baseContainer;
    public FrameLayout containerFl;
    public final ShortVideoSeekBar seekBar;
    public SimpleDraweeView coverSdv;
    private TextView nicknameTv;
    private TextView contentTv;
    private CircleImageView avatarCiv;
    private final TextView forwardTv;
    private final TextView commentTv;
    private final TextView ageSexTv, infoTv;
    private final ImageView sexIv;
    private final TextView meCommentTv;
    private final TextView meForwardTv;
    public VideoBufferLoadingView bufferLoadingView;
    /**
     * True between onSeekStart and onSeekStop; while it is set, onProgress leaves the seek bar
     * alone so player updates don't fight the user's drag.
     */
    private boolean seeking;
    private final TextView likeTv, durationTv, progressTv, likeCountTv, triggerCommentTv;
    /**
     * -1 until bind stores the bound adapter position; onProgress ignores every update while it is
     * -1.
     */
    private int position = -1;
    private final LinearLayout seekBarDurationContainer;
    private final RelativeLayout rightFuncLayout, triggerCommentContainer;
    private ImageView liveStateLabelIv;
    private final ImageView pauseIv;
    /**
     * Set by a single tap that pauses playback, so the next paused state in onPlayStateChange
     * shows the pause icon once; it is cleared after use and by addFollowListener and
     * removeFollowListener.
     */
    private boolean isFirst;
    private final LottieAnimationView greetLav;
    private final LottieAnimationView followLav;
    private View onlineView;
    /**
     * True from the start to the end or cancel of the follow animation, but only while
     * followAnimatorListener is attached; follow clicks are ignored while it is set.
     */
    private boolean followAnimating;
    private TextView liveStateTv;
    private final LiveStatusAvatarView liveStatusAvatar;
    private final SVGACustomImageView likeSvga, likeEndSvga, likeRunningSvga;
    /**
     * Starts true and is cleared by handleLike; only bindLike sets it back, so later like taps are
     * dropped until the item is bound again.
     */
    private boolean likeReady = true;
    private ExoRecyclerView recyclerView;
    private ShortVideoAdapter adapter;
    private boolean isMainFeed;

    public ShortVideoViewHolder(View itemView, ExoRecyclerView recyclerView, ShortVideoAdapter.VideoActionListener actionListener, boolean isMainFeed, boolean isMe, ShortVideoAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.isMainFeed = isMainFeed;
        this.listener = actionListener;
        this.recyclerView = recyclerView;
        // Storing the holder as the view tag lets code that holds only the item view get back to
        // this holder.
        itemView.setTag(this);
        //年龄性别
        ageSexTv = itemView.findViewById(R.id.item_short_video_user_age_sex_tv);
        //文字简介
        infoTv = itemView.findViewById(R.id.item_short_video_user_info_tv);
        //在线状态
        onlineView = itemView.findViewById(R.id.item_short_video_user_online_view);
        //视频直播状态
        liveStateTv = itemView.findViewById(R.id.item_short_video_live_state_tv);
        sexIv = itemView.findViewById(R.id.item_short_video_user_sex_iv);
        triggerCommentContainer = itemView.findViewById(R.id.item_short_video_trigger_comment_container_rl);
        meCommentTv = itemView.findViewById(R.id.item_short_video_me_comment_tv);
        meForwardTv = itemView.findViewById(R.id.item_short_video_me_forward_tv);
        bufferLoadingView = itemView.findViewById(R.id.item_short_video_buffer_loading_view);
        rightFuncLayout = itemView.findViewById(R.id.item_short_video_right_func_rl);
        seekBar = itemView.findViewById(R.id.item_short_video_play_seek_bar);
        // The seek bar draws its back background only outside the main feed.
        seekBar.setEnableDrawBackBg(!isMainFeed);
        seekBarDurationContainer = itemView.findViewById(R.id.item_short_video_seek_bar_duration_container_ll);
        durationTv = itemView.findViewById(R.id.item_short_video_seek_bar_duration_tv);
        progressTv = itemView.findViewById(R.id.item_short_video_seek_bar_progress_tv);
        liveStatusAvatar = itemView.findViewById(R.id.item_short_video_live_state_lsav);
        pauseIv = itemView.findViewById(R.id.item_short_video_pause_iv);
        liveStateLabelIv = itemView.findViewById(R.id.item_short_video_live_state_label_iv);
        likeSvga = itemView.findViewById(R.id.tem_short_video_like_svgiv);
        likeEndSvga = itemView.findViewById(R.id.tem_short_video_like_end_svgiv);
        likeRunningSvga = itemView.findViewById(R.id.tem_short_video_like_running_svgiv);
        // likeRunningSvga is the in-progress like animation, and its end is what reports the like,
        // so liking a video that is not yet liked goes through this callback rather than straight
        // to the listener.
        likeRunningSvga.setCallback(new SVGACallback() {
            @Override
            public void onRepeat() {
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onFinished() {
                Logger.debug("onFinished===>");
                if (listener != null) {
                    // The position is looked up when the animation finishes, so a recycled or
                    // moved holder reports its current item; NO_POSITION means the view is no
                    // longer in the adapter and nothing is reported.
                    int tempPosition = recyclerView.getChildAdapterPosition(itemView);
                    if (tempPosition != RecyclerView.NO_POSITION) {
                        if (listener != null) {
                            listener.onLikeAction(tempPosition);
                        }
                    }
                }
            }
        });

        //点赞数量
        likeCountTv = itemView.findViewById(R.id.item_short_video_like_count_tv);
        likeTv = itemView.findViewById(R.id.item_short_video_like_tv);
        triggerCommentTv = itemView.findViewById(R.id.item_short_video_trigger_comment_tv);

        baseContainer = itemView.findViewById(R.id.item_short_video_base_container_fl);
        //视频容器
        containerFl = itemView.findViewById(R.id.item_short_video_container_fl);

        nicknameTv = itemView.findViewById(R.id.item_short_video_nickname_tv);
        contentTv = itemView.findViewById(R.id.item_short_video_content_tv);

        avatarCiv = itemView.findViewById(R.id.item_short_video_avatar_civ);
        coverSdv = itemView.findViewById(R.id.item_short_video_cover_sdv);
        forwardTv = itemView.findViewById(R.id.item_short_video_forward_tv);
        commentTv = itemView.findViewById(R.id.item_short_video_comment_tv);

        greetLav = itemView.findViewById(R.id.item_short_video_greet_lav);
        greetLav.setVisibility(View.GONE);
        ImageView overlayImage = itemView.findViewById(R.id.item_short_video_overlay_iv);
        // The overlay drawable is decoded at a fixed 720x1280 and center-cropped, whatever the
        // view size.
        Glide.with(overlayImage)
                .load(R.drawable.short_video_icon_overlay)
                .centerCrop()
                .dontAnimate()
                .override(720, 1280)
                .into(overlayImage);
        followLav = itemView.findViewById(R.id.item_short_video_follow_lav);

        baseContainer.setOnViewEventListener(new VideoFrameLayout.ViewEventListener() {
            @Override
            public void onSingleTap() {
                // A tap toggles playback. When playing, isFirst is set before pausing so
                // onPlayStateChange(false) animates the pause icon; when paused, both the seek bar
                // and the player resume.
                if (recyclerView.isPlaying()) {
                    isFirst = true;
                    if (seekBar.getVisibility() == View.VISIBLE) {
                        seekBar.pauseAndShow();
                    }
                    recyclerView.reset();
                } else {
                    if (seekBar.getVisibility() == View.VISIBLE) {
                        seekBar.resume();
                    }
                    recyclerView.resume();
                }
            }

            @Override
            public void onDoubleTap2() {
                // A double tap passes true, so handleLike acts only on a video that is not yet
                // liked; it never unlikes.
                handleLike(itemView, true);
            }
        });

        seekBar.setVideoSeekBarListener(new ShortVideoSeekBar.SeekBarListener() {
            @Override
            public void onTouchDown() {
                // While the user drags, the time labels show and the name, content and right panel
                // hide; a HomePageEvent of type 1 with enabled false goes on the "home_page_event"
                // bus, and onTouchUp posts the matching enabled true.
                seekBarDurationContainer.setVisibility(View.VISIBLE);
                setOverlayVisible(false);
                HomePageEvent homePageEvent = new HomePageEvent();
                homePageEvent.type = 1;
                homePageEvent.enabled = false;
                BusLiveDataManager.getInstance().getLiveData("home_page_event").setValue(homePageEvent);
            }

            @Override
            public void onTouchUp() {
                // setOverlayVisible(true) also shows rightFuncLayout, so for isMe or the main feed
                // it is hidden again right after, keeping the constructor's rule.
                setOverlayVisible(true);
                if (isMe || isMainFeed) {
                    rightFuncLayout.setVisibility(View.INVISIBLE);
                }
                // If a tap had paused the seek bar before the drag, releasing it clears that state
                // and resumes playback.
                if (seekBar.isPaused()) {
                    seekBar.setPauseState(false);
                    recyclerView.resume();
                }
                seekBarDurationContainer.setVisibility(View.GONE);
                HomePageEvent homePageEvent = new HomePageEvent();
                homePageEvent.type = 1;
                homePageEvent.enabled = true;
                BusLiveDataManager.getInstance().getLiveData("home_page_event").setValue(homePageEvent);
            }

            @Override
            public void onProgressChanged(float progress) {
                // Progress arrives in seconds and is truncated, so 75.9 shows as "01:15".
                updateTimeText((int) progress);
            }

            @Override
            public void onSeekStop() {
                if (seeking) {
                    // The seek bar works in seconds and the player in milliseconds, so progress
                    // 12.5 seeks to 12500.
                    recyclerView.seekTo((long) (seekBar.getCurrentProgress() * 1000f));
                }
                // Cleared even when no seek started, so a stray stop leaves onProgress updates
                // enabled.
                seeking = false;
            }

            @Override
            public void onSeekStart() {
                seeking = true;
            }
        });

        forwardTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // This click handler and those below resolve the adapter position at click time
                // and skip the action when it is NO_POSITION or no listener is set.
                int tempPosition = recyclerView.getChildAdapterPosition(itemView);
                if (tempPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.onShareAction(tempPosition);
                    }
                }
            }
        });

        //分享
        meForwardTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int tempPosition = recyclerView.getChildAdapterPosition(itemView);
                if (tempPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.onShareAction(tempPosition);
                    }
                }
            }
        });
        //评论
        commentTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int tempPosition = recyclerView.getChildAdapterPosition(itemView);
                if (tempPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.onCommentAction(tempPosition, false);
                    }
                }
            }
        });
        //评论
        meCommentTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int tempPosition = recyclerView.getChildAdapterPosition(itemView);
                if (tempPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.onCommentAction(tempPosition, false);
                    }
                }
            }
        });
        //关注
        followLav.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Ignored while a follow animation runs or while the button is hidden, so a quick
                // second tap cannot report twice; the report itself comes from
                // followAnimatorListener when the animation ends.
                if (followAnimating) {
                    return;
                }
                if (followLav.getVisibility() != View.VISIBLE) {
                    return;
                }
                playFollowAnim();
            }
        });
        //头像
        avatarCiv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int tempPosition = recyclerView.getChildAdapterPosition(itemView);
                if (tempPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.onAvatarAction(tempPosition);
                    }
                }
            }
        });

        //打招呼
        greetLav.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (greetLav.getVisibility() != View.VISIBLE) {
                    return;
                }
                int tempPosition = recyclerView.getChildAdapterPosition(itemView);
                if (tempPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.onChatAction(tempPosition);
                    }
                }
            }
        });

        //点赞
        likeSvga.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                handleLike(itemView, false);
            }
        });

        //取消点赞
        likeEndSvga.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                handleLike(itemView, false);
            }
        });

        //不能点击
        likeRunningSvga.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
            }
        });

        //触发评论
        triggerCommentTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int tempPosition = recyclerView.getChildAdapterPosition(itemView);
                if (tempPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        // Passes true to mark the comment as opened from the trigger bar; the
                        // comment buttons pass false.
                        listener.onCommentAction(tempPosition, true);
                    }
                }
            }
        });

        //nickname
        nicknameTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int tempPosition = recyclerView.getChildAdapterPosition(itemView);
                if (tempPosition != RecyclerView.NO_POSITION) {
                    if (listener != null) {
                        listener.onUserInfoAction(tempPosition);
                    }
                }
            }
        });

        // For isMe or the main feed, the right-side function panel starts hidden and the
        // container's heart event is turned off.
        if (isMe || isMainFeed) {
            rightFuncLayout.setVisibility(View.INVISIBLE);
            baseContainer.setEnabledHeartEvent(false);
        }
    }

    /**
     * Replaces the listener that every click and animation callback reads at event time.
     */
    public void setListener(ShortVideoAdapter.VideoActionListener listener) {
        this.listener = listener;
    }

    /**
     * Uses INVISIBLE instead of GONE so the layout does not shift while the overlay is hidden
     * during a seek.
     */
    private void setOverlayVisible(boolean visible) {
        nicknameTv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        rightFuncLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        contentTv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void handleLike(View itemView, boolean is_double_click) {
        int tempPosition = recyclerView.getChildAdapterPosition(itemView);
        if (tempPosition != RecyclerView.NO_POSITION) {
            if (listener != null) {
                ShortVideoInfo video = adapter.getVideo(tempPosition);
                if (video != null) {
                    // is_like is true when the stored value is "0", which means not yet liked.
                    // That case plays the like animation, whose end reports onLikeAction, while
                    // any other value reports onLikeAction at once.
                    boolean is_like = "0".equals(video.getIs_like());
                    // This check runs after the position, listener and video lookups, so a failed
                    // lookup leaves likeReady untouched.
                    if (!likeReady) {
                        Log.i("sws", "正在处理点赞事件====>");
                        return;
                    }
                    // A double tap on a video whose value is not "0" returns without clearing
                    // likeReady.
                    if (is_double_click && !is_like) {
                        Log.i("sws", "是双击事件，但是视频已点赞====>");
                        return;
                    }
                    // Cleared before acting, so further taps are dropped until bindLike runs
                    // again.
                    likeReady = false;
                    if (is_like) {
                        playLikeAnim();
                    } else {
                        if (listener != null) {
                            listener.onLikeAction(tempPosition);
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats both labels as zero-padded minutes and seconds, so a max value of 125 shows "02:05";
     * minutes are not capped, so 6000 shows "100:00".
     */
    private void updateTimeText(int progressSec) {
        // The max value is truncated to whole seconds.
        int duration = (int) seekBar.getMaxValue();
        if (this.progressTv != null) {
            this.progressTv.setText(String.format(Locale.US, "%02d:%02d", (progressSec / 60), (progressSec % 60)));
            this.durationTv.setText(String.format(Locale.US, "%02d:%02d", (duration / 60), (duration % 60)));
        }
    }

    /**
     * Resets the pause icon and time labels, then fills author data only when getFrom() is
     * non-null; like, follow, seek bar, comment and share are bound either way.
     */
    public void bind(Context context, ShortVideoInfo shortVideo, int tempPosition) {
        hidePauseIcon();
        seekBarDurationContainer.setVisibility(View.GONE);
        triggerCommentContainer.setVisibility(isMainFeed ? View.VISIBLE : View.GONE);
        this.position = tempPosition;
        FromBean from = shortVideo.getFrom();
        if (from != null) {
            bindLiveState(from);
            nicknameTv.setText(from.getName());
            RequestBuilder<Drawable> drawableTypeRequest = Glide.with(context)
                    .load(from.getAvatar())
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .centerCrop()
                    .dontAnimate();
            drawableTypeRequest.into(avatarCiv);
            // Sex 1 selects the like_female text; any other value, 0 included, selects like_male.
            if (from.getSex() == 1) {
                likeTv.setText(context.getString(R.string.like_female));
            } else {
                likeTv.setText(context.getString(R.string.like_male));
            }
            String allowVisit = shortVideo.getAllow_visit();
            // The greet animation shows only when allow_visit is true per UserSession and
            // isAccountChanged returns true for the author id, and it restarts from the beginning
            // on each bind.
            if (UserSession.getInstance().isTrueValue(allowVisit) && UserSession.getInstance().isAccountChanged(from.getUser_id())) {
                if (greetLav.isAnimating()) {
                    greetLav.cancelAnimation();
                }
                greetLav.playAnimation();
                greetLav.setClickable(true);
                greetLav.setVisibility(View.VISIBLE);
            } else {
                greetLav.setClickable(false);
                if (greetLav.isAnimating()) {
                    greetLav.cancelAnimation();
                }
                greetLav.setVisibility(View.INVISIBLE);
            }
        }
        bindLike(shortVideo);
        bindFollow(shortVideo);
        bindSeekBar(shortVideo);
        bindComment(context, shortVideo);
        bindShare(context, shortVideo);
        contentTv.setText(shortVideo.getTitle());
        // The max value is set after bindSeekBar and before resetProgress, so updateTimeText(0)
        // there shows this video's duration; a getDurationMs result of 30500 gives a max of 30.5
        // seconds.
        seekBar.setMaxValue(shortVideo.getDurationMs(shortVideo.getDuration()) * 1.f / 1000f);
        resetProgress();
        bindAgeSex(shortVideo.getFrom());
        bindInfoText(shortVideo.getFrom());
    }

    /**
     * The online dot shows only when is_follow is true and is_online is exactly 1; a null author
     * hides it.
     */
    private void updateOnlineState(ShortVideoInfo shortVideo) {
        FromBean from = shortVideo.getFrom();
        if (from == null) {
            onlineView.setVisibility(View.GONE);
            return;
        }
        String isFollow = shortVideo.getIs_follow();
        if (UserSession.getInstance().isTrueValue(isFollow)) {
            boolean isOnline = from.getIs_online() == 1;
            onlineView.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        } else {
            onlineView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins city, height, job, marriage and education with " · ", skipping any part that is empty
     * or zero. A city, height 170 and a job give "city · 170cm · job", and an empty result hides
     * the view.
     */
    private void bindInfoText(FromBean from) {
        if (from == null) {
            infoTv.setVisibility(View.GONE);
            return;
        }
        PlaceBean place = from.getPlace();
        String cityName = null;
        if (place != null) cityName = place.getCity();

        int height = from.getHeight();

        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(cityName)) {
            text.append(cityName);
        }
        if (height > 0) {
            if (text.length() > 0) text.append(" · ");
            text.append(height).append("cm");
        }

        if (from.job != null) {
            String job = from.job.getName();
            if (!TextUtils.isEmpty(job)) {
                if (text.length() > 0) text.append(" · ");
                text.append(job);
            }
        }

        // Marriage and education are numeric codes turned into labels through the app config
        // pickers; with no config, or with a code of 0 or below, they are left out.
        AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();

        if (appConfig != null) {
            PickerSnapshot marriage = appConfig.getMarriage();
            if (marriage != null) {
                // Codes are compared as strings, so marriage 2 matches a picker node whose value
                // is "2".
                String value = String.valueOf(from.marriage);
                if (from.marriage > 0) {
                    appendLabel(text, marriage.nodes, value);
                }
            }
            PickerSnapshot education = appConfig.getEducation();
            if (education != null) {
                String value = String.valueOf(from.education);
                if (from.education > 0){
                    appendLabel(text, education.nodes, value);
                }
            }
        }

        String s = text.toString();
        if (!TextUtils.isEmpty(s)) {
            infoTv.setVisibility(View.VISIBLE);
            infoTv.setText(text);
        } else {
            infoTv.setVisibility(View.GONE);
        }
    }

    /**
     * Appends only the first node whose value equals the code; if nothing matches, it appends
     * nothing, not even a separator.
     */
    private void appendLabel(StringBuilder builder, List<PickerNode> nodes, String value) {
        for (int i = 0; i < nodes.size(); i++) {
            if (value.equals(nodes.get(i).value)) {
                if (builder.length() > 0) {
                    builder.append(" · ");
                }
                builder.append(nodes.get(i).getCharSequence());
                break;
            }
        }
    }

    /**
     * A nonzero age shows the age text with a background chosen by sex, and the selected state is
     * true only for sex 2; age 0 shows a sex icon instead. Sex values other than 1 or 2 leave the
     * background, selected state or icon as they were.
     */
    private void bindAgeSex(FromBean from) {
        if (from == null) {
            ageSexTv.setVisibility(View.GONE);
            sexIv.setVisibility(View.GONE);
            return;
        }
        if (from.getAge() != 0) {
            ageSexTv.setVisibility(View.VISIBLE);
            sexIv.setVisibility(View.GONE);
            if (from.getSex() == 1) {
                ageSexTv.setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                ageSexTv.setSelected(false);

            } else if (from.getSex() == 2) {
                ageSexTv.setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                ageSexTv.setSelected(true);
            }
            ageSexTv.setText(String.valueOf(from.getAge()));
        } else {
            ageSexTv.setVisibility(View.GONE);
            sexIv.setVisibility(View.VISIBLE);
            if (from.getSex() == 1) {
                sexIv.setImageResource(R.drawable.sex_male_with_background);
            } else if (from.getSex() == 2) {
                sexIv.setImageResource(R.drawable.sex_female_with_background);
            }
        }
    }

    /**
     * Any non-null live room counts as live; it drives both the label and the avatar's play
     * animation.
     */
    public void bindLiveState(FromBean from) {
        if (from != null && from.getLive_room() != null) {
            liveStateTv.setVisibility(View.VISIBLE);
            liveStatusAvatar.setPlayAnim(true);
        } else {
            liveStateTv.setVisibility(View.GONE);
            liveStatusAvatar.setPlayAnim(false);
        }
    }

    /**
     * Sets the start state of the pause-icon animation, transparent at twice the size, which
     * onPlayStateChange animates to opaque at normal size.
     */
    private void hidePauseIcon() {
        pauseIv.setVisibility(View.INVISIBLE);
        pauseIv.setAlpha(0.f);
        pauseIv.setScaleX(2f);
        pauseIv.setScaleY(2f);
    }

    /**
     * Leaves only the running animation visible; its onFinished callback then reports the like.
     */
    public void playLikeAnim() {
        Logger.debug("playLikeAnim===>");
        hideSvga(likeEndSvga);
        hideSvga(likeSvga);
        showSvga(likeRunningSvga);
    }

    /**
     * A running animation is cancelled first so the follow animation always plays from the start.
     */
    private void playFollowAnim() {
        if (followLav.isAnimating()) {
            followLav.cancelAnimation();
        }
        followLav.playAnimation();
    }

    /**
     * Duration is whole seconds after integer division, so 14999 ms counts as 14 and disables
     * dragging. Short videos still show the bar in the main feed or in debug mode and are
     * otherwise INVISIBLE; videos of 15 s or more always show a draggable bar.
     */
    private void bindSeekBar(ShortVideoInfo shortVideo) {
        long duration = shortVideo.getDurationMs(shortVideo.getDuration()) / 1000;
        if (duration < 15) {
            seekBar.setEnableProgress(false);
            if (!FeatureFlags.isDebugMode) {
                if (isMainFeed) {
                    seekBar.setVisibility(View.VISIBLE);
                } else {
                    seekBar.setVisibility(View.INVISIBLE);
                }
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
        } else {
            seekBar.setEnableProgress(true);
            seekBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-enables handleLike and shows exactly one like animation: the end state when liked,
     * otherwise the idle like, with the running one hidden in both cases.
     */
    public void bindLike(ShortVideoInfo shortVideo) {
        likeReady = true;
        String isLike = shortVideo.getIs_like();
        /**
         * 0 否 1 是
         */
        if (UserSession.getInstance().isTrueValue(isLike)) {
            hideSvga(likeSvga);
            hideSvga(likeRunningSvga);
            showSvga(likeEndSvga);
        } else {
            hideSvga(likeEndSvga);
            hideSvga(likeRunningSvga);
            showSvga(likeSvga);
        }

        int likeCount = shortVideo.getLike_count();
        // A count of zero or below hides the number with INVISIBLE, so its layout space stays
        // reserved.
        if (likeCount > 0) {
            likeCountTv.setVisibility(View.VISIBLE);
            likeCountTv.setText(CountFormatter.getInstance().format(likeCount));
        } else {
            likeCountTv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts playback only if it is not already running, so showing an animation twice does not
     * restart it.
     */
    private void showSvga(SVGACustomImageView svgaImageView) {
        svgaImageView.setVisibility(View.VISIBLE);
        if (!svgaImageView.isAnimating()) {
            svgaImageView.play();
        }
    }

    /**
     * A running animation is cancelled before hiding, so a hidden view does not keep animating.
     */
    private void hideSvga(SVGACustomImageView svgaImageView) {
        if (svgaImageView.isAnimating()) {
            svgaImageView.cancelAnimator(false);
        }
        svgaImageView.setVisibility(View.GONE);
    }

    /**
     * An author in a live room gets no follow button and no online dot, and updateOnlineState is
     * skipped. Otherwise the button, rewound to frame 0, shows only when isAccountChanged is true
     * for the author and is_follow is false; with no author only updateOnlineState runs.
     */
    public void bindFollow(ShortVideoInfo shortVideo) {
        FromBean from = shortVideo.getFrom();
        if (from != null) {
            if (from.getLive_room() != null) {
                hideFollow();
                onlineView.setVisibility(View.GONE);
                return;
            }
            String isFollow = shortVideo.getIs_follow();
            boolean isFriend = UserSession.getInstance().isTrueValue(isFollow);
            if (!UserSession.getInstance().isAccountChanged(from.getUser_id())) {
                hideFollow();
            } else {
                if (isFriend) {
                    hideFollow();
                } else {
                    followLav.setFrame(0);
                    followLav.setVisibility(View.VISIBLE);
                }
            }
        }
        updateOnlineState(shortVideo);
    }

    /**
     * Cancels a running follow animation before hiding the button.
     */
    private void hideFollow() {
        if (followLav.isAnimating()) {
            followLav.cancelAnimation();
        }
        followLav.setVisibility(View.INVISIBLE);
    }

    /**
     * forwardTv shows the formatted share count, or the share label when the count is 0 or below.
     * meForwardTv shows the same, except that when isAccountChanged is false for the author it
     * shows only an icon with empty text.
     */
    public void bindShare(Context context, ShortVideoInfo shortVideo) {
        long share_count = shortVideo.getShare_count();
        FromBean from = shortVideo.getFrom();
        if (share_count > 0) {
            String f_share_count = CountFormatter.getInstance().format(share_count);
            forwardTv.setText(f_share_count);
            if (from != null && !UserSession.getInstance().isAccountChanged(from.getUser_id())) {
                meForwardTv.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.icon_personal_video_function), null, null, null);
                meForwardTv.setText("");
            } else {
                meForwardTv.setText(f_share_count);
            }
        } else {
            forwardTv.setText(context.getString(R.string.hp_share));
            if (from != null && !UserSession.getInstance().isAccountChanged(from.getUser_id())) {
                meForwardTv.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.icon_personal_video_function), null, null, null);
                meForwardTv.setText("");
            } else {
                meForwardTv.setText(context.getString(R.string.hp_share));
            }
        }
    }

    /**
     * Both comment buttons show the same formatted count, or the comment label when the count is 0
     * or below.
     */
    public void bindComment(Context context, ShortVideoInfo shortVideo) {
        long comment_count = shortVideo.getComment_count();
        if (comment_count > 0) {
            String f_comment_count = CountFormatter.getInstance().format(comment_count);
            commentTv.setText(f_comment_count);
            meCommentTv.setText(f_comment_count);
        } else {
            commentTv.setText(context.getString(R.string.dynamic_comment));
            meCommentTv.setText(context.getString(R.string.dynamic_comment));
        }
    }

    /**
     * Progress arrives in milliseconds and is converted to seconds, so 4200 becomes 4.2; updates
     * for another position, before bind, or during a drag are dropped.
     */
    @Override
    public void onProgress(long progress, int tempPosition) {
        if (position != -1 && position == tempPosition) {
            if (!seeking) {
                seekBar.setCurrentProgress(progress * 1.f / 1000);
            }
        }
    }

    /**
     * Playing always hides and rewinds the pause icon. Pausing shows it with a 100 ms grow-in only
     * when isFirst was set by a tap, so pauses from other causes show no icon.
     */
    @Override
    public void onPlayStateChange(boolean playWhenReady) {
        if (pauseIv != null) {
            Logger.debug("onPlayStateChange==" + playWhenReady + ": isFirst==" + isFirst);
            if (playWhenReady) {
                pauseIv.setVisibility(View.INVISIBLE);
                hidePauseIcon();
            } else {
                if (isFirst) {
                    isFirst = false;
                    pauseIv.setVisibility(View.VISIBLE);
                    pauseIv.animate()
                            .scaleY(1.f)
                            .scaleX(1.f)
                            .alpha(1.f)
                            .setDuration(100)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
            }
        }
    }

    /**
     * Puts the bar at 0, hides the pause icon and sets the labels to "00:00" and the current max
     * value.
     */
    public void resetProgress() {
        if (seekBar != null) {
            seekBar.setCurrentProgress(0);
        }
        if (pauseIv != null) {
            hidePauseIcon();
            pauseIv.setVisibility(View.INVISIBLE);
        }
        updateTimeText(0);
    }

    /**
     * Set in the constructor and replaceable through setListener; it may be null, and every
     * callback checks for that.
     */
    private ShortVideoAdapter.VideoActionListener listener;

    /**
     * The end of the follow animation reports onFollowAction for the current position, then
     * clears the flag. Cancel clears the flag without reporting.
     */
    private final AnimatorListenerAdapter followAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            followAnimating = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            followAnimating = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            int tempPosition = recyclerView.getChildAdapterPosition(itemView);
            if (tempPosition != RecyclerView.NO_POSITION) {
                if (listener != null) {
                    listener.onFollowAction(tempPosition);
                }
            }
            followAnimating = false;
        }
    };

    /**
     * A follow click reaches onFollowAction only while this listener is attached. Both this method
     * and removeFollowListener also clear isFirst, so an old tap-pause does not show the icon
     * later.
     */
    public void addFollowListener() {
        isFirst = false;
        followLav.addAnimatorListener(followAnimatorListener);
    }

    public void removeFollowListener() {
        isFirst = false;
        followLav.removeAnimatorListener(followAnimatorListener);
    }

    /**
     * Resumes only animations that are visible and stopped, so hidden like states and a hidden
     * greet button stay still.
     */
    public void onViewAttached() {
        liveStatusAvatar.startPlayAnim();
        playSvga(likeRunningSvga);
        playSvga(likeSvga);
        playSvga(likeEndSvga);
        if (greetLav != null) {
            if (greetLav.getVisibility() == View.VISIBLE) {
                if (!greetLav.isAnimating()) {
                    greetLav.playAnimation();
                }
            }
        }
    }

    /**
     * Pauses visible running animations instead of cancelling them, so their state carries over to
     * the next attach.
     */
    public void onViewDetached() {
        liveStatusAvatar.stopPlayAnim();
        pauseSvga(likeRunningSvga);
        pauseSvga(likeSvga);
        pauseSvga(likeEndSvga);
        if (greetLav != null) {
            if (greetLav.getVisibility() == View.VISIBLE) {
                if (greetLav.isAnimating()) {
                    greetLav.pauseAnimation();
                }
            }
        }
    }

    /**
     * Does nothing for null, and pauses only a view that is both visible and animating.
     */
    private void pauseSvga(SVGACustomImageView svga) {
        if (svga == null) {
            return;
        }
        if (svga.isAnimating() && svga.getVisibility() == View.VISIBLE) {
            svga.pauseAnimation();
        }
    }

    /**
     * Does nothing for null, and starts only a visible view that is not already animating, so it
     * never restarts a running animation.
     */
    private void playSvga(SVGACustomImageView svga) {
        if (svga == null) {
            return;
        }
        if (!svga.isAnimating() && svga.getVisibility() == View.VISIBLE) {
            svga.play();
        }
    }
}
