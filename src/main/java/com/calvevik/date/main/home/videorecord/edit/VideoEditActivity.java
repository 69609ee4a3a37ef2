/*
 * Hosts the KitVideoEdit editor and wires its toolbar: the music, filter, effects and font buttons
 * open the editor's dialogs or VideoEffectActivity, and their icons turn pink while that feature
 * is in use. Intent extras set the editor's video path and EditConfig. Hot music from
 * HotMusicRepository and "selected_bgm" bus events feed the editor's music state, which drives the
 * rotating cover icon and the scrolling marquee. The editor's loading listener shows and dismisses
 * a progress dialog, and cancelling that dialog cancels generation. Back presses go to the editor,
 * which finishes the activity through a listener attached only while resumed.
 */
package com.calvevik.date.main.home.videorecord.edit;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.log.DisplayUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.music.HotMusicRepository;
import com.calvevik.date.main.home.videorecord.dialog.ProgressDialogFragment;
import com.calvevik.date.main.home.videorecord.music.MusicCommActivity;
import com.calvevik.date.main.home.viewmodel.MusicAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.component.timeline.ColorfulProgress;
import com.tencent.qcloud.ugckit.custom.KitVideoEdit;
import com.tencent.qcloud.ugckit.custom.MusicMarqueeView;
import com.tencent.qcloud.ugckit.custom.RecordStateListener;
import com.tencent.qcloud.ugckit.module.editer.EditConfig;
import com.tencent.qcloud.ugckit.module.effect.bubble.BubbleSubtitleManager;
import com.tencent.qcloud.ugckit.module.effect.motion.MotionEffectManager;
import com.tencent.qcloud.ugckit.module.effect.time.TimeEffectManager;
import com.tencent.qcloud.ugckit.module.record.MusicInfo;

import java.util.List;

public class VideoEditActivity extends BaseLazyActivity implements View.OnClickListener {

    private View functionContainer;
    private KitVideoEdit videoEditView;
    private MusicMarqueeView musicMarquee;
    private ImageView filterIcon;
    private ImageView effectsIcon;
    private ImageView musicIcon;
    private ObjectAnimator musicAnimator;
    private ImageView fontIcon;
    private ProgressDialogFragment progressDialog;
    /**
     * Cover URL last loaded into musicIcon; onMusicChanged compares against it so that an
     * unchanged cover is not reloaded and its animation not restarted.
     */
    private String currentCoverUrl;

    /**
     * -1 marks "not set"; readIntentExtras overwrites these, with resolution defaulting to 3.
     */
    private int resolution = -1;
    private int bitRate = -1;
    private int videoFilter = -1;
    private String editVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pan mode is set before super.onCreate, so the window shifts rather than resizes when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        // Goes fullscreen unless DisplayUtils reports that the status bar should stay.
        if (!DisplayUtils.keepStatusBar(getApplicationContext())) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_edit;
    }

    @Override
    protected void initViews() {
        // Extras are read first so the fields hold the launch values for the rest of setup.
        readIntentExtras();
        functionContainer = findViewOf(R.id.act_video_edit_func_container);
        videoEditView = (KitVideoEdit) findViewOf(R.id.act_video_edit);
        ((TextView) findViewOf(R.id.act_video_edit_next)).setOnClickListener(this);

        ImageView backView = (ImageView) findViewOf(R.id.act_video_edit_back_iv);
        backView.setImageResource(R.drawable.back_black);
        // SRC_IN with white recolours the black back arrow white and keeps its shape.
        backView.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
        backView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                onBackPressed();
            }
        });
        LinearLayout musicLayout = (LinearLayout) findViewOf(R.id.act_video_edit_music);
        musicIcon = (ImageView) findViewOf(R.id.act_video_edit_music_iv);
        musicMarquee = (MusicMarqueeView) findViewOf(R.id.act_video_edit_music_mmv);
        musicLayout.setOnClickListener(this);

        LinearLayout filterLayout = (LinearLayout) findViewOf(R.id.act_video_edit_filter);
        filterIcon = (ImageView) findViewOf(R.id.act_video_edit_filter_iv);
        filterLayout.setOnClickListener(this);

        LinearLayout effectLayout = (LinearLayout) findViewOf(R.id.act_video_edit_effects);
        effectsIcon = (ImageView) findViewOf(R.id.act_video_edit_effects_iv);
        effectLayout.setOnClickListener(this);

        LinearLayout fontLayout = (LinearLayout) findViewOf(R.id.act_video_edit_font);
        fontIcon = (ImageView) findViewOf(R.id.act_video_edit_font_iv);
        fontLayout.setOnClickListener(this);
        // Starts in the idle music state: default label, plain icon, no scrolling.
        setMusicName(getResources().getString(R.string.music));
    }

    /**
     * An empty name or the default label resets to idle, with rotation stopped, the bgm icon
     * restored and the marquee still; any other name scrolls, leaving rotation to onMusicChanged.
     */
    private void setMusicName(String musicName) {
        musicMarquee.setText(musicName);
        if (TextUtils.isEmpty(musicName) || getResources().getString(R.string.music).equals(musicName)) {
            stopMusicAnimation();
            musicIcon.setImageResource(R.drawable.video_edit_icon_bgm);
            musicMarquee.stopScroll();
        } else {
            musicMarquee.startScroll();
        }

    }

    private void stopMusicAnimation() {
        musicIcon.clearAnimation();
        // Rotation goes back to 0 so the icon stops upright, not at its last angle.
        musicIcon.setRotation(0);
        if (musicAnimator != null && musicAnimator.isRunning()) {
            musicAnimator.cancel();
        }
    }

    private void startMusicAnimation() {
        // Built once and reused: one turn every 10 s, from 0 to 360, repeating without end.
        if (musicAnimator == null) {
            musicAnimator = ObjectAnimator.ofFloat(musicIcon, "rotation", 0, 360);
            musicAnimator.setInterpolator(new LinearInterpolator());
            musicAnimator.setRepeatCount(ValueAnimator.INFINITE);
            musicAnimator.setRepeatMode(ObjectAnimator.RESTART);
            musicAnimator.setDuration(10000);
        }
        // A running animator is left alone, so a second call doesn't snap the icon back to 0°.
        if (!musicAnimator.isRunning()) {
            musicAnimator.start();
        }
    }

    private void setIconTint(ImageView iconIv, boolean value) {
        // true tints the icon pink and false tints it white; SRC_IN keeps the icon's alpha and
        // replaces its colours.
        iconIv.setColorFilter(value ? Color.parseColor("#FB446F") : 0xffffffff, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are still tracked but trigger nothing.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.act_video_edit_music) {
            videoEditView.showMusicDialog();
        } else if (id == R.id.act_video_edit_filter) {
            videoEditView.showFilterDialog();
        } else if (id == R.id.act_video_edit_effects) {
            // The type goes to VideoEffectActivity as "fragment_type". Any return from it triggers
            // refresh() in onActivityResult, whatever the request or result code.
            openEffectFragment(2);
        } else if (id == R.id.act_video_edit_font) {
            openEffectFragment(6);
        } else if (id == R.id.act_video_edit_next) {
            // Starts video generation; its progress dialog is driven by the loading listener set
            // in initListeners.
            videoEditView.generate();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Both types use request code 2, so the result can't tell them apart; the type reaches
     * VideoEffectActivity only through the extra.
     */
    private void openEffectFragment(int fragmentType) {
        Intent intent = new Intent(this, VideoEffectActivity.class);
        intent.putExtra("fragment_type", fragmentType);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void initData() {
        // The path is set only when the extra was given; refresh runs either way.
        if (!TextUtils.isEmpty(editVideoPath)) {
            videoEditView.setVideoPath(editVideoPath);
        }
        videoEditView.refresh();
        EditConfig config = new EditConfig();
        config.isCutToMax = false;
        // resolution is -1 only if the extra itself held -1, since its default is 3.
        if (resolution != -1) {
            config.resolution = resolution;
        }
        // No watermarks; the result is marked for publishing and not saved to the DCIM gallery.
        config.tailWaterMark = null;
        config.waterMark = null;
        config.isPublish = true;
        config.isSaveToDCIM = false;
        videoEditView.setConfig(config);
    }

    @Override
    protected void initListeners() {
        // Observed with this activity as lifecycle owner, so events stop reaching it once it is
        // destroyed; each value is cast to MusicAction.
        BusLiveDataManager.getInstance().getLiveData("selected_bgm").observe(this,
                action -> applyMusicState((MusicAction) action));
        videoEditView.setOnEditVideoListener(new KitVideoEdit.OnEditListener() {
            @Override
            public void onFunctionVisibleChanged(boolean visible) {
                functionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFilterChanged(int index) {
                // Index 0 leaves the icon white; any higher index tints it.
                setIconTint(filterIcon, index > 0);
            }

            @Override
            public void onMusicLibraryClick(String musicId) {
                // The music library opens with the editor's current selection passed as the
                // selected id.
                String selectedMusicId = videoEditView.getSelectedMusicId();
                MusicCommActivity.startMusicLibrary(VideoEditActivity.this, selectedMusicId, true);
            }

            @Override
            public void onMusicChanged(String coverUrl, String musicName) {
                // If either the cover or the name is missing, the state resets to the default
                // label and the stored cover is dropped, so the next real cover loads again.
                if (TextUtils.isEmpty(coverUrl) || TextUtils.isEmpty(musicName)) {
                    currentCoverUrl = null;
                    setMusicName(getString(R.string.music));
                } else {
                    // Only a new cover URL reloads the image and starts the rotation; the same URL
                    // updates just the name.
                    if (!coverUrl.equals(currentCoverUrl)) {
                        currentCoverUrl = coverUrl;
                        ImageLoader.loadImage(musicIcon.getContext(), coverUrl, musicIcon);
                        startMusicAnimation();
                    }
                    setMusicName(musicName);
                }
            }
        });
        HotMusicRepository.getInstance().getHotMusic(UserSession.getInstance().getAccessToken()).observe(this, musicInfos ->
                onHotMusicLoaded(musicInfos));
        // onStop shows the progress dialog and onCancel dismisses it.
        videoEditView.setOnLoadingListener(new RecordStateListener() {
            @Override
            public void onStop() {
                showWhiteScreenIfNeeded();
            }

            @Override
            public void onCancel() {
                requestWhiteScreenConfig();
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void applyMusicState(MusicAction action) {
        // Ignores null actions and any not flagged for this screen; type 2 clears the music, type
        // 3 applies it, and other types do nothing.
        if (action == null || !action.isFromVideoEditAct) {
            return;
        }
        if (action.actionType == 2) {
            videoEditView.clearMusic();
        } else if (action.actionType == 3) {
            videoEditView.applyMusic(action.musicId, action.localFileFolder, action.localFileName,
                    action.url, action.musicName, action.musicTag, action.duration, action.cover);
        }
    }

    private void onHotMusicLoaded(List musicInfos) {
        // Null or empty lists leave the editor untouched; otherwise the list is set first, then
        // applyRecordConfig applies the repository's current music.
        if (musicInfos == null || musicInfos.size() <= 0) {
            return;
        }
        videoEditView.setHotMusicList(musicInfos);
        applyRecordConfig();
    }

    private void showWhiteScreenIfNeeded() {
        // An open dialog is reused with its progress reset to 0; a new one can't be cancelled by
        // back or an outside touch, and it reports cancel to onProgressCancelled.
        ProgressDialogFragment dialog = progressDialog;
        if (dialog == null) {
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.setCancelListener(VideoEditActivity.this::onProgressCancelled);
            progressDialog.setCancelable(false);
        } else {
            dialog.setProgress(0);
        }
        progressDialog.show(getSupportFragmentManager(), "ProgressDialogFragment");
    }

    /**
     * The dialog is dismissed before the editor is told through cancelGenerate().
     */
    private void onProgressCancelled() {
        requestWhiteScreenConfig();
        videoEditView.cancelGenerate();
    }

    /**
     * Dismisses and drops the dialog so the next showWhiteScreenIfNeeded builds a fresh one; does
     * nothing when none is open.
     */
    private void requestWhiteScreenConfig() {
        ProgressDialogFragment dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            progressDialog = null;
        }
    }

    private void applyRecordConfig() {
        MusicInfo currentMusic = HotMusicRepository.getInstance().getCurrentMusic();
        videoEditView.applyMusicInfo(currentMusic);
    }

    private void readIntentExtras() {
        // Defaults: resolution 3, bit rate and filter -1, path null.
        resolution = getIntent().getIntExtra("resolution", 3);
        bitRate = getIntent().getIntExtra("record_config_bite_rate", -1);
        videoFilter = getIntent().getIntExtra("key_video_filter", -1);
        editVideoPath = getIntent().getStringExtra("key_video_editer_path");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        videoEditView.refresh();
    }

    /**
     * The finish listener is attached only while resumed and removed in onPause. resumePlay() and pausePlay() are
     * paired the same way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videoEditView.setOnVideoEditListener(videoEditListener);
        videoEditView.resumePlay();
        // Icon tints are recomputed from the managers' state on every resume, including after
        // returning from VideoEffectActivity.
        updateEffectIcon();
        updateFontIcon();
    }

    private void updateFontIcon() {
        // Tinted while at least one subtitle bubble exists.
        setIconTint(fontIcon, BubbleSubtitleManager.getInstance().getCount() > 0);
    }

    private void updateEffectIcon() {
        // White only when there is no time effect (-1) and no motion marks: speed -1 with a null
        // or empty list gives white, while speed -1 with one mark, or any other speed, gives pink.
        int speed = TimeEffectManager.getInstance().getCurrentEffect();
        List<ColorfulProgress.MarkInfo> list = MotionEffectManager.getInstance().getMarkInfoList();
        boolean value = true;
        if (speed == -1) {
            if (list == null || list.size() <= 0) {
                value = false;
            }
        }
        setIconTint(effectsIcon, value);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detached while paused so the editor can't finish the activity in that state.
        videoEditView.setOnVideoEditListener(null);
        videoEditView.pausePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and the repository's current music and hot list are cleared
        // before the editor is released last.
        requestWhiteScreenConfig();
        Logger.log("onDestroy =====>");
        HotMusicRepository.getInstance().setCurrentMusic(null);
        HotMusicRepository.getInstance().clearHotMusic();
        videoEditView.release();
    }

    /**
     * super is not called. The activity finishes only when the editor calls videoEditListener.onFinish(),
     * which is attached only while resumed.
     */
    @Override
    public void onBackPressed() {
        videoEditView.backPressed();
    }

    /**
     * Only calls finish(); it is attached to the editor between onResume and onPause.
     */
    private final KitVideoEdit.OnFinishListener videoEditListener = new KitVideoEdit.OnFinishListener() {
        @Override
        public void onFinish() {
            finish();
        }
    };

}
