/*
 * Composes and submits a post. The user writes up to 500 characters and may add pictures or one
 * video, one recorded audio clip, a vote, a topic, a place and a visibility setting; submitPublish
 * packs these into one PublishDynamicData for DynamicPublishPresenter. The presenter answers
 * through the PublishView callbacks (showLocation, onConnected, showPostResult, onDisconnected).
 * Views are bound in onContentReady, adapters and defaults are set in initData, and listeners are
 * attached in onDataLoaded, and each step uses what the one before it created. Other screens send
 * back vote, audio and recording-mask changes as EventBus TaggedValue events, and the chosen
 * viewer ids as a MsgEvent. updateSubmitEnabled recomputes the submit button after each change of
 * content.
 */
package com.calvevik.date.main.dynamic.publish;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.calvevik.base.click.FileProviderUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.adapter.PublishAdapter;
import com.calvevik.date.main.dynamic.adapter.AccessTypeAdapter;
import com.calvevik.date.main.dynamic.adapter.PublishBottomFunctionAdapter;
import com.calvevik.date.main.dynamic.adapter.SelectedVideoAdapter;
import com.calvevik.date.main.dynamic.bean.AccessType;
import com.calvevik.date.main.dynamic.bean.AudioInfo;
import com.calvevik.date.main.dynamic.bean.DynamicVideoInfo;
import com.calvevik.date.main.dynamic.bean.PublishDynamicData;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.bean.VoteInfo;
import com.calvevik.date.main.dynamic.dialog.ChooseLocationDialog;
import com.calvevik.date.main.dynamic.dialog.ChooseTopicDialog;
import com.calvevik.date.main.dynamic.dialog.ChooseVideoPictureDialog;
import com.calvevik.date.main.dynamic.b.ActionListener;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.main.dynamic.presenter.DynamicPublishPresenter;
import com.calvevik.date.main.dynamic.presenter.PublishView;
import com.calvevik.date.main.dynamic.state.PostState;
import com.calvevik.date.main.dynamic.state.TaggedValue;
import com.calvevik.date.main.dynamic.view.AccessTypePopup;
import com.calvevik.date.main.dynamic.view.KeyboardHeightObserver;
import com.calvevik.date.main.http.dynamic.model.Post;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.preview.PicPreviewActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.model.PublishBean;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.view.NoAnimationViewPager;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.ReviewRuleDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vellarex.audio.player.PlayerCallback;
import com.vellarex.audio.player.controller.AudioPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PublishView so the presenter can report the location fix, connection state and post
 * result. It also implements the two dialog listeners so that a chosen place and a chosen topic
 * come back through onLocationChosen and onTopicChosen.
 */
public class PublishFragment extends BaseDataFragment implements PublishView, ChooseLocationDialog.OnLocationChosenListener, ChooseTopicDialog.OnTopicChosenListener {

    /**
     * 话题信息
     */
    private static final String KEY_TOPIC_INFO = "key_topic_info";

    // 声明控件
    private RecyclerView pictureRecycler;
    private TextView submitTv;
    private EditText contentEdt;
    private TextView editLimitTv;
    private RelativeLayout voiceRl;
    private RelativeLayout playVoiceRl;
    private SVGAImageView voiceAnimIv;
    private TextView voiceTimeTv;
    private ImageView deleteVoiceIv;
    private RelativeLayout locRl;
    private TextView locValueTv;
    private TextView locTv;
    private ImageView locActionIv;
    private TextView accessTypeNameTv;
    private RelativeLayout accessTypeRl;
    private RelativeLayout chooseTopicRl;
    private RelativeLayout topicRl;
    private TextView topicTv;
    private RelativeLayout clearTopicRl;
    /**
     * Wraps the root view. adjustBottomBarForInput makes room for the bottom function pager and
     * resetBottomMargin removes it. Its listener's onLoadMore callback is used only to dismiss the
     * visibility popup.
     */
    private KeyboardHeightObserver voiceRecordView;
    /**
     * Shown and hidden by TaggedValue events 5 and 6, and hidden when an audio clip arrives. Its
     * click listener only reports the click to analytics, but having a listener makes it
     * clickable, so it takes the taps meant for the views beneath it.
     */
    private View recordMaskView;
    /**
     * Page 0 is opened for voice recording and page 1 for creating a vote.
     */
    private NoAnimationViewPager bottomFunctionPager;
    /**
     * Shows the number of options in the current vote; clearVote hides it again.
     */
    private TextView voteOptionCountTv;

    /**
     * Picture grid adapter. It holds the chosen picture paths that are sent as images and shown in
     * the preview.
     */
    private PublishAdapter publishAdapter;
    /**
     * Shared by both adapters: 3 columns while pictures are shown, 1 column while a video replaces
     * them.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds the chosen videos. It is swapped into pictureRecycler in place of publishAdapter when
     * a valid video is added.
     */
    private SelectedVideoAdapter selectedVideoAdapter;
    private PublishBottomFunctionAdapter bottomFunctionAdapter;

    /**
     * 语音动态
     */
    private AudioInfo audioInfo;
    /**
     * Empty until the first play. Once set, it marks that the player already has the clip loaded,
     * so later plays resume with play(). deleteAudio clears it so that the next clip is loaded
     * fresh.
     */
    private String audioFilePath;
    /**
     * Created lazily on the first play and released in onDestroy.
     */
    private AudioPlayer audioPlayer;
    /**
     * The play state the user toggled, not the player's own state. The player's onEnded callback
     * sets it back to false.
     */
    private boolean audioPlaying = false;
    /**
     * Set to false at each start request and set to true in onPlaying, so onProgress ignores
     * progress reported before playback has begun.
     */
    private boolean audioStarted = false;

    /**
     * 定位相关
     */
    private boolean locationPermissionGranted;
    /**
     * True while a place name is shown. Only then does tapping locActionIv clear the place.
     */
    private boolean hasLocation;
    private String locationName;
    /**
     * Set from the location dialog. getLocationCoords uses it only when the shown name is not the
     * city of the last fix.
     */
    private String locationLongitude;
    private String locationLatitude;
    /**
     * Last fix from the presenter. It is passed to the location dialog and may still be null when
     * that dialog opens.
     */
    private AMapLocation amapLocation;
    /**
     * Created on first use by ensureLocationHelper, because it needs the host activity.
     */
    private RxPermissions rxPermissions;
    private DynamicPublishPresenter publishPresenter;

    /**
     * 访问权限
     */
    private AccessType accessType;
    private AccessTypePopup accessTypeView;
    /**
     * Receives the popup's choices. An ordinary type replaces accessType and its label at once.
     * The specific-viewers option opens a friend picker and changes nothing here; the picked ids
     * arrive later through onMsgEvent.
     */
    private AccessTypeAdapter.AccessTypeListener accessTypeListener = new AccessTypeAdapter.AccessTypeListener() {
        @Override
        public void onTypeSelected(AccessType accessType) {
            PublishFragment.this.accessType = accessType;
            accessTypeNameTv.setText(PublishFragment.this.accessType.getTypeName());
        }

        @Override
        public void onSpecificSelected() {
            // Passes the current ids joined with commas, or an empty string when the current type
            // has no specific ids.
            CommActivity.startFriendMain(requireContext(), getString(R.string.dynamic_specific), "", getSpecificIdsString(), 3);
        }
    };

    /**
     * 话题
     */
    private TopicInfo topicInfo;

    /**
     * 视频
     */
    private DynamicVideoInfo videoInfo;

    /**
     * 投票
     */
    private VoteInfo voteInfo;


    /**
     * Stores the topic, which may be null, as a Serializable argument. parseArguments reads it
     * back, and initData shows it only when it is not null.
     */
    public static PublishFragment newInstance(TopicInfo topicInfo) {
        PublishFragment fragment = new PublishFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TOPIC_INFO, topicInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        topicInfo = (TopicInfo) bundle.getSerializable(KEY_TOPIC_INFO);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy. Vote, audio and viewer events
        // posted while other activities are in front therefore still reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_publish);
    }

    @Override
    protected void onContentReady() {
        initTopBarViews();
        // 禁用顶部按钮
        setTopBarRightTextEnabled(false);
        // 沉浸式状态栏适配标题栏
        ImmersionBar.setTitleBar(this, findView(R.id.frag_publish_toolbar_fl));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        setTopBarTitle(getString(R.string.dynamic_publish));

        pictureRecycler = findView(R.id.frag_publish_pic_rv);
        submitTv = findView(R.id.frag_publish_submit_tv);
        contentEdt = findView(R.id.frag_publish_edt);
        editLimitTv = findView(R.id.frag_publish_edt_limit_tv);

        // 语音动态
        voiceRl = findView(R.id.rl_voice);
        playVoiceRl = findView(R.id.rl_play_voice);
        voiceAnimIv = findView(R.id.iv_voice_anim);
        voiceTimeTv = findView(R.id.tv_voice_time);
        deleteVoiceIv = findView(R.id.iv_delete_voice);
        // 定位
        locRl = findView(R.id.frag_publish_loc_rl);
        locTv = findView(R.id.frag_publish_loc_tv);
        locActionIv = findView(R.id.frag_publish_loc_action_iv);
        locValueTv = findView(R.id.frag_publish_loc_val_tv);

        // 权限选择
        accessTypeNameTv = findView(R.id.tv_access_type_name);
        accessTypeRl = findView(R.id.rl_access_type);

        // 话题
        chooseTopicRl = findView(R.id.rl_choose_topic);
        topicRl = findView(R.id.rl_topic);
        topicTv = findView(R.id.tv_topic);
        clearTopicRl = findView(R.id.rl_clear_topic);
        // Built over rootView, so the content view must already be inflated at this point.
        voiceRecordView = new KeyboardHeightObserver(rootView);
        recordMaskView = findView(R.id.view_record_voice_mask);

        bottomFunctionPager = findView(R.id.vp_bottom_function);
        voteOptionCountTv = findView(R.id.tv_vote_option_count);

        // The popup is anchored to the visibility row and reports its choices to
        // accessTypeListener.
        accessTypeView = new AccessTypePopup(accessTypeRl, accessTypeListener);

        // Hides the first-visit rule tip set up in onResume before the rules dialog opens, so the
        // tip is not left on screen behind the dialog.
        findView(R.id.frag_dynamic_question_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                findView(R.id.rule_alert_tv).setVisibility(View.GONE);
                ReviewRuleDialogFragment.newInstance().show(getChildFragmentManager(), "ReviewRuleDialogFragment");
            }
        });
    }

    @Override
    protected void initData() {
        publishPresenter = new DynamicPublishPresenter(requireContext());
        selectedVideoAdapter = new SelectedVideoAdapter(requireContext());
        // The presenter is attached before checkPermissions and resetLocation run, so later
        // PublishView callbacks have a target.
        publishPresenter.attachView(this);

        // New posts start with type 0 and the public label until the popup or onMsgEvent replaces
        // it.
        accessType = new AccessType(0, getString(R.string.dynamic_public));
        // Counter starts at 0, and submitting starts disabled because there is no content yet.
        setTextLimit(0);
        submitTv.setEnabled(false);

        // 初始化图片
        initPicRecycler();
        // 初始化下方功能栏
        initBottomFunction();
        // 定位相关
        checkPermissions();
        // Starts with no place shown and no chosen coordinates.
        resetLocation();
        // 话题
        if (topicInfo != null) showTopic(topicInfo);
    }

    private void initBottomFunction() {
        // Uses the legacy pager behavior, in which page fragments are told of visibility changes
        // through setUserVisibleHint.
        bottomFunctionAdapter = new PublishBottomFunctionAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        bottomFunctionPager.setAdapter(bottomFunctionAdapter);
    }

    /**
     * 初始化图片布局
     */
    private void initPicRecycler() {
        // Three columns for pictures. addVideos switches to 1 and resetVideo switches back to 3.
        gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        pictureRecycler.setLayoutManager(gridLayoutManager);
        publishAdapter = new PublishAdapter(pictureRecycler);
        publishAdapter.setListener(new PublishAdapter.PublishActionListener() {
            @Override
            public void onDeleteClicked(int position) {
                removePicture(position);
            }

            @Override
            public void onAddClicked() {
                // 添加图片
                showChoosePicDialog();
            }

            // Preview opens on the tapped picture within the full list of chosen paths.
            @Override
            public void onItemClicked(int position) {
                // 查看图片大图
                PicPreviewActivity.launchPreview(requireActivity(), publishAdapter.getSelectedUrls(), position);
            }
        });
        pictureRecycler.setAdapter(publishAdapter);
        publishAdapter.showAddItem();
    }

    /**
     * Removes the picture at the given adapter position and asks the adapter to show its add tile
     * again. It then recomputes the submit button, which turns off if nothing else remains.
     */
    private void removePicture(int position) {
        publishAdapter.removeItem(position);
        publishAdapter.showAddItem();
        // 刷新状态
        updateSubmitEnabled();
    }

    /**
     * 显示选择图片对话框
     */
    private void showChoosePicDialog() {

        // 图文投票状态
        if (voteInfo != null && voteInfo.getVoteType() == 2) {
            // A picture vote (vote type 2) excludes other pictures and video, so no chooser opens.
            ToastUtils.show((Object) getString(R.string.dynamic_cant_upload_with_other_media));
            return;
        }
        // isMultiPic is true only when no video is attached and the grid has no pictures yet. In
        // every other case it stays false.
        boolean isMultiPic = false;
        if (videoInfo == null) {
            // 目前无视频
            isMultiPic = publishAdapter.getPicCount() == 0;
        }
        // 获取可用的数量
        int remainingCount = publishAdapter.getRemainingCount();
        Logger.debug("===>" + remainingCount);

        // Only a negative count stops the chooser; a count of 0 still opens it.
        if (remainingCount < 0) return;
        ChooseVideoPictureDialog chooseVideoPictureDialog = ChooseVideoPictureDialog.newInstance(isMultiPic, 20, 1, remainingCount, true, false);

        // This one listener receives both results: picture paths through onPathsChosen and videos
        // through onMediaChosen.
        chooseVideoPictureDialog.setCancelListener(new ChooseVideoPictureDialog.OnMediaChosenListener() {
            @Override
            public void onPathsChosen(List<String> photos) {
                // 添加图片
                addPictures(photos);
            }

            @Override
            public void onMediaChosen(List<LocalMedia> localMedias) {
                addVideos(localMedias);
            }
        });
        chooseVideoPictureDialog.show(getChildFragmentManager(), "ChooseVideoPictureDialog");
        // The chooser opening is tracked only after the dialog has been shown.
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent107);
    }

    /**
     * 添加图片
     *
     * @param photos 图片
     */
    private void addPictures(List<String> photos) {
        // A null or empty result adds nothing and leaves the submit state as it was.
        if (photos != null && photos.size() > 0) {

            // Each path becomes a plain picture item, with isVideo and isAddItem both false.
            List<PublishBean> beans = new ArrayList<>(photos.size());
            for (int i = 0; i < photos.size(); i++) {
                PublishBean bean = new PublishBean();
                bean.url = photos.get(i);
                bean.isVideo = false;
                bean.isAddItem = false;
                beans.add(bean);
            }
            publishAdapter.addItems(beans);
            updateSubmitEnabled();
        }
    }

    /**
     * Resolves a readable file path for each chosen video. Only the first one becomes videoInfo,
     * and it must be an existing .mp4 file. When it passes, its real size and a cover image are
     * taken, and the grid switches to the single-column video adapter.
     */
    private void addVideos(List<LocalMedia> localMedias) {
        if (localMedias == null || localMedias.size() == 0) return;

        List<DynamicVideoInfo> videoInfos = new ArrayList<>();
        String path;
        // On Android 10 and later, the library's copy path for the media is tried first.
        boolean isAndroidQ = com.luck.picture.lib.tools.SdkVersionUtils.checkedAndroid_Q();
        LocalMedia localMedia;
        DynamicVideoInfo info;
        for (int i = 0; i < localMedias.size(); i++) {
            info = new DynamicVideoInfo();
            localMedia = localMedias.get(i);

            if (isAndroidQ) {
                path = localMedia.getAndroidQToPath();
            } else {
                path = null;
            }

            if (TextUtils.isEmpty(path)) {
                path = localMedia.getPath();
                if (!TextUtils.isEmpty(path) && path.startsWith("content://")) {
                    String contentPath = path;
                    path = localMedia.getRealPath();
                    if (TextUtils.isEmpty(path)) {
                        path = FileProviderUtils.getFilePath(requireContext(), Uri.parse(contentPath));
                    }
                }
            }

            info.setPath(path);
            // Size taken from the picker. fillVideoMetadata overwrites it only with non-zero
            // values read from the file.
            info.setWidth(localMedia.getWidth());
            info.setHeight(localMedia.getHeight());
            videoInfos.add(info);
        }

        // Only the first entry is checked and kept as videoInfo, while setVideos below receives
        // every entry.
        videoInfo = videoInfos.get(0);
        // On failure, isVideoValid has already shown a toast, and the grid and adapters stay as
        // they were.
        if (!isVideoValid(videoInfo.getPath())) {
            videoInfo = null;
            return;
        }

        fillVideoMetadata(videoInfo);
        selectedVideoAdapter.setVideos(videoInfos);

        // 替换并且隐藏请选择
        pictureRecycler.setAdapter(selectedVideoAdapter);
        // The video takes the whole row while the picture adapter is swapped out.
        gridLayoutManager.setSpanCount(1);
        updateSubmitEnabled();

        // The cover is made asynchronously, so videoInfo may have no cover path yet when the user
        // submits.
        loadCoverImage(videoInfo.getPath());
    }

    /**
     * Accepts only a non-empty path to an existing file whose name ends exactly with ".mp4".
     * String.endsWith is case-sensitive, so ".MP4" is refused. A missing file and a wrong
     * extension each get their own toast.
     */
    private boolean isVideoValid(String videoPath) {
        Logger.info("isVideoValid=====>" + videoPath);
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            if (!videoPath.endsWith(".mp4")) {
                ToastUtils.show((Object) getString(R.string.only_support_mp4_format));
                return false;
            }
            return true;
        }

        ToastUtils.show((Object) getString(R.string.file_no_exists));
        return false;
    }

    /**
     * Reads the real frame size. With rotation 90 or 270 the stored width and height swap: a
     * 1920×1080 stream tagged 90 gives width 1080 and height 1920. Any failure, such as parseInt
     * failing on a null tag, is only logged and leaves both values at 0. Zero values never
     * overwrite the picker's size.
     */
    @SneakyThrows
    private void fillVideoMetadata(DynamicVideoInfo selectedVideo) {
        int width = 0;
        int height = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(selectedVideo.getPath());
            int disposition = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            if (disposition == 90 || disposition == 270) {
                height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } else {
                width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
        } catch (Exception ex) {
            Logger.debug("selected video invalid");
        }
        // Runs after both the success and the caught-failure paths, because the catch swallows
        // every Exception.
        mmr.release();
        if (width != 0) {
            selectedVideo.setWidth(width);
        }
        if (height != 0) {
            selectedVideo.setHeight(height);
        }
    }

    /**
     * Glide decodes a still frame from the video path as a Bitmap. The empty onLoadCleared is
     * enough because the bitmap is handed straight to saveCoverBitmap and not kept.
     */
    private void loadCoverImage(String videoPath) {
        Glide.with(requireContext())
                .asBitmap()
                .load(videoPath)
                .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable drawable) {

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        saveCoverBitmap(resource);
                    }
                });
    }

    private void saveCoverBitmap(Bitmap bitmap) {
        // The name is the current time in milliseconds plus ".jpeg", inside the app's external
        // Pictures directory.
        String filePath = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + System.currentTimeMillis() + ".jpeg";
        // JPEG compression and the file write run on the work executor, off the main thread.
        TaskExecutor.getInstance().getWorkExecutor().execute(() -> compressCover(bitmap, filePath));
    }

    /**
     * Writes the frame as JPEG at quality 80. The cover path is recorded only if compression
     * succeeded and a video is still attached; if the video was removed in the meantime, the file
     * is written but not referenced. try-with-resources closes the stream on both paths.
     */
    private void compressCover(Bitmap bitmap, String filePath) {
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                if (videoInfo != null) {
                    videoInfo.setCoverPath(filePath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDataLoaded() {
        contentEdt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Over 500 characters, the text is cut and setText fires this watcher again with
                // exactly 500. That second pass takes the else branch. For example, pasting 510
                // characters truncates once, and then the counter, vote title and submit state
                // update from the 500 that remain. The counter shows the trimmed length.
                if (content.length() > 500) {
                    // 到达500字符后不能再输入
                    truncateText(content);
                } else {
                    // 刷新编辑框文字统计
                    setTextLimit(content.trim().length());
                    // 同步标题
                    syncVoteTitle(content.trim());
                    // 刷新发布按钮状态
                    updateSubmitEnabled();
                }
            }
        });

        // 提交按钮
        submitTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // 提交
                submitPublish();
                // The click is tracked after submitPublish has started the request.
                trackPublishClick();
            }
        });

        // 定位
        locRl.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent108);
                queryLocation();
            }
        });

        // 取消定位
        locActionIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The icon is inert until a place is shown; this guard also ignores taps after a
                // reset.
                if (hasLocation) {
                    // 取消定位
                    resetLocation();
                }
            }
        });
        // Stays unclickable until showLocationName enables it, and resetLocation disables it
        // again.
        locActionIv.setClickable(false);

        // 选择谁可看
        accessTypeRl.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent109);
                accessTypeView.show();
            }
        });

        // 选择话题 没有话题的状态
        chooseTopicRl.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent114);
                chooseTopic();
            }
        });
        // 有话题 点击编辑
        topicRl.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Editing an existing topic opens the same chooser, and onTopicChosen replaces the
                // topic.
                chooseTopic();
            }
        });
        // 清除话题 点击事件
        clearTopicRl.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                clearTopic();
            }
        });

        // 语音
        findView(R.id.rl_record_voice).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The tap is tracked first, then recording is refused while VideoCallManager
                // reports a call in progress.
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent110);
                // 语音
                if (VideoCallManager.getInstance().isCalling()) {
                    ToastUtils.show((Object) getString(R.string.calling_state));
                    return;
                }
                onRecordVoiceClicked();
            }
        });

        // 投票
        findView(R.id.rl_vote).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent111);
                // 投票
                onVoteClicked();
            }
        });

        // 屏蔽点击
        recordMaskView.setOnClickListener(v -> trackViewClick(v));

        // 删除音频
        deleteVoiceIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                deleteAudio();
            }
        });

        // Toggles playback of the recorded clip.
        playVoiceRl.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                toggleAudioPlay();
            }
        });

        // Tapping the video plays it through PictureSelector's external player. Deleting it
        // restores the picture grid through resetVideo.
        selectedVideoAdapter.setListener(new SelectedVideoAdapter.VideoActionListener() {
            @Override
            public void onVideoSelected(String videoPath) {
                PictureSelector.create(requireActivity()).externalPictureVideo(videoPath);
            }

            @Override
            public void onDeleteVideo() {
                resetVideo();
            }
        });
        // Only onLoadMore is used here: it closes an open visibility popup. onRefresh does
        // nothing.
        voiceRecordView.setListener(new ActionListener() {
            @Override
            public void onLoadMore() {
                // 隐藏popup
                if (accessTypeView.isShowing()) {
                    accessTypeView.dismiss();
                }
            }

            @Override
            public void onRefresh() {
            }
        });
    }

    private static void trackViewClick(View view) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


    /**
     * Skipped when there is no user or no user level. The level text goes through
     * Integer.parseInt.
     */
    private void trackPublishClick() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null || userInfo.getUser_level() == null) return;

        AnalyticsTracker.trackClickToPublish(userInfo.getId(), userInfo.getName(), userInfo.getSex(), Integer.parseInt(userInfo.getUser_level().getLevel()), userInfo.getSex());
    }

    /**
     * Same guard and arguments as trackPublishClick, sent after the server has accepted the post.
     */
    private void trackPublishFinishEvent() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null || userInfo.getUser_level() == null) return;

        AnalyticsTracker.trackPublishedSuccessfully(userInfo.getId(), userInfo.getName(), userInfo.getSex(), Integer.parseInt(userInfo.getUser_level().getLevel()), userInfo.getSex());
    }

    /**
     * Returns the ids joined with commas only for access type 2 with a non-empty list, e.g.
     * ["12","34","56"] gives "12,34,56". Any other case gives "".
     */
    private String getSpecificIdsString() {
        if (accessType == null || accessType.getType() != 2) return "";

        List<String> specificIds = accessType.getSpecificIds();
        if (specificIds == null || specificIds.size() == 0) return "";

        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < specificIds.size(); i++) {
            ids.append(specificIds.get(i));
            if (i < specificIds.size() -1 ) {
                ids.append(",");
            }
        }
        return ids.toString();
    }

    /**
     * Clears the video and swaps the picture adapter back with 3 columns. Pictures kept in
     * publishAdapter show again, and the cover file is left on disk.
     */
    private void resetVideo() {
        videoInfo = null;
        // 还原为图片布局
        pictureRecycler.setAdapter(publishAdapter);
        gridLayoutManager.setSpanCount(3);
        updateSubmitEnabled();
    }

    // 播放/暂停音频
    private void toggleAudioPlay() {
        // With no clip, a tap changes nothing.
        if (audioInfo == null) return;

        // The flag is flipped first; the player call and the animation then follow its new value.
        audioPlaying = !audioPlaying;
        toggleLifecycleObservers(audioPlaying);
        if (audioPlaying) {
            voiceAnimIv.startAnimation();
        } else {
            // 停止
            voiceAnimIv.stopAnimation();
        }
    }

    /**
     * Creates the player the first time, using the application context, and installs callbacks
     * that update the flags, the remaining-time label and the animation. A start request either
     * loads the clip or resumes it; a stop request pauses it.
     */
    private void toggleLifecycleObservers(boolean toStart) {

        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(requireContext().getApplicationContext());
            audioPlayer.setCallback(new PlayerCallback() {
                @Override
                public void onReady() {

                }

                @Override
                public void onPlaying() {
                    Logger.info("onPlayStart===>");
                    audioStarted = true;
                }

                @Override
                public void onEnded() {
                    Logger.info("onPlayComplete===>");
                    // When playback ends, the label goes back to the full length in whole seconds,
                    // e.g. 15300 ms shows 15.
                    showAudioSeconds(audioInfo.getAudioLength() / 1000);
                    audioPlaying = false;
                    voiceAnimIv.stopAnimation();
                }

                @Override
                public void onProgress(long audioSeconds, String formatDuration, long currentSeconds, String formatCurrent) {
                    // Shows the remaining time, with integer division: a duration of 15000 and a
                    // position of 4000 give 11. Reports that come before onPlaying, or that have
                    // both values 0, are ignored. Each accepted report also takes focus away from
                    // the text box.
                    Logger.info("onPlayPositionChange===> duration="+audioSeconds + "; =" +formatDuration + ": position=" + currentSeconds + "; " + formatCurrent);
                    // 需要监听开始再监听进度
                    if (!audioStarted) return;
                    // audio seconds 和 current seconds 都为0时不刷新时间
                    if (audioSeconds == 0 && currentSeconds == 0) return;
                    // 刷新时间
                    showAudioSeconds((audioSeconds - currentSeconds) / 1000);
                    // 失去焦点
                    contentEdt.clearFocus();
                }
            });
        }

        if (toStart) {
            // Reset so that progress from an earlier run is not shown before the new onPlaying
            // arrives.
            audioStarted = false; // 还原状态
            // The first play loads the clip through a FileProvider content URI; every later play
            // resumes the already loaded clip.
            if (TextUtils.isEmpty(audioFilePath)) {
                audioFilePath = audioInfo.getAudioFilePath();
                audioPlayer.load(FileProviderUtils.getFileUri(requireContext().getApplicationContext(), new File(audioFilePath)), true);
            } else {
                audioPlayer.play();
            }
        } else {
            // 暂停
            audioPlayer.pause();
        }
    }

    /**
     * Pauses only a player that exists and is playing, so it can be called at any time.
     */
    private void pauseAudio() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    private void deleteAudio() {
        pauseAudio();
        // Must run before audioInfo is cleared, because it reads the file path from audioInfo.
        deleteAudioFile();
        audioInfo = null;
        audioFilePath = null;
        audioPlaying = false;
        audioStarted = false;
        voiceAnimIv.stopAnimation();
        // Hides the clip row and lets submitting turn off if the clip was the only content.
        voiceRl.setVisibility(View.GONE);
        updateSubmitEnabled();
    }

    /**
     * 录制语音
     */
    private void onRecordVoiceClicked() {
        // Only one clip at a time; the existing one must be deleted first.
        if (audioInfo != null) {
            ToastUtils.show((Object) getString(R.string.dynamic_only_one_audio_file));
            return;
        }
        // Makes room for the bottom pager and opens its recording page.
        voiceRecordView.adjustBottomBarForInput();
        bottomFunctionPager.setCurrentItem(0);
    }

    /**
     * 投票
     */
    private void onVoteClicked() {
        // With no vote, the creation page opens. An existing vote reopens the editor that matches
        // its type, 1 for text and 2 for pictures; any other type does nothing.
        if (voteInfo == null) {
            voiceRecordView.adjustBottomBarForInput();
            bottomFunctionPager.setCurrentItem(1);
        } else {
            switch (voteInfo.getVoteType()) {
                case 1:
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent112);
                    openTextVote();
                    break;
                case 2:
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent113);
                    openPictureVote();
                    break;
            }

        }
    }

    /**
     * 选择话题
     */
    private void chooseTopic() {
        // The chosen topic comes back through onTopicChosen, because this fragment is the
        // listener.
        ChooseTopicDialog chooseTopicDialog = ChooseTopicDialog.newInstance();
        chooseTopicDialog.setOnTopicChosenListener(this);
        chooseTopicDialog.showDialog(getChildFragmentManager());
    }

    /**
     * Swaps the empty "choose" row for the row that shows the topic.
     */
    private void showTopic(TopicInfo topicInfo) {
        this.topicInfo = topicInfo;
        topicTv.setText(topicInfo.getTopic());
        topicRl.setVisibility(View.VISIBLE);
        chooseTopicRl.setVisibility(View.GONE);
    }

    /**
     * 清除话题
     */
    private void clearTopic() {
        // Reverses showTopic, so the next submit sends a null topic id.
        topicInfo = null;
        topicTv.setText("");
        topicRl.setVisibility(View.GONE);
        chooseTopicRl.setVisibility(View.VISIBLE);
    }

    /**
     * 检查定位权限
     */
    private void checkPermissions() {
        // Sets the flag only when all three permissions are already granted. It returns at the
        // first denied one, leaving the flag false.
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_DENIED) {
                return;
            }
        }

        locationPermissionGranted = true;
    }

    /**
     * Asks for all three permissions. If any is refused, a toast appears. If they were granted
     * earlier, the place dialog opens with the last fix, which may be null. On the first grant,
     * the flag is set and requestLocation runs, and this tap opens no dialog.
     */
    private void queryLocation() {
        Logger.debug("queryLocInfo");
        ensureLocationHelper();

        getDisposables().add(rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> {
                    if (!granted) {
                        ToastUtils.show(getString(R.string.permission_denied));
                        return;
                    }
                    // 权限已获取
                    if (locationPermissionGranted) {
                        ChooseLocationDialog chooseLocationDialog = ChooseLocationDialog.newInstance();
                        chooseLocationDialog.setOnLocationChosenListener(PublishFragment.this);
                        chooseLocationDialog.showWithLocation(getChildFragmentManager(), amapLocation);
                        return;
                    }

                    locationPermissionGranted = true;
                    requestLocation();
                }));
    }

    private void ensureLocationHelper() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(requireActivity());
        }
    }

    private void requestLocation() {
        if (publishPresenter != null) publishPresenter.stopLocation();
    }

    /**
     * Pauses playback, then collects every part of the post into one PublishDynamicData. The
     * presenter reports the outcome through showPostResult or onDisconnected.
     */
    private void submitPublish() {
        // 暂停所有播放的音频
        if (audioPlaying) {
            // While playing, toggling pauses the player and stops the animation.
            toggleAudioPlay();
        }
        String[] location = getLocationCoords();
        PublishDynamicData publishDynamicData = new PublishDynamicData();
        String dynamicText = contentEdt.getText().toString().trim();

        try {
            // Text is sent URL-encoded, e.g. "hi there!" becomes "hi+there%21".
            dynamicText = URLEncoder.encode(dynamicText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            e.printStackTrace();
        }

        publishDynamicData.setText(dynamicText);
        publishDynamicData.setImages(publishAdapter.getSelectedUrls());
        publishDynamicData.setVideoInfo(videoInfo);
        publishDynamicData.setAudioInfo(audioInfo);
        // The shown place name, empty when no place is set.
        publishDynamicData.setLocation(locValueTv.getText().toString());
        publishDynamicData.setLatitude(location[0]);
        publishDynamicData.setLongitude(location[1]);
        publishDynamicData.setAccessType(accessType);
        publishDynamicData.setVoteInfo(voteInfo == null ? null : voteInfo.copy());
        // Topic id is sent as a string, or null when there is no topic.
        publishDynamicData.setTopicId(topicInfo != null ? String.valueOf(topicInfo.getId()) : null);
        publishPresenter.publishDynamic(publishDynamicData);
    }

    /**
     * Index 0 holds the latitude and index 1 the longitude. The located fix is used only while the
     * shown place name equals amapLocation.getCity(). Otherwise the coordinates last chosen in the
     * dialog are used, and both are null if none were ever chosen.
     */
    private String[] getLocationCoords() {
        String[] location = new String[2];
        if (amapLocation != null && locValueTv.getText().toString().equals(amapLocation.getCity())) {
            location[0] = String.valueOf(amapLocation.getLatitude());
            location[1] = String.valueOf(amapLocation.getLongitude());
        } else {
            location[0] = locationLatitude;
            location[1] = locationLongitude;
        }
        return location;
    }

    /**
     * Enabled when there is trimmed text, publishAdapter reports multiple items, a video is
     * attached, or a clip is attached, checked in that order. A vote or topic alone does not
     * enable it. exitPage also reads this state to decide whether to ask before leaving.
     */
    private void updateSubmitEnabled() {
        if (!TextUtils.isEmpty(contentEdt.getText().toString().trim())) {
            submitTv.setEnabled(true);
            return;
        }
        if (publishAdapter.hasMultipleItems()) {
            submitTv.setEnabled(true);
            return;
        }
        if (videoInfo != null) {
            submitTv.setEnabled(true);
            return;
        }
        if (audioInfo != null) {
            submitTv.setEnabled(true);
            return;
        }
        submitTv.setEnabled(false);
    }

    /**
     * 截取
     *
     * @param content 文本长度超出500个字符 截取
     */
    private void truncateText(String content) {
        // Keeps the first 500 characters and moves the cursor to the end; this setText fires the
        // watcher again.
        contentEdt.setText(content.substring(0, 500));
        contentEdt.setSelection(contentEdt.length());
        // The toast appears only if the trimmed text is still over 500. For example, 498
        // characters plus 5 trailing spaces is cut to 500 without a toast.
        if (content.trim().length() > 500)
            ToastUtils.show((Object) getString(R.string.dynamic_over_text_hint));
    }

    /**
     * While a vote exists, the post text doubles as its title.
     */
    private void syncVoteTitle(String content) {
        if (voteInfo != null) {
            voteInfo.setVoteTitle(content);
        }
    }

    /**
     * 设置输入字符
     * @param textCount 字符数量
     */
    private void setTextLimit(int textCount) {
        // Formats the trimmed character count into the counter string.
        editLimitTv.setText(getString(R.string.dynamic_publish_edt_limit, textCount));
    }

    /**
     * Stores the fix and shows its city. Because the label now equals that city, getLocationCoords
     * sends the fix's coordinates.
     */
    @Override
    public void showLocation(AMapLocation aMapLocation) {
        Logger.debug("onLocationSuccess");
        amapLocation = aMapLocation;
        showLocationName(aMapLocation.getCity());
    }

    @Override
    public void onConnected() {
        showLoading(false);
    }

    /**
     * On success: toast, increase the user's post count, broadcast a PostState with access level 1
     * and the returned post, track, and close the host. On failure: the server's message, or a
     * generic one when it is empty.
     */
    @Override
    public void showPostResult(boolean success, Post post, String errMessage) {
        dismissLoading();
        if (success) {
            ToastUtils.show(getString(R.string.dynamic_publish_success));
            UserSession.getInstance().updatePostCount(true);

            PostState postState = new PostState();
            postState.accessLevel = 1;
            postState.post = post;
            EventBus.getDefault().post(postState);

            // 发帖成功sensors
            trackPublishFinishEvent();
            finishHostActivity();
        } else {
            if (TextUtils.isEmpty(errMessage)) {
                ToastUtils.show(getString(R.string.request_fail));
            } else {
                ToastUtils.show(errMessage);
            }
        }
    }

    /**
     * Hides the loading indicator and shows a network error; the screen stays open with its
     * content intact.
     */
    @Override
    public void onDisconnected() {
        dismissLoading();
        ToastUtils.show(getString(R.string.network_error));
    }

    /**
     * 重置位置
     */
    private void resetLocation() {
        // Clears both the shown name and the chosen coordinates.
        locationName = "";
        hasLocation = false;
        locationLatitude = null;
        locationLongitude = null;
        locActionIv.setClickable(false);
        locValueTv.setVisibility(View.GONE);
        locValueTv.setText("");
        locTv.setVisibility(View.VISIBLE);
    }

    /**
     * 修改位置
     *
     * @param location 位置
     */
    private void showLocationName(String location) {
        // Shows the name in place of the prompt and makes the clear icon tappable.
        locationName = location;
        hasLocation = true;
        locActionIv.setClickable(true);
        locValueTv.setVisibility(View.VISIBLE);
        locValueTv.setText(locationName);
        locTv.setVisibility(View.GONE);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    /**
     * Leaving while submitting is enabled, meaning there is content, asks for confirmation first.
     * Otherwise the base class handles the exit.
     */
    @Override
    protected void exitPage() {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent105);
        if (submitTv.isEnabled()) {
            TipsDialogFragment tipsDialog = TipsDialogFragment.newInstance(true);
            tipsDialog.setTipsText(getString(R.string.dynamic_publish_exit_hint));
            tipsDialog.setCommDialogListener(new CommDialogFragment.CommDialogListener() {
                @Override
                public void onConfirm() {
                    finishHostActivity();
                }

                @Override
                public void onCancel() {
                    tipsDialog.dismiss();
                }
            });
            tipsDialog.show(getChildFragmentManager(), "TipsDialogFragment");
        } else {
            super.exitPage();
        }
    }

    /**
     * Detaches the presenter, stops EventBus delivery, frees the player and deletes the recorded
     * file, whether or not the post was sent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        publishPresenter.onDestroy();
        EventBus.getDefault().unregister(this);
        // 释放播放器并删除录音文件
        releaseAudio();
    }

    private void releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        deleteAudioFile();
    }

    /**
     * Deletion runs on the work executor, and the boolean result of File.delete is ignored.
     */
    private void deleteAudioFile() {
        if (audioInfo != null && !TextUtils.isEmpty(audioInfo.getAudioFilePath())) {
            String filePath = audioInfo.getAudioFilePath();
            TaskExecutor.getInstance().getWorkExecutor().execute(() -> deleteFile(filePath));
        }
    }

    private static void deleteFile(String filePath) {
        File file = new File(filePath);
        file.delete();
    }

    /**
     * 位置
     *
     * @param location 位置
     * @param latitude 纬度
     * @param longitude 经度
     */
    @Override
    public void onLocationChosen(String location, double latitude, double longitude) {
        // Coordinates are stored before the "don't show location" entry is checked. For that
        // entry, resetLocation then clears them again.
        locationLatitude = String.valueOf(latitude);
        locationLongitude = String.valueOf(longitude);
        if (getString(R.string.dont_show_location).equals(location)) {
            resetLocation();
            return;
        }
        showLocationName(location);
    }

    @Override
    public void onTopicChosen(TopicInfo topicInfo) {
        showTopic(topicInfo);
    }

    /**
     * Value 1 opens the text vote editor, 2 applies the vote in the tag, 3 clears the vote, 4
     * opens the picture vote editor, 5 and 6 show and hide the recording mask, and 7 applies the
     * clip in the tag. Other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void publishEvent(TaggedValue evt) {
        switch (evt.getValue()) {
            case 1:
                openTextVote();
                break;
            case 2:
                showVote((VoteInfo) evt.getTag());

                break;
            case 3:
                // 清空投票
                clearVote();
                break;
            case 4:
                openPictureVote();
                break;
            case 5:
                recordMaskView.setVisibility(View.VISIBLE);
                break;
            case 6:
                recordMaskView.setVisibility(View.GONE);
                break;
            case 7:
                showAudio((AudioInfo) evt.getTag());
                break;
        }
    }

    /**
     * 录制语音回调出来
     * @param audioInfo audio信息
     */
    private void showAudio(AudioInfo audioInfo) {
        // Takes the recorded clip, hides the mask, closes the pager space and shows the clip row
        // with its length in seconds. Submitting is then allowed.
        this.audioInfo = audioInfo;
        recordMaskView.setVisibility(View.GONE);
        voiceRecordView.resetBottomMargin();
        voiceRl.setVisibility(View.VISIBLE);
        showAudioSeconds(this.audioInfo.getAudioLength() / 1000);
        updateSubmitEnabled();

        Logger.info("onVoiceChosen===> audio path:" + this.audioInfo.getAudioFilePath() + ", audioLength" + this.audioInfo.getAudioLength());
    }

    // 文本投票
    private void openTextVote() {
        // A new vote gets the current trimmed text as its title; an existing vote is passed for
        // editing. showVote, reached through TaggedValue 2, applies a vote that comes back.
        Intent intent = new Intent(requireContext(), TextVoteActivity.class);
        if (voteInfo == null) {
            intent.putExtra("vote_title", contentEdt.getText().toString().trim());
        } else {
            intent.putExtra("vote_info", voteInfo);
        }
        startActivity(intent);
    }

    // 图片投票
    private void openPictureVote() {
        // 检查是否已经有图片了
        if (publishAdapter.getPicCount() > 0 || videoInfo != null) {
            // A picture vote is refused while pictures or a video are attached, matching the
            // refusal in showChoosePicDialog.
            ToastUtils.show((Object) getString(R.string.dynamic_delete_picture_or_video_first));
            return;
        }
        Intent intent = new Intent(requireContext(), PictureVoteActivity.class);
        if (voteInfo == null) {
            intent.putExtra("vote_title", contentEdt.getText().toString().trim());
        } else {
            intent.putExtra("vote_info", voteInfo);
        }
        startActivity(intent);
    }

    /**
     * 投票
     * @param voteInfo 投票信息
     */
    private void showVote(VoteInfo voteInfo) {
        // Stores the vote and puts its title into the text box. That setText fires the watcher,
        // which refreshes the counter and submit state and writes the same title back.
        this.voteInfo = voteInfo;
        voiceRecordView.resetBottomMargin();
        voteOptionCountTv.setVisibility(View.VISIBLE);
        voteOptionCountTv.setText(String.valueOf(this.voteInfo.getVoteOptions().size()));

        contentEdt.setText(this.voteInfo.getVoteTitle());
        // 设置光标
        contentEdt.setSelection(contentEdt.length());
        contentEdt.requestFocus();
    }

    /**
     * 删除投票
     */
    private void clearVote() {
        // Nothing happens without a vote. Otherwise the text box is cleared too, because it held
        // the vote title.
        if (voteInfo == null) return;
        voteInfo = null;
        contentEdt.setText("");
        voteOptionCountTv.setVisibility(View.GONE);
        voteOptionCountTv.setText("0");
    }

    /**
     * Formats whole seconds into the time label.
     */
    private void showAudioSeconds(long seconds) {
        voiceTimeTv.setText(getString(R.string.dynamic_voice_second, seconds));
    }

    /**
     * Playback is paused whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioPlaying) {
            toggleAudioPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rule tip appears only once, because the flag is cleared before the tip is shown.
        if (AppSettings.getInstance().isDynamicGuidePage()) {
            // 显示规则提示
            AppSettings.getInstance().setDynamicGuidePage(false);
            final View question = findView(R.id.frag_dynamic_question_tv);
            // Waits for layout so the question view has a screen position. The listener removes
            // itself first, so this runs once.
            question.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    question.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final int[] location = new int[2];
                    question.getLocationOnScreen(location);
                    final View view = findView(R.id.rule_alert_tv);
                    view.setVisibility(View.INVISIBLE);
                    // measure(0, 0) uses UNSPECIFIED specs, which gives the tip's natural height.
                    // The tip is placed at the question's left, lowered by its own height plus the
                    // question's height.
                    view.measure(0, 0);
                    final int toIndex = view.getMeasuredHeight();
                    view.setTranslationX(location[0]);
                    view.setTranslationY(location[1] + toIndex + question.getMeasuredHeight());
                    view.setVisibility(View.VISIBLE);
                    // After 3000 ms the tip fades over 500 ms and is then hidden, unless the
                    // question tap has already hidden it.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view.getVisibility() == View.VISIBLE) {
                                view.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        view.setVisibility(View.GONE);
                                    }
                                }).start();
                            }
                        }
                    }, 3000);
                }
            });
        }
    }

    /**
     * Type 33 carries the ids picked in the friend list. They replace accessType with type 2 and
     * those ids, and the label is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        if (event.getType() == 33) {
            List<String> selectDatas = event.getSelectDatas();
            accessType = new AccessType(2, getString(R.string.dynamic_specific));
            accessType.setSpecificIds(selectDatas);
            accessTypeNameTv.setText(accessType.getTypeName());
        }
    }

}
