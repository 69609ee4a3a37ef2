/*
 * Binds the user cards of the home recommend list and plays each card's voice clip through one
 * shared AudioPlayer. playingPosition (or -1 when idle) records which card owns playback. Player
 * callbacks, lifecycle events, a speed-match LiveData and data-set changes all move it back to -1.
 * Card views change only through adapter notifications carrying the string payloads "play_voice"
 * and "pause_voice", which the payload convert turns into selected state and indicator animation.
 * The full convert renders the card and restores the voice look through updatePlayState. Taps go
 * through onChildClick: open the profile, greet or chat, or start, toggle or switch a clip.
 */
package com.calvevik.date.main.adapter.provider;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.HomeRecommendListBean;
import com.calvevik.date.main.bean.ProviderMultiEntity;
import com.calvevik.date.main.bean.RecommendItem;
import com.calvevik.date.main.bean.SimpleUserInfo;
import com.calvevik.date.main.home.recommend.RecommendLikeHelper;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.model.SpeedMatchMsg;
import com.calvevik.date.view.roundedimageview.RoundedImageView;
import com.wang.avi.AVLoadingIndicatorView;
import com.vellarex.audio.player.PlayerCallback;
import com.vellarex.audio.player.controller.AudioPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * view绑定+语音播放+关注逻辑
 */
public class RecommendItemProvider extends BaseItemProvider<ProviderMultiEntity> implements LifecycleObserver {

    /**
     * Used to turn adapter positions into live view holders, so progress ticks can update the
     * countdown on the playing card directly.
     */
    private final RecyclerView recyclerView;
    /**
     * Adapter position of the card whose clip was last started or toggled; -1 means no card owns
     * playback.
     */
    private int playingPosition = -1;
    /**
     * Seconds left in the current clip as computed by onProgress; -1 until the first progress tick
     * and after a reset.
     */
    private long playRemainingSeconds = -1;
    private boolean adapterObserverRegistered;
    private boolean liveObserverRegistered;
    private AudioPlayer audioPlayer;
    private final LifecycleOwner lifecycleOwner;
    /**
     * Tracks whether the lifecycle owner is resumed. It starts true, is cleared on ON_PAUSE, and
     * makes playback that begins while paused stop at once.
     */
    private boolean resumed = true;
    /**
     * Set when the player reports playing or when the playing card reattaches; cleared when a new
     * clip is chosen or the card detaches, so onProgress only writes to a card that is showing
     * this clip.
     */
    private boolean playStarted;

    public RecommendItemProvider(RecyclerView recyclerView, LifecycleOwner lifecycleOwner) {
        this.recyclerView = recyclerView;
        this.lifecycleOwner = lifecycleOwner;
        // The player is built from the application context rather than a view, and the child ids
        // registered below are the ones routed to onChildClick.
        initAudioPlayer();
        addChildClickViewIds(R.id.item_home_recommend_cl);
        addChildClickViewIds(R.id.item_recommend_like_msg_cl);
        addChildClickViewIds(R.id.voice_cl);
    }

    private void registerAdapterObserver() {
        // Guarded so the observer is attached at most once; it is attempted from the first view
        // attach.
        if (adapterObserverRegistered) return;
        adapterObserverRegistered = true;
        BaseProviderMultiAdapter<ProviderMultiEntity> adapter = getAdapter();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    Logger.log("onChanged===========>");
                    pauseAudio();
                    // After a full reload, the stored position may point at a different card, so
                    // playback is paused and the old position is cleared.
                    if (playingPosition != -1) {
                        resetPlayingState();
                    }
                }
            });
        }
    }

    private void initAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(MainApplication.getInstance());
            audioPlayer.setCallback(new PlayerCallback() {
                @Override
                public void onReady() {
                    Logger.log("onPlayReady===>" + resumed);

                }

                @Override
                public void onPlaying() {
                    playStarted = true;
                    Logger.log("onPlayStart===>");
                    // If the clip only started after the screen paused, it is paused right away
                    // and its card is returned to the idle look.
                    if (!resumed) {
                        pauseAudio();
                        pauseVoiceAt(playingPosition);
                    }
                }

                @Override
                public void onProgress(long total, String totalText, long current, String currentText) {
                    // Ticks with no length or with no owning card are ignored, so no stale
                    // countdown is stored.
                    if ((total == 0 && current == 0) || playingPosition == -1) {
                        return;
                    }
                    // Rounds down to whole seconds with a 100 ms allowance; for example, total
                    // 3000 and current 2050 give 1050 / 1000 = 1, where 950 / 1000 would give 0.
                    playRemainingSeconds = (total + 100L - current) / 1000;
                    // The remaining time is still kept before playback starts, so updatePlayState
                    // can show it when the card is rebound.
                    if (!playStarted) {
                        return;
                    }
                    // The holder is null when the card is off screen, and then only the stored
                    // value is updated.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(playingPosition);
                    if (viewHolder instanceof BaseViewHolder) {
                        updateDurationText((BaseViewHolder) viewHolder, playRemainingSeconds);
                    }
                }


                @Override
                public void onEnded() {
                    Logger.log("onPlayComplete===>");
                    resetPlayingState();
                }
            });
        }
    }

    /**
     * 重置播放状态
     */
    private void resetPlayingState() {
        // The owning card is sent "pause_voice" before the position is cleared, so its duration
        // text goes back to the full clip length.
        playRemainingSeconds = -1;
        if (playingPosition != -1) {
            notifyVoicePaused(playingPosition);
            playingPosition = -1;
        }
    }

    private void updateDurationText(BaseViewHolder helper, long seconds) {
        TextView durationText = helper.getView(R.id.voice_duration_tv);
        durationText.setText(getContext().getString(R.string.countdown_time, seconds));
    }

    /**
     * Called for every lifecycle event of the owner it observes, which also supplies the source.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    public void onEvent(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // The observer is removed and the player released, so no callbacks reach the card
            // after the screen is destroyed.
            source.getLifecycle().removeObserver(this);
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            // Clears resumed first, so a clip that starts after the pause is stopped by onPlaying.
            resumed = false;
            if (playingPosition != -1) {
                pauseVoiceAt(playingPosition);
            }
            pauseAudio();
        } else if (event == Lifecycle.Event.ON_RESUME) {
            resumed = true;
            // The speed-match observer is attached on the first resume only and is bound to that
            // owner's lifecycle.
            observeSpeedMatch(source);
        }
    }

    private void observeSpeedMatch(@NonNull LifecycleOwner owner) {
        if (liveObserverRegistered) {
            return;
        }
        liveObserverRegistered = true;
        LiveFloatingManager.getInstance().getSpeedMatchLiveData().observe(owner, new Observer<SpeedMatchMsg>() {
            @Override
            public void onChanged(SpeedMatchMsg speedMatchMsg) {
                // A speed-match message stops a clip that is actually playing and frees its card;
                // null messages are ignored.
                if (speedMatchMsg == null) {
                    return;
                }
                if (isAudioPlaying() && playingPosition != -1) {
                    pauseAudio();
                    notifyVoicePaused(playingPosition);
                    playingPosition = -1;
                }
            }
        });
    }

    /**
     * Resets the card's look only; the audio is paused separately by the caller.
     */
    private void pauseVoiceAt(int position) {
        if (position == -1) return;
        notifyVoicePaused(position);
    }

    private void notifyVoicePaused(int position) {
        if (position == -1) return;
        BaseProviderMultiAdapter<ProviderMultiEntity> adapter = getAdapter();
        if (adapter != null) {
            // The "pause_voice" payload makes RecyclerView call the payload convert instead of
            // rebinding the whole card.
            adapter.notifyItemChanged(position, "pause_voice");
        }
    }

    private void notifyVoicePlaying(int position) {
        if (position == -1) return;
        BaseProviderMultiAdapter<ProviderMultiEntity> adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyItemChanged(position, "play_voice");
        }
    }

    private void pauseAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            Logger.log("pauseAudio=====>");
            audioPlayer.pause();
        }
    }

    private boolean isAudioPlaying() {
        return audioPlayer == null ? false : audioPlayer.isPlaying();
    }

    private void resumeAudio() {
        if (audioPlayer != null && !audioPlayer.isPlaying()) {
            Logger.log("resumeAudio=====>");
            // Used for the same-card toggle in onChildClick when the player is not currently
            // playing.
            audioPlayer.replay();
        }
    }

    @Override
    public int getItemViewType() {
        // Must equal the type checked in onChildClick; the multi adapter uses it to send card rows
        // to this provider.
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_home_recommend_layout;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, ProviderMultiEntity multiItemEntity, @NonNull List<?> payloads) {
        // Only the first payload is read and is expected to be a String; an empty payload list
        // does nothing here.
        if (payloads.size() > 0) {
            String payload = (String) payloads.get(0);
            switch (payload) {
                case "like_state":
                    bindLikeButton(helper, ((RecommendItem) multiItemEntity).mRecordsBean);
                    break;
                case "play_voice":
                    AVLoadingIndicatorView indicator = helper.getView(R.id.item_av_indicator_view);
                    ConstraintLayout voiceLl = helper.getView(R.id.voice_cl);
                    voiceLl.setSelected(true);
                    indicator.resume();
                    break;
                case "pause_voice":
                    indicator = helper.getView(R.id.item_av_indicator_view);
                    voiceLl = helper.getView(R.id.voice_cl);
                    RecommendItem searchBean = (RecommendItem) multiItemEntity;
                    // voiceSize is divided by 1000 like a millisecond count, so 12500 shows 12,
                    // putting the paused card back to its full length.
                    updateDurationText(helper, searchBean.mRecordsBean.voiceSize / 1000);
                    voiceLl.setSelected(false);
                    indicator.pause();
                    break;
                // Keeps the card selected but freezes the animation, unlike "pause_voice", which
                // also deselects and resets the text.
                case "pause_save_state":
                    indicator = helper.getView(R.id.item_av_indicator_view);
                    voiceLl = helper.getView(R.id.voice_cl);
                    voiceLl.setSelected(true);
                    indicator.pause();
                    break;
                default:
                    super.convert(helper, multiItemEntity, payloads);
                    break;
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder helper) {//附加到窗体时
        super.onViewAttachedToWindow(helper);
        registerAdapterObserver();
        // The position is read from the RecyclerView, so it matches the one stored in
        // playingPosition; a holder not yet placed gives NO_POSITION and is skipped.
        int position = recyclerView.getChildAdapterPosition(helper.itemView);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // When the playing card scrolls back into view while audio runs, progress writes are
        // turned back on and the playing look is restored.
        if (position == playingPosition && isAudioPlaying()) {
            playStarted = true;
            updatePlayState(helper, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder helper) {//从窗体删除时
        super.onViewDetachedFromWindow(helper);
        int position = recyclerView.getChildAdapterPosition(helper.itemView);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The holder may be recycled for another card, so progress writes stop and passing
        // NO_POSITION forces the idle look.
        if (position == playingPosition) {
            playStarted = false;
            updatePlayState(helper, RecyclerView.NO_POSITION);
        }

    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, @NonNull ProviderMultiEntity multiItemEntity) {
        RecommendItem searchBean = (RecommendItem) multiItemEntity;
        // Can be NO_POSITION (-1) during a bind; updatePlayState then shows the idle look.
        int position = recyclerView.getChildAdapterPosition(helper.itemView);
        HomeRecommendListBean.RecordsBean mRecordsBean = searchBean.mRecordsBean;
        ConstraintLayout voiceLl = helper.getView(R.id.voice_cl);
        AVLoadingIndicatorView indicator = helper.getView(R.id.item_av_indicator_view);
        TextView durationText = helper.getView(R.id.voice_duration_tv);
        FrameLayout meetFriendsFl = helper.getView(R.id.item_recommend_meet_friends_fl);
        ImageView vipIv = helper.getView(R.id.item_recommend_vip_iv);
        boolean voiceEmpty = TextUtils.isEmpty(mRecordsBean.voiceContent);
        // Cards with a clip show the voice control with the full duration and then take on the
        // playing or idle look; cards without one show the slogan area instead.
        if (!voiceEmpty) {
            durationText.setText(getContext().getString(R.string.countdown_time, mRecordsBean.voiceSize / 1000));
            voiceLl.setVisibility(View.VISIBLE);
            meetFriendsFl.setVisibility(View.GONE);
            updatePlayState(helper, position);
        } else {
            indicator.pause();
            voiceLl.setVisibility(View.GONE);
            meetFriendsFl.setVisibility(View.VISIBLE);
        }
//online state
        View onlineView = helper.getView(R.id.hr_user_online_state);
        // INVISIBLE rather than GONE keeps the space the online dot would take.
        if (mRecordsBean.onLineStatus == 1) {
            onlineView.setVisibility(View.VISIBLE);
        } else {
            onlineView.setVisibility(View.INVISIBLE);
        }
//user avatar
        RoundedImageView avatarView = helper.getView(R.id.item_recommend_avatar_riv);
        Glide.with(context).load(mRecordsBean.getAvatar())
                .placeholder(R.drawable.icon_user_default_avatar).into(avatarView);
//user nickname
        TextView nicknameTv = helper.getView(R.id.item_recommend_nickname_tv);
        nicknameTv.setText(mRecordsBean.getName());
//real auth icon
        ImageView realAuthIv = helper.getView(R.id.item_recommend_real_auth_iv);
        if (mRecordsBean.getIsIdentified() == 1) {
            realAuthIv.setVisibility(View.VISIBLE);
        } else {
            realAuthIv.setVisibility(View.GONE);
        }
//real person
        TextView realPersonTv = helper.getView(R.id.item_recommend_real_person_tv);
        if (mRecordsBean.getHasRealAuth() == 1) {
            realPersonTv.setVisibility(View.VISIBLE);
        } else {
            realPersonTv.setVisibility(View.GONE);
        }
//user info
        TextView userInfoTv = helper.getView(R.id.item_recommend_user_info_tv);
        List<String> infoList = new ArrayList<>(4);
        UserInfo user = com.calvevik.date.business.account.UserSession.getInstance().getUser();
        vipIv.setVisibility(View.GONE);
        nicknameTv.setSelected(false);
        // Place and the VIP marker are shown only when the signed-in viewer is female; with no
        // signed-in user both stay hidden.
        if (user != null) {
            //当前用户是女性时显示城市信息，mRecordsBean是vip时再显示vip
            if (user.isFemale()) {
                if (!TextUtils.isEmpty(mRecordsBean.getPlace())) {
                    infoList.add(mRecordsBean.getPlace());
                }
                if (mRecordsBean.isVip()) {
                    nicknameTv.setSelected(true);
                    vipIv.setVisibility(View.VISIBLE);
                }
            }
        }
        // Order is place, age with its suffix, height in cm, then job, each added only if present.
        // For example, a male viewer of a card with age 0, height 175 and no job sees just
        // "175cm".
        if (mRecordsBean.getAge() > 0) {
            infoList.add(mRecordsBean.getAge() + context.getString(R.string.sui));
        }
        if (mRecordsBean.getHeight() > 0) {
            infoList.add(mRecordsBean.getHeight() + "cm");
        }
        if (!TextUtils.isEmpty(mRecordsBean.getJobName())) {
            infoList.add(String.valueOf(mRecordsBean.getJobName()));
        }
        // With nothing to show, a fixed unknown text is used instead of an empty line.
        if (infoList.size() == 0) {
            userInfoTv.setText(context.getString(R.string.unknow));
        } else {
            userInfoTv.setText(TextUtils.join("\u4e28", infoList));
        }


//Meet friend
        if (voiceEmpty) {
            TextView meetFriendsTv = helper.getView(R.id.item_recommend_meet_friends_tv);
            if (TextUtils.isEmpty(mRecordsBean.getSlogan())) {
                meetFriendsTv.setVisibility(View.GONE);
            } else {
                meetFriendsTv.setVisibility(View.VISIBLE);
                meetFriendsTv.setText(mRecordsBean.getSlogan());
            }
        }
//like state
        bindLikeButton(helper, mRecordsBean);
    }

    /**
     * 更新播放状态
     */
    private void updatePlayState(@NonNull BaseViewHolder helper, int position) {
        ConstraintLayout voiceLl = helper.getView(R.id.voice_cl);
        AVLoadingIndicatorView indicator = helper.getView(R.id.item_av_indicator_view);
        // Any card other than the owning one, or an unknown position, gets the idle look.
        if (playingPosition == -1 || position == -1 || playingPosition != position) {
            voiceLl.setSelected(false);
            indicator.pause();
            return;
        }
        if (isAudioPlaying()) {
            // Stays at -1 until the first progress tick, so the bound duration text is left as it
            // is until then.
            if (playRemainingSeconds >= 0) {
                TextView durationText = helper.getView(R.id.voice_duration_tv);
                durationText.setText(getContext().getString(R.string.countdown_time, playRemainingSeconds));
            }
            voiceLl.setSelected(true);
            indicator.resume();
        } else {
            voiceLl.setSelected(false);
            indicator.pause();
        }
    }


    private void bindLikeButton(@NonNull BaseViewHolder helper, HomeRecommendListBean.RecordsBean recordsBean) {
        TextView likeTv = helper.getView(R.id.item_recommend_meet_like_msg_tv);
        ImageView likeIv = helper.getView(R.id.item_recommend_like_msg_iv);
        ConstraintLayout msgCl = helper.getView(R.id.item_recommend_like_msg_cl);
        // greetState 1 means the user was already greeted, so the button turns selected and offers
        // a private message instead of a greeting.
        if (recordsBean.greetState == 1) {
            msgCl.setSelected(true);
            likeIv.setSelected(true);
            likeTv.setText(context.getString(R.string.private_letters));
        } else {
            msgCl.setSelected(false);
            likeTv.setText(context.getString(R.string.greet_text));
            likeIv.setSelected(false);
        }
    }


    @Override
    public void onChildClick(@NonNull BaseViewHolder helper, View view, ProviderMultiEntity data, int position) {
        // Type 3 is this provider's view type, so only card rows are handled.
        if (data.getType() == 3) {
            int viewId = view.getId();
            HomeRecommendListBean.RecordsBean mRecordsBean = ((RecommendItem) data).mRecordsBean;
            if (viewId == R.id.item_home_recommend_cl) {
                UserDetailActivity.startFromSensors(context, mRecordsBean.getUserId(), 1);
            } else if (viewId == R.id.item_recommend_like_msg_cl) {
                UserInfo user = com.calvevik.date.business.account.UserSession.getInstance().getUser();
                // Without a signed-in user the greet and chat button does nothing.
                if (user == null) return;
                if (mRecordsBean.greetState == 1) {
                    P2PMessageActivity.start(context, mRecordsBean.getUserId(), mRecordsBean.getSex());
                } else {
                    SimpleUserInfo simpleUserInfo = new SimpleUserInfo(mRecordsBean.getUserId(), mRecordsBean.getName(), mRecordsBean.getSex());
                    // likeUser may return null; otherwise it emits the position to refresh, which
                    // is rebound in full with no payload so the like button is redrawn.
                    LiveData<Integer> liveData = RecommendLikeHelper.likeUser(mRecordsBean.getUserId(),
                            simpleUserInfo, user.isFemale(), RecommendLikeHelper.getPageName(1), position);
                    if (liveData != null) {
                        // Bound to the provider's lifecycle owner, so the observer is dropped when
                        // that owner is destroyed.
                        liveData.observe(lifecycleOwner, new Observer<Integer>() {
                            @Override
                            public void onChanged(Integer change) {
                                if (change != null) {
                                    BaseProviderMultiAdapter<ProviderMultiEntity> adapter = getAdapter();
                                    if (adapter != null) {
                                        adapter.notifyItemChanged(change);
                                    }
                                }
                            }
                        });
                    }
                }
            } else if (viewId == R.id.voice_cl) {
                BaseProviderMultiAdapter<ProviderMultiEntity> adapter = getAdapter();
                Logger.log("play ===" + audioPlayer.isPlaying() + ": mPlayerIndex=" + playingPosition + ": position=" + position);
                // A tap on another card moves playback to it: the old card is reset, the new one
                // marked playing, and its clip loaded from voiceContent. This happens only while
                // the adapter exists.
                if (position != playingPosition) {
                    if (adapter != null) {
                        // Cleared so progress from the new clip is not drawn until the player
                        // reports it is playing.
                        playStarted = false;
                        if (playingPosition != -1) {
                            notifyVoicePaused(playingPosition);
                        }
                        playingPosition = position;
                        notifyVoicePlaying(playingPosition);
                        audioPlayer.load(Uri.parse(mRecordsBean.voiceContent), true);
                    }
                } else {
                    // A tap on the owning card toggles pause and resume, and the card is told the
                    // resulting state.
                    boolean isPlaying = true;
                    playingPosition = position;
                    if (audioPlayer.isPlaying()) {
                        pauseAudio();
                        isPlaying = false;
                    } else {
                        resumeAudio();
                    }
                    if (adapter != null && playingPosition != -1) {
                        if (isPlaying) {
                            notifyVoicePlaying(playingPosition);
                        } else {
                            pauseVoiceAt(playingPosition);
                        }
                    }
                }
            }
        }
    }
}
