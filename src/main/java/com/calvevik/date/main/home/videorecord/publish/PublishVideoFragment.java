/*
 * Runs the screen where a recorded short video is described, given a cover and location, and
 * published. The launch bundle supplies the video, cover and duration. initData builds a
 * VideoEntity and parks it in ShortVideoCache as the current video, and every later edit (title,
 * toggles, location, cover) is written onto that cached entity. Publishing is a callback chain run
 * in order: title check, phrase submission, cover generation, database insert, optional album
 * export, pending-list lookup, and hand-off to VideoUploadManager before opening MainActivity. The
 * same four bundle keys are read by parseArguments and written back in onSaveInstanceState so the
 * screen can be rebuilt.
 */
package com.calvevik.date.main.home.videorecord.publish;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.upload.ShortVideoCache;
import com.calvevik.date.business.upload.VideoUploadManager;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.db.entity.VideoEntity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.activity.MainActivity;
import com.calvevik.date.main.bean.ShortVideoCommWords;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.main.dynamic.dialog.ChooseLocationDialog;
import com.calvevik.date.main.home.videorecord.dialog.CommWordsDialogFragment;
import com.calvevik.date.main.home.videorecord.edit.ModifyCoverActivity;
import com.calvevik.date.main.home.videorecord.preview.VideoPreviewActivity;
import com.calvevik.date.main.home.viewmodel.VideoDataSourceViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.utils.BitmapSizeUtils;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.ExitRecordVideoDialogFragment;
import com.calvevik.date.view.dialog.ReviewRuleDialogFragment;
import com.calvevik.date.view.dialog.ShortVideoPublishExitDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.qcloud.ugckit.module.VideoGenerateKit;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.qcloud.ugckit.utils.CoverGenerator;
import com.tencent.ugc.TXVideoEditConstants;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PublishVideoFragment extends BaseDataFragment {
    private EditText descriptionEdit;
    private ImageView coverImage;
    private TextView textLimitText;
    private TextView locationText;
    private TextView modifyCoverText;
    private RelativeLayout locationLayout;
    private ImageView saveToAlbumView;
    private ImageView syncDynamicView;
    private ImageView sayHelloView;
    private RxPermissions rxPermissions;
    private VideoDataSourceViewModel videoDataSourceViewModel;
    /**
     * Phrase last filled into the description from the common-words dialog; cleared when the user
     * has since edited the text away from it.
     */
    private ShortVideoCommWords commWords;
    /**
     * Chosen place name; set to empty when the user picks the "don't show location" entry.
     */
    private String address;

    /**
     * NaN in both coordinates means no location is attached; onLocationChosen sets them back to
     * NaN when location is removed.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    private String coverPath;
    private String originVideoPath;
    private long duration;
    private String videoPath;
    /**
     * Video dimensions passed to ModifyCoverActivity; they stay 0 if neither EffectManager nor the
     * async video-info read reports a size.
     */
    private int videoWidth, videoHeight;
    /**
     * Position in milliseconds of the cover frame picked in ModifyCoverActivity; -1 until a
     * position has been returned, so the first result always counts as a change.
     */
    private long videoPositionMs = -1;
    /**
     * True once a cover position has come back; uploadCover uses it to decide between generating a
     * new cover and keeping the default one.
     */
    private boolean hasVideoPosition;

    /**
     * Attaches the caller's bundle as arguments; it should carry the keys that parseArguments
     * reads.
     */
    public static PublishVideoFragment tryLoad(final Bundle bundle) {
        PublishVideoFragment fragment = new PublishVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void parseArguments(final Bundle bundle) {
        coverPath = bundle.getString("video_cover");
        originVideoPath = bundle.getString("origin_video_path");
        duration = bundle.getLong("duration");
        videoPath = bundle.getString("video_path");
    }

    @Override
    protected View createContentView(final ViewGroup container) {
        return inflateView(getContext(), container, R.layout.fragment_publish_video);
    }

    @Override
    protected void onContentReady() {
        // The layout's own toolbar is styled here with light text and icons on a dark background,
        // and its right-hand text and icon are switched off.
        initTopBarViews();
        setTopBarBackgroundColor(getResources().getColor(R.color.color_1F1F23));
        setTopBarRightTextEnabled(false);
        setTopBarRightIconEnabled(false);
        setTopBarTitleColor(getResources().getColor(R.color.white));
        // Lets ImmersionBar offset the toolbar container so it sits below the status bar.
        ImmersionBar.setTitleBar(this, findView(R.id.frag_video_publish_toolbar_fl));
        setTopBarLeftIconResource(R.drawable.back_white);
        setTopBarBottomLineVisible(false);
        setTopBarTitle(getString(R.string.dynamic_publish_submit));
        // The submit button starts the publishing chain; SafeClickListener wraps the click
        // handling.
        findView(R.id.frag_video_publish_submit_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                onPublishClick();
            }
        });
        descriptionEdit = findView(R.id.frag_publish_video_edt);
        modifyCoverText = findView(R.id.frag_publish_video_modify_cover_tv);
        coverImage = findView(R.id.frag_publish_video_cover_iv);
        textLimitText = findView(R.id.frag_publish_video_text_limit_tv);
        locationText = findView(R.id.frag_publish_video_loc_val_tv);
        locationLayout = findView(R.id.frag_publish_video_loc_rl);
        saveToAlbumView = findView(R.id.frag_publish_video_save_local_sm);
        syncDynamicView = findView(R.id.frag_publish_video_sync_dynamic_sm);
        sayHelloView = findView(R.id.frag_publish_video_say_hello_sm);

        // Shows a count of 0 against the 50-character limit before any text is entered.
        updateTitleCount(0);
        FrameLayout container = findView(R.id.frag_publish_video_container_fl);
        // 容器圆角裁剪
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int radius = requireActivity().getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
            container.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(final View view, final Outline outline) {
                    // The outline is computed from the view's current size on each call, so the
                    // rounded corners follow later resizes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            container.setClipToOutline(true);
        }

        // Both the icon and the text label open the same common-words dialog.
        findView(R.id.frag_publish_video_comm_text_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                showCommWordsDialog();
            }
        });
        findView(R.id.frag_publish_video_shortcut_phrase_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                showCommWordsDialog();
            }
        });

        // Tints are applied in code with SRC_IN, so each icon's shape keeps its alpha but is drawn
        // in one solid colour.
        initIconTints();
    }

    /**
     * Opens the common-words dialog with the last chosen phrase preselected, but only while the
     * description still equals that phrase.
     */
    private void showCommWordsDialog() {
        String commText = null;
        String currentType = null;
        if (commWords != null) {
            commText = commWords.text;
            currentType = commWords.type;
            // If the trimmed description no longer equals the phrase that was filled in, the
            // remembered choice is dropped so the dialog opens with nothing preselected.
            if (!commText.equals(descriptionEdit.getText().toString().trim())) {
                commText = null;
                currentType = null;
                commWords = null;
            }
        }
        CommWordsDialogFragment.newInstance(commText, currentType).show(getChildFragmentManager(), "CommWordsDialogFragment");
    }

    private void initIconTints() {
        setIconTint(findView(R.id.frag_publish_video_loc_val_iv), getResources().getColor(R.color.color_999999));
        setIconTint(findView(R.id.frag_publish_video_save_local_icon_iv), getResources().getColor(R.color.white));
        setIconTint(findView(R.id.frag_publish_video_sync_dynamic_icon_iv), getResources().getColor(R.color.white));
        setIconTint(findView(R.id.frag_publish_video_say_hello_icon_iv), getResources().getColor(R.color.white));
    }

    /**
     * Views that are not ImageView are ignored, so a layout change to another view type silently
     * removes the tint instead of failing.
     */
    private void setIconTint(final View view, final int color) {
        if (view instanceof ImageView) {
            ImageView icon = (ImageView) view;
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guide flag is cleared before the hint is shown, so the review-rule hint appears only
        // on the first visit.
        if (AppSettings.getInstance().isPublishVideoGuidePage()) {
            AppSettings.getInstance().setPublishVideoGuidePage(false);
            final View questionView = findView(R.id.frag_publish_video_question_tv);
            // 首次进入时在问号下方显示审核规则提示, 3秒后淡出
            questionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    questionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int[] loc = new int[2];
                    questionView.getLocationOnScreen(loc);
                    final View view = findView(R.id.rule_alert_tv);
                    view.setVisibility(View.INVISIBLE);

                    // Measuring with 0 specs (UNSPECIFIED) gives the hint's natural height before
                    // it is placed.
                    view.measure(0, 0);
                    int height = view.getMeasuredHeight();
                    view.setTranslationX(loc[0]);
                    // The hint is placed below the question mark; for example, a question view at
                    // y=200 and 40 px tall with a 60 px hint gives a translation of 200+60+40=300.
                    view.setTranslationY(loc[1] + height + questionView.getMeasuredHeight());
                    view.setVisibility(View.VISIBLE);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the fade if the hint was already hidden, which happens when
                            // the question mark is tapped within the 3 seconds.
                            if (view.getVisibility() == View.VISIBLE) {
                                view.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(final Animator animation) {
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

    @Override
    protected void initData() {
        // The callback is tied to this fragment's lifecycle, so system back shows the exit dialog
        // only while this screen is alive.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitDialog();
            }
        });
        // The three toggles start from the stored AppSettings values, so each publish inherits the
        // choices made last time.
        saveToAlbumView.setSelected(AppSettings.getInstance().isVideoSaveToLocal());
        syncDynamicView.setSelected(AppSettings.getInstance().isSyncVideoToDynamic());
        sayHelloView.setSelected(AppSettings.getInstance().isAllowSayHello());
        // Uses the supplied cover file when there is one; otherwise decodes the frame at time 0 of
        // the video as the preview.
        if (!TextUtils.isEmpty(coverPath)) {
            Glide.with(this)
                    .load(coverPath)
                    .dontAnimate()
                    .centerCrop()
                    .into(coverImage);
        } else {
            loadFrameCover(0);
        }

        // Any earlier current video is dropped before the new entity is cached, so edits from a
        // previous publish are not carried over.
        ShortVideoCache.getInstance().clearCurrentVideo();
        VideoEntity videoEntity = new VideoEntity();
        videoEntity.mVideoPath = videoPath;
        videoEntity.mVideoCoverPath = coverPath;
        // Toggle states are stored on the entity as 1 or 0, the same encoding the click handlers
        // use later.
        videoEntity.mSaveToAlbum = saveToAlbumView.isSelected() ? 1 : 0;
        videoEntity.mSayHelloState = sayHelloView.isSelected() ? 1 : 0;
        videoEntity.mSyncDynamicState = syncDynamicView.isSelected() ? 1 : 0;
        videoEntity.mVideoDuration = duration;
        videoEntity.mUserId = UserSession.getInstance().getAccount();

        int width = EffectManager.getInstance().getVideoWidth();
        int height = EffectManager.getInstance().getVideoHeight();
        videoWidth = width;
        videoHeight = height;
        // If EffectManager reports 0 for either side, the size is taken from the cover image
        // through BitmapSizeUtils; with no cover path either, the entity keeps its default size.
        if (videoWidth == 0 || videoHeight == 0) {
            if (!TextUtils.isEmpty(coverPath)) {
                Point scaledSize = BitmapSizeUtils.getScaledSize(coverPath, requireContext());
                videoEntity.mVideoWidth = scaledSize.x;
                videoEntity.mVideoHeight = scaledSize.y;
            }
        } else {
            videoEntity.mVideoWidth = videoWidth;
            videoEntity.mVideoHeight = videoHeight;
        }
        ShortVideoCache.getInstance().setCurrentVideo(videoEntity);

        videoDataSourceViewModel = ViewModelProviders.of(requireActivity(),
                RepositoryFactory.createVideoViewModelFactory(requireContext())).get(VideoDataSourceViewModel.class);
        // Reads the real video size off the main thread; a null result becomes an empty info
        // object, so the check below simply fails instead of throwing.
        getDisposables().add(
                Single.fromCallable(new Callable<TXVideoEditConstants.TXVideoInfo>() {
                    @Override
                    public TXVideoEditConstants.TXVideoInfo call() throws Exception {
                        TXVideoEditConstants.TXVideoInfo result = EffectManager.getInstance().readVideoInfo(videoPath);
                        return result == null ? new TXVideoEditConstants.TXVideoInfo() : result;
                    }

                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(videoInfo -> {
                            // The measured size replaces the earlier estimate only when it has a
                            // positive width and the cache still holds a current video; the
                            // captured entity is updated directly.
                            if (videoInfo.width > 0 && ShortVideoCache.getInstance().getCurrentVideo() != null) {
                                videoEntity.mVideoWidth = videoInfo.width;
                                videoEntity.mVideoHeight = videoInfo.height;
                                videoWidth = videoInfo.width;
                                videoHeight = videoInfo.height;
                            }
                        }, throwable -> ignoreError(throwable)));
        videoDataSourceViewModel.loadCommWordsTypes();
        // Observes chosen phrases; peekContent reads the event without consuming it.
        videoDataSourceViewModel.getCommWordsData().observe(this, new Observer<Event<ShortVideoCommWords>>() {
            @Override
            public void onChanged(final Event<ShortVideoCommWords> event) {
                if (event != null) {
                    String currentDescription = descriptionEdit.getText().toString().trim();
                    // Nothing happens when the chosen phrase is already the description, which
                    // also covers a value delivered again to a new observer.
                    if (event.peekContent().text.equals(currentDescription)) {
                        return;
                    }
                    // Text the user already typed is never overwritten without confirmation; an
                    // empty field is filled straight away.
                    if (!TextUtils.isEmpty(currentDescription)) {
                        showReplaceTipsDialog();
                    } else {
                        fillCommWords();
                    }
                }
            }
        });
    }

    /**
     * Asks before replacing typed text; only the confirm button calls fillCommWords, and cancel
     * keeps the current text.
     */
    private void showReplaceTipsDialog() {
        final TipsDialogFragment dialog = TipsDialogFragment.newInstance(true, true);
        dialog.setTipsText(getString(R.string.comm_words_replace_hint));
        dialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                fillCommWords();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(getChildFragmentManager(), "TipsDialogFragment");
    }

    private void fillCommWords() {
        // Reads the latest value from the LiveData rather than the event that triggered the
        // dialog, so it fills whatever phrase is current when confirmation happens.
        Event<ShortVideoCommWords> commWordsEvent = videoDataSourceViewModel.getCommWordsData().getValue();
        if (commWordsEvent != null) {
            commWords = commWordsEvent.peekContent();
            String text = commWordsEvent.peekContent().text;
            // Trims the phrase to the 50-character limit shown by updateTitleCount; a 60-character
            // phrase keeps its first 50.
            if (text.length() > 50) {
                text = text.substring(0, 50);
            }
            descriptionEdit.setText(text);
            // Places the cursor after the filled text.
            descriptionEdit.setSelection(text.length());
        }
    }

    @Override
    protected void exitPage() {
        showExitDialog();
    }

    /**
     * Offers three exits: onRestartRecord deletes the temporary files and closes the host; onExit
     * only dismisses and stays here; onCancel deletes the files and returns to MainActivity.
     */
    private void showExitDialog() {
        final ShortVideoPublishExitDialogFragment exitDialog = ShortVideoPublishExitDialogFragment.newInstance();
        exitDialog.setExitRecordListener(new ExitRecordVideoDialogFragment.ExitRecordListener() {
            @Override
            public void onRestartRecord() {
                deleteTempFiles();
                finishHostActivity();
            }

            @Override
            public void onExit() {
                exitDialog.dismiss();
            }

            @Override
            public void onCancel() {
                exitDialog.dismiss();
                deleteTempFiles();
                openMainActivity();
            }
        });
        exitDialog.show(getChildFragmentManager(), "ShortVideoPublishDialogFragment");
    }

    /**
     * 删除本地缓存的文件
     */
    private void deleteTempFiles() {
        // The current paths are copied into locals before the asynchronous deletes are queued.
        String videoPath = this.videoPath;
        String coverPath = this.coverPath;
        VideoUploadManager.getInstance().deleteFileAsync(videoPath);
        VideoUploadManager.getInstance().deleteFileAsync(coverPath);
    }

    /**
     * 加载视频指定时间的帧作为封面
     */
    private void loadFrameCover(long timeMills) {
        // Decodes one frame at the given time with frame option 3 and no disk caching.
        RequestOptions options = RequestOptions.frameOf(timeMills).set(VideoDecoder.FRAME_OPTION, 3).diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(this)
                .load(videoPath)
                .apply(options)
                .into(coverImage);
    }

    private void loadBitmapCover(final Bitmap bitmap) {
        // Shows a frame that ShortVideoCache already holds, so no decoding of the video is needed.
        Glide.with(this)
                .load(bitmap)
                .into(coverImage);
    }

    @Override
    protected void onDataLoaded() {
        // Tapping the question mark hides the first-visit hint, which also stops its pending fade,
        // and opens the rules dialog.
        findView(R.id.frag_publish_video_question_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                findView(R.id.rule_alert_tv).setVisibility(View.GONE);
                ReviewRuleDialogFragment.newInstance().show(getChildFragmentManager(), "ReviewRuleDialogFragment");
            }
        });
        saveToAlbumView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                // The new state is the inverse of the stored setting, not of the view, and it is
                // saved globally and copied to the cached entity; the other two toggles follow the
                // same pattern.
                final boolean newState = !AppSettings.getInstance().isVideoSaveToLocal();
                saveToAlbumView.setSelected(newState);
                AppSettings.getInstance().setVideoSaveToLocal(newState);
                VideoEntity videoEntity = ShortVideoCache.getInstance().getCurrentVideo();
                if (videoEntity != null) {
                    videoEntity.mSaveToAlbum = newState ? 1 : 0;
                }
            }
        });
        syncDynamicView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                final boolean newState = !AppSettings.getInstance().isSyncVideoToDynamic();
                syncDynamicView.setSelected(newState);
                AppSettings.getInstance().setSyncVideoToDynamic(newState);
                VideoEntity videoEntity = ShortVideoCache.getInstance().getCurrentVideo();
                if (videoEntity != null) {
                    videoEntity.mSyncDynamicState = newState ? 1 : 0;
                }
            }
        });
        sayHelloView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                final boolean newState = !AppSettings.getInstance().isAllowSayHello();
                sayHelloView.setSelected(newState);
                AppSettings.getInstance().setAllowSayHello(newState);
                VideoEntity videoEntity = ShortVideoCache.getInstance().getCurrentVideo();
                if (videoEntity != null) {
                    videoEntity.mSayHelloState = newState ? 1 : 0;
                }
            }
        });

        descriptionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // The title is stored trimmed, and the counter uses the trimmed length, so "  ab "
                // counts as 2.
                String currentTitle = s.toString().trim();
                VideoEntity videoEntity = ShortVideoCache.getInstance().getCurrentVideo();
                if (videoEntity != null) {
                    videoEntity.mTitle = currentTitle;
                }
                updateTitleCount(currentTitle.length());
            }
        });

        coverImage.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                // Opens a preview of the current video and cover; it does not change the cover.
                VideoPreviewActivity.start(requireContext(), videoPath, coverPath, duration);
            }
        });

        modifyCoverText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                // Request code 666 is the one onActivityResult matches to receive the chosen cover
                // position.
                ModifyCoverActivity.start2(PublishVideoFragment.this, 666, videoWidth, videoHeight, originVideoPath, videoPath, duration);
            }
        });

        locationLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(final View v) {
                // The permission helper is created lazily, the first time the location row is
                // tapped.
                ensurePermissionHelper();
                getDisposables().add(
                        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                                .subscribe(granted -> {
                                    // If either location permission is refused, a toast is shown
                                    // and the location dialog is not opened.
                                    if (!granted) {
                                        ToastUtils.show(getString(R.string.permission_denied));
                                        return;
                                    }
                                    showLocationDialog();
                                }));
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful result for request 666; a cancelled cover edit leaves the
        // cover and position unchanged.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing extra reads as 0, which counts as a valid position at the start of the
                // video.
                long position = data.getLongExtra("video_position", 0L);
                // The cover is redrawn only when the position changed. The cache is keyed by
                // position/1000, so 2500 ms looks up entry 2; without a cached bitmap the frame is
                // decoded from the video.
                if (videoPositionMs != position) {
                    Bitmap bitmap = ShortVideoCache.getInstance().getBitmap(position / 1000);
                    if (bitmap != null) {
                        loadBitmapCover(bitmap);
                    } else {
                        loadFrameCover(position);
                    }
                }
                videoPositionMs = position;
                Logger.log("videoPositionMs===" + videoPositionMs);
                // Any position from 0 up marks the cover as changed; only the initial -1 does not.
                hasVideoPosition = position > -1;
            }
        }
    }

    /**
     * 选择位置
     */
    private void showLocationDialog() {
        ChooseLocationDialog dialog = ChooseLocationDialog.newInstance();
        dialog.setCloseLabel(getString(R.string.cancel));
        dialog.setTitleText(getString(R.string.add_location));
        dialog.setHintText(getString(R.string.search_location));
        // The dialog's x and y are stored as latitude and longitude in onLocationChosen.
        dialog.setOnLocationChosenListener((location, x, y) -> onLocationChosen(location, x, y));
        dialog.showWithLocation(getChildFragmentManager(), null);
    }

    /**
     * 选择位置回调
     */
    private void onLocationChosen(String location, double x, double y) {
        // The "don't show location" label acts as a clear command: the address becomes empty, the
        // coordinates become NaN, and the row shows the add-location prompt again.
        if (getString(R.string.dont_show_location).equals(location)) {
            this.address = "";
            this.latitude = Double.NaN;
            this.longitude = Double.NaN;
            showLocationText(getString(R.string.add_location));
        } else {
            this.address = location;
            this.latitude = x;
            this.longitude = y;
            showLocationText(location);
        }

        // The result is mirrored onto the cached entity so that the saved video carries it.
        VideoEntity videoEntity = ShortVideoCache.getInstance().getCurrentVideo();
        if (videoEntity != null) {
            videoEntity.mAddress = address;
            videoEntity.mLat = latitude;
            videoEntity.mLng = longitude;
        }
    }

    /**
     * 初始化权限请求工具
     */
    private void ensurePermissionHelper() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(requireActivity());
        }
    }

    /**
     * 显示位置
     */
    private void showLocationText(final String location) {
        locationText.setText(location);
    }

    /**
     * 更新标题计数
     */
    private void updateTitleCount(int count) {
        // The limit of 50 matches the truncation in fillCommWords; the format comes from the
        // text_length_limit_num resource.
        textLimitText.setText(getString(R.string.text_length_limit_num, count, 50));
    }

    /**
     * 存储视频数据库, 并开始上传
     */
    private void onPublishClick() {
        // Returns without showing loading when checkNetwork reports no connection.
        if (!checkNetwork()) {
            return;
        }
        VideoEntity videoEntity = ShortVideoCache.getInstance().getCurrentVideo();
        if (videoEntity == null) {
            return;
        }
        final String currentTitle = videoEntity.mTitle;
        // Titles under 10 characters are rejected; for example, a 9-character title shows the tip
        // and stops here. The length is taken from the trimmed text stored by the text watcher.
        if (TextUtils.isEmpty(currentTitle) || currentTitle.length() < 10) {
            ToastUtils.show(getString(R.string.short_video_title_least_words_tips));
            return;
        }
        // The loading indicator stays up through the rest of the chain and is dismissed on phrase
        // failure, in onGenerateFinish, or in uploadAndOpenMain.
        showLoading(false);
        if (!TextUtils.isEmpty(currentTitle)) {
            // The title is submitted with type "7", and its result decides whether publishing
            // continues.
            videoDataSourceViewModel.submitCommWords(currentTitle, "7").observe(this, new Observer<CommRespData>() {
                @Override
                public void onChanged(final CommRespData commRespData) {
                    onPublishResult(commRespData);
                }
            });
        } else {
            uploadCover();
        }
    }

    private void onPublishResult(final CommRespData commRespData) {
        if (commRespData.success) {
            uploadCover();
        } else {
            dismissLoading();
            // An errorCode of -1 shows the generic request-failed text; any other error shows the
            // message returned in the response.
            ToastUtils.show(commRespData.errorCode == -1 ? getString(R.string.request_fail) : commRespData.errorMsg);
        }
    }

    /**
     * 生成封面图
     */
    private void uploadCover() {
        // Without a chosen position, the entity keeps the cover path set in initData.
        if (hasVideoPosition) {
            Bitmap bitmap = ShortVideoCache.getInstance().getBitmap(videoPositionMs / 1000);
            if (bitmap != null) {
                // 存在bitmap 则通过bitmap生成封面
                Logger.log("publishClick 通过bitmap 生成封面图");
                // A cached bitmap for the chosen second is saved as the cover; otherwise
                // CoverGenerator extracts the frame at that second. Both callbacks then store the
                // resulting URL on the entity.
                CoverGenerator.getInstance().saveCover(url -> onCoverUploaded(url), bitmap);
            } else {
                CoverGenerator.getInstance().saveFrameCover(url -> onFrameCoverUploaded(url), videoPositionMs / 1000);
            }
        } else {
            // 没有调整封面, 使用默认的封面
            saveVideoEntity();
        }
    }

    private void onCoverUploaded(final String url) {
        VideoEntity videoEntity = ShortVideoCache.getInstance().getCurrentVideo();
        if (videoEntity != null) {
            videoEntity.mVideoCoverPath = url;
        }
        saveVideoEntity();
    }

    private void onFrameCoverUploaded(final String url) {
        VideoEntity videoEntity = ShortVideoCache.getInstance().getCurrentVideo();
        if (videoEntity != null) {
            videoEntity.mVideoCoverPath = url;
        }
        saveVideoEntity();
    }

    /**
     * 保存视频实体
     */
    private void saveVideoEntity() {
        VideoEntity videoEntity = ShortVideoCache.getInstance().getCurrentVideo();
        if (videoEntity != null) {
            // Marks the entity with upload state -1 before it is inserted into the database.
            videoEntity.mUploadState = -1;
        }
        // The insert runs on the IO scheduler; publishToUgc runs on the main thread once it
        // completes.
        getDisposables().add(
                videoDataSourceViewModel.insertVideo(videoEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> publishToUgc()));
    }

    /**
     * 存储到相册
     */
    private void publishToUgc() {
        // When album saving is on, the video is exported through VideoGenerateKit with both
        // watermarks before upload; otherwise the chain moves straight on with loading still
        // shown.
        if (saveToAlbumView.isSelected()) {
            // 未初始化时先初始化
            if (!EffectManager.getInstance().isInitialized()) {
                // EffectManager is initialised here if needed, because this step may run without
                // it having been set up earlier.
                EffectManager.getInstance().init(requireContext());
            }
            Logger.log("mVideoPath===" + videoPath);
            EffectManager.getInstance().setVideoPath(videoPath);
            TXVideoEditConstants.TXVideoInfo tXVideoEditConstants = EffectManager.getInstance().getVideoInfo();
            // The cut range runs from 0 to the full duration, so the export keeps the whole clip.
            EffectManager.getInstance().setCutRange(0L, duration);
            VideoGenerateKit.getInstance().setSaveToDCIM(true);
            VideoGenerateKit.getInstance().setVideoInfo(tXVideoEditConstants);
            // Completion comes back through cancelCallback, which carries the chain forward.
            VideoGenerateKit.getInstance().setOnGenerateListener(cancelCallback);
            // setPublish(false) is passed to the kit, while setSaveToDCIM(true) targets the device
            // gallery.
            VideoGenerateKit.getInstance().setPublish(false);
            VideoGenerateKit.getInstance().setTailWaterMarkEnabled(true);
            VideoGenerateKit.getInstance().setWaterMarkEnabled(true);
            VideoGenerateKit.getInstance().prepareWaterMark();
            VideoGenerateKit.getInstance().prepareTailWaterMark();
            VideoGenerateKit.getInstance().startGenerate();
        } else {
            loadVideoEntities();
        }
    }

    /**
     * This callback closes the loading dialog and then queues the video for upload.
     */
    private final VideoGenerateKit.OnGenerateListener cancelCallback = new VideoGenerateKit.OnGenerateListener() {
        @Override
        public void onGenerateFinish() {
            dismissLoading();
            loadVideoEntities();
        }
    };

    /**
     * 加载视频列表
     */
    private void loadVideoEntities() {
        // Looks up the stored rows for this video path on the IO scheduler; a null result becomes
        // an empty list so the main-thread handler always receives a list.
        getDisposables().add(
                Single.fromCallable(new Callable<List>() {
                    @Override
                    public List call() throws Exception {
                        List<VideoEntity> videoEntities = videoDataSourceViewModel.queryVideos(videoPath);
                        return videoEntities == null ? new ArrayList(1) : videoEntities;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(videoEntities -> onVideoListLoaded(videoEntities),
                                throwable -> onVideoListError(throwable)));
    }

    /**
     * Swallows errors from the video-info read so that a failed read leaves the earlier size in
     * place.
     */
    private static void ignoreError(Throwable throwable) throws Exception {
    }

    /**
     * When a stored row exists, the first one becomes the current video and is queued directly; an
     * empty list asks the upload manager to load its pending videos instead.
     */
    private void onVideoListLoaded(List videoEntities) throws Exception {
        if (videoEntities.size() > 0) {
            VideoEntity videoEntity = (VideoEntity) videoEntities.get(0);
            ShortVideoCache.getInstance().setCurrentVideo(videoEntity);
            uploadAndOpenMain(false);
        } else {
            uploadAndOpenMain(true);
        }
    }

    /**
     * A failed lookup takes the same path as an empty list.
     */
    private void onVideoListError(Throwable throwable) throws Exception {
        uploadAndOpenMain(true);
    }

    private void uploadAndOpenMain(boolean load) {
        dismissLoading();
        ToastUtils.show(getString(R.string.video_uploading));
        // A running manager or a found row means the current video is added directly; only an idle
        // manager with no row found calls loadPendingVideos.
        if (VideoUploadManager.getInstance().isRunning() || !load) {
            VideoUploadManager.getInstance().addPendingVideo(ShortVideoCache.getInstance().getCurrentVideo());
        } else {
            VideoUploadManager.getInstance().loadPendingVideos();
        }
        // The current video is cleared after the hand-off so no later screen reuses it.
        ShortVideoCache.getInstance().clearCurrentVideo();
        openMainActivity();
    }

    private void openMainActivity() {
        // MainActivity is started before the host finishes, so the user lands on the main screen.
        Intent intent = new Intent(requireActivity(), MainActivity.class);
        requireActivity().startActivity(intent);
        finishHostActivity();
    }

    @Override
    protected boolean hasTopBar() {
        // Returns false; the toolbar in this layout is still configured through initTopBarViews
        // and the setTopBar calls in onContentReady.
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same four keys that parseArguments reads, so onViewStateRestored can restore
        // them.
        outState.putString("video_cover", coverPath);
        outState.putString("origin_video_path", originVideoPath);
        outState.putLong("duration", duration);
        outState.putString("video_path", videoPath);
    }

    @Override
    public void onViewStateRestored(@Nullable final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A fresh start passes null, so the launch arguments are only replaced when the fragment
        // is rebuilt from a saved state.
        if (savedInstanceState != null) {
            parseArguments(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the cover frames held in ShortVideoCache once the screen is destroyed.
        ShortVideoCache.getInstance().clearBitmaps();
    }
}
