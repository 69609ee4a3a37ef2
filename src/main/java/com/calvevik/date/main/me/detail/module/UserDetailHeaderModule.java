/*
 * Fills the top of a profile page with the user's name, a voice-signature player with a seconds
 * countdown, and a horizontally paged carousel of the profile video, avatar and photos with an
 * "index/total" counter. The constructor subscribes to the activity-scoped UserDetailsViewModel
 * and passes each emission to bindUserInfo. That method binds at most once until resetBinding, and
 * does nothing before bindViews has created the adapter. Voice playback is split between
 * startPlay, the state the user asked for, and isPlayerPrepared, which AudioPlayer callbacks set;
 * a tap made before loading finishes is honoured in onReady. The lifecycle callbacks pause and
 * resume both video and voice, and release them on destroy.
 */
package com.calvevik.date.main.me.detail.module;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.main.http.user.model.Photo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.me.adapter.VideoPlayerAdapter;
import com.calvevik.date.main.me.preview.PicVideoPreviewActivity;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.vellarex.audio.player.PlayerCallback;
import com.vellarex.audio.player.controller.AudioPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserDetailHeaderModule extends BaseLifecycleImpl {


    private VideoRecyclerView videoList;
    private VideoPlayerAdapter playerAdapter;
    private final FragmentActivity activity;
    private boolean isLoaded;
    private ConstraintLayout voiceContainer;
    private ImageView voicePlayIcon;
    private TextView voiceDurationView, titleView, picNumView;
    /**
     * Length of the voice clip in milliseconds, taken from the audio info; it stays -1 until a
     * clip is bound. It is shown in whole seconds, so 15000 becomes 15.
     */
    private long voiceDuration = -1;
    /**
     * The play state the user last asked for with the voice button; it can be true while the
     * player is still loading.
     */
    private boolean startPlay;
    private boolean isPlayerPrepared;
    private AudioPlayer player;
    private final String ownerId;

    public UserDetailHeaderModule(FragmentActivity activity, LifecycleOwner owner, String userId) {
        this.activity = activity;
        this.ownerId = userId;
        UserDetailsViewModel userDetailsViewModel = ViewModelProviders.of(activity).get(UserDetailsViewModel.class);
        userDetailsViewModel.getUserInfo().observe(owner, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                bindUserInfo(userInfo);
            }
        });
    }

    public void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.title_tv);
        voiceContainer = rootView.findViewById(R.id.voice_container_cl);
        voicePlayIcon = rootView.findViewById(R.id.voice_play_iv);
        voiceDurationView = rootView.findViewById(R.id.voice_play_duration_tv);
        picNumView = rootView.findViewById(R.id.pic_num_tv);
        videoList = rootView.findViewById(R.id.frag_user_detail_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoList.setLayoutManager(layoutManager);

        playerAdapter = new VideoPlayerAdapter(activity, videoList);
        // Tapping a page opens the full-screen preview at that position.
        playerAdapter.setItemClickListener(position -> openPreview(position));

        // Snaps the horizontal list one page at a time; the page counter is refreshed only when
        // scrolling settles to idle.
        PagerSnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(videoList);
        videoList.setAdapter(playerAdapter);

        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updatePageIndex();
                }
            }
        });
        // Passes true to VideoRecyclerView.setAutoPlay, which forwards it to the delegate's
        // setMuted.
        videoList.setAutoPlay(true);

        voiceContainer.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                toggleVoice();
            }
        });


    }

    private void openPreview(int current) {
        // Marks the preview as the viewer's own when the page's user id matches the logged-in
        // account id.
        boolean isMy = TextUtils.equals(ownerId, AppFacade.getAccountId());
        PicVideoPreviewActivity.start3(activity, (ArrayList<Photo>) playerAdapter.getPhotos(), current, isMy);
    }

    private void updatePageIndex() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) Objects.requireNonNull(videoList.getLayoutManager());
        // This position is zero-based and -1 when no item is visible. The counter is one-based, so
        // position 2 of 5 shows "3/5".
        int currentIndex = layoutManager.findFirstVisibleItemPosition();
        if (currentIndex == -1) {
            return;
        }
        Logger.debug("showPageIndex==" + currentIndex);
        int totalCount = playerAdapter.getItemCount();
        if (totalCount > 0) {
            currentIndex = currentIndex + 1;
            showPageIndex(currentIndex, totalCount);
        }
    }

    /**
     * Jumps to the last page when isRightSlide is true, otherwise to the first, and sets the
     * counter directly; with 5 items, a right slide shows "5/5".
     */
    public void scrollToEdge(boolean isRightSlide) {
        videoList.scrollToPosition(isRightSlide ? playerAdapter.getItemCount() - 1 : 0);
        showPageIndex(isRightSlide ? playerAdapter.getItemCount() : 1, playerAdapter.getItemCount());
    }

    public void bindUserInfo(UserInfo userInfo) {
        // Returns before isLoaded is set, so an emission that arrives before bindViews does not
        // block a later one.
        if (playerAdapter == null || userInfo == null) {
            return;
        }
        if (isLoaded) {
            return;
        }


        isLoaded = true;
        titleView.setText(userInfo.getName());

        UserInfo.VoiceSign recording = userInfo.recording;
        // The voice row is shown and loaded only for an approved recording with a non-empty
        // content path and audio info. Loading alone does not start playback, which waits for
        // startPlay.
        if (recording != null && recording.isPass()) {
            String content = recording.content;
            if (!TextUtils.isEmpty(content)) {
                UserInfo.AudioExt audioInfo = recording.getAudioInfo();
                if (audioInfo != null) {
                    voiceContainer.setVisibility(View.VISIBLE);
                    voiceDuration = audioInfo.dur;
                    startVoice(content);
                }
            }
        }

        List<Photo> photos = new ArrayList<>();

        boolean hasVideo = false;
        // The video page needs status 1 and a non-empty audit_url. It is placed first, with type 2
        // and id 8888, and stores video_url as the cover and audit_url as the picture.
        if (userInfo.user_video != null && userInfo.user_video.status == 1 && !TextUtils.isEmpty(userInfo.user_video.audit_url)) {
            Photo p = new Photo();
            p.setStatus(userInfo.user_video.status);
            p.setId(8888);  //这里属于视频
            p.width = userInfo.user_video.width;
            p.height = userInfo.user_video.high;
            p.setCover(userInfo.user_video.video_url);
            p.setType(2);
            p.setPic(userInfo.user_video.audit_url);
            photos.add(p);
            hasVideo = true;
        }

        // The avatar Photo is built from a freshly obtained, empty Parcel, which is recycled right
        // after construction.
        Parcel avatarParcel = Parcel.obtain();
        Photo avatar = new Photo(avatarParcel);
        avatarParcel.recycle();
        avatar.setPic(userInfo.getAvatar());
        avatar.setType(1000);
        avatar.setSelect(true);
        photos.add(avatar);

        // Pages run in the order video (if any), avatar, then the user's photos; a video and 3
        // photos make 5 pages, and the counter starts at "1/5".
        List<Photo> imgs = userInfo.getPhotos();
        if (imgs != null && imgs.size() > 0) {
            photos.addAll(imgs);
        }

        if (photos.size() > 0) {
            showPageIndex(1, photos.size());
        }

        // The same list goes to the view's video delegate and to the adapter before the adapter is
        // refreshed.
        videoList.setPlayList(photos);
        playerAdapter.setPhotos(photos);
        playerAdapter.notifyDataSetChanged();

        if (hasVideo) {
            scheduleNudge();
        }
    }

    /**
     * 延时100毫秒后轻微滚动列表
     */
    private void scheduleNudge() {
        videoList.postDelayed(this::nudgeScroll, 100);
    }

    /**
     * 页面仍有效时，列表先右移1像素再移回
     */
    private void nudgeScroll() {
        // The nudge runs 100 ms after it was posted, when the activity may already be finishing or
        // destroyed; scrolling is skipped in that case.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        videoList.smoothScrollBy(1, 0);
        videoList.smoothScrollBy(-1, 0);
    }

    private void showPageIndex(int index, int total) {
        picNumView.setVisibility(View.VISIBLE);
        StringBuilder builder = new StringBuilder();
        // Index 2 of 6 shows "2/6".
        builder.append(index).append("/").append(total);
        picNumView.setText(builder);
    }

    private void toggleVoice() {
        // Flips the requested state and the icon together. If the player is not prepared yet, only
        // the flag changes, and onReady starts playback later.
        startPlay = !startPlay;
        voicePlayIcon.setSelected(startPlay);

        setVoicePlaying(startPlay);
    }

    private void setVoicePlaying(boolean isPlaying) {
        if (isPlayerPrepared) {
            if (isPlaying) {
                player.play();
            } else {
                player.pause();
            }
        }
    }

    private void startVoice(String speechPath) {
        // The player and its callback are made once and reused; later calls only reset the shown
        // duration and load the new path.
        if (player == null) {
            player = new AudioPlayer(activity);
            player.setCallback(new PlayerCallback() {
                @Override
                public void onReady() {
                    isPlayerPrepared = true;
                    // If the user tapped play while the clip was loading, playback starts as soon
                    // as the player is ready.
                    if (startPlay) {
                        setVoicePlaying(true);
                    }
                }

                @Override
                public void onPlaying() {
                    isPlayerPrepared = true;
                }

                @Override
                public void onEnded() {
                    // At the end of the clip, a play flag that is still set is toggled off so that
                    // the state and icon reset, and the full length is shown again.
                    if (startPlay) {
                        toggleVoice();
                    }
                    showVoiceDuration(voiceDuration / 1000);
                }

                @Override
                public void onProgress(long position, String formatPosition, long videoTotalDuration, String videoFormat) {
                    // AudioPlayer passes the duration first and the position third, so here
                    // "position" holds the total and "videoTotalDuration" the played time.
                    // Skips progress reports where both are zero.
                    if (!(position == 0 && videoTotalDuration == 0)) {
                        // Adds 100 ms to the total, then uses integer division. At 4900 of
                        // 15000 ms this shows (15100 - 4900) / 1000 = 10 seconds left.
                        position += 100;
                        showVoiceDuration((position - videoTotalDuration) / 1000);
                    }
                }
            });
        }
        showVoiceDuration(voiceDuration / 1000);
        player.load(Uri.parse(speechPath), false);

    }

    private void showVoiceDuration(long du) {
        voiceDurationView.setText(activity.getString(R.string.user_info_voice_time, du));
    }

    public void resetBinding() {
        // Allows the next emission to bind again; it does not rebind by itself.
        isLoaded = false;
    }

    @Override
    public void onResume() {
        // Re-enables playback on the video delegate before asking it to resume.
        if (videoList != null) {
            videoList.setPlaybackEnabled(true);
        }

        if (videoList != null) {
            videoList.onReady();
        }
    }

    @Override
    public void onPause() {
        if (videoList != null) {
            videoList.setPlaybackEnabled(false);
        }
        // Pauses the voice through toggleVoice, so startPlay and the icon flip back as well.
        if (player != null && player.isPlaying()) {
            toggleVoice();
        }

        if (videoList != null) {
            videoList.onStop();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (videoList != null) {
            videoList.release();
        }
        // The audio player is stopped, released and cleared, so a later startVoice would build a
        // new one.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

    }
}
