/*
 * Runs the short-video recording screen. It wires the KitVideoRecord view's buttons and callbacks
 * to camera, torch, music, filter, part deletion and exit actions, and sends finished recordings
 * on to the editor. initData configures the view that initViews binds. Background music chosen on
 * other screens arrives on the "selected_bgm" bus channel. The record view is resumed in onStart
 * only when camera, audio and storage permissions are all granted, stopped in onStop, and released
 * in onDestroy along with the progress dialog and the temp output file.
 */
package com.calvevik.date.main.home.videorecord;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.music.HotMusicRepository;
import com.calvevik.date.business.upload.VideoUploadManager;
import com.calvevik.date.main.home.viewmodel.MusicAction;
import com.calvevik.date.main.home.videorecord.dialog.ProgressDialogFragment;
import com.calvevik.date.main.home.videorecord.edit.VideoEditActivity;
import com.calvevik.date.main.home.videorecord.edit.VideoPickerActivity;
import com.calvevik.date.main.home.videorecord.music.MusicCommActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.ExitRecordVideoDialogFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.custom.KitVideoRecord;
import com.tencent.qcloud.ugckit.custom.RecordStateListener;
import com.tencent.qcloud.ugckit.module.effect.bgm.TCMusicActivity;
import com.tencent.qcloud.ugckit.module.record.RecordConfig;
import com.tencent.qcloud.ugckit.module.record.RecordManager;
import com.tencent.qcloud.ugckit.utils.VideoPathHelper;
import com.tencent.ugc.TXUGCRecord;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordActivity extends BaseLazyActivity {

    /**
     * Bound in initViews. Almost every listener and lifecycle method dereferences it, so nothing
     * may touch it before initViews runs.
     */
    private KitVideoRecord recordView;
    /**
     * Created lazily when loading stops and set back to null on every dismissal, so each loading
     * round gets a fresh dialog unless one is still showing.
     */
    private ProgressDialogFragment progressDialog;

    private boolean goToEditor; // 是否前往编辑页

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK and slides the screen in from the bottom. exitActivity plays the
     * matching slide-out when the screen leaves.
     */
    public static void start(FragmentActivity fa) {
        Intent intent = new Intent(fa, VideoRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fa.startActivity(intent);
        fa.overridePendingTransition(R.anim.video_record_push_bottom_in, 0);
    }

    @Override
    protected void initListeners() {
        // The observer is tied to this activity's lifecycle. Each MusicAction from the bus passes
        // through handleViewModelEvent, which decides whether to clear or apply music.
        BusLiveDataManager.getInstance().<MusicAction>getLiveData("selected_bgm")
                .observe(this, musicAction -> {
                    handleViewModelEvent(musicAction);
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate because requestWindowFeature must be called before any
        // content view is set, and the platform throws if it comes later.
        setupWindow();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean useImmersionBar() {
        // Returns false because the status bar is configured by hand in initViews instead.
        return false;
    }

    @Override
    protected void initViews() {
        // Black status bar with light icons. setTitleBar pads recordView by the status-bar height
        // so its controls are not drawn under the bar.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.black)
                .init();
        recordView = findViewOf(R.id.act_video_record_layout);
        ImmersionBar.setTitleBar(this, recordView);
    }

    @Override
    protected void initData() {
        // Reads the extras first so goToEditor is set before any recording can complete.
        readIntentExtras();
        showWhiteScreenIfNeeded();
        loadHotMusic();

    }

    private void loadHotMusic() {
        // Uses the session's current access token. The result is delivered to updateHotMusic only
        // while this activity's lifecycle is active.
        HotMusicRepository.getInstance().getHotMusic(UserSession.getInstance().getAccessToken())
                .observe(this, this::updateHotMusic);
    }

    /**
     * A null or empty result is ignored, so the list already on the view stays in place.
     */
    private void updateHotMusic(List musicGroups) {
        if (musicGroups != null && musicGroups.size() > 0) {
            recordView.setHotMusicList(musicGroups);
        }
    }

    private void setupWindow() {
        // From API 28 the FLAG_TURN_SCREEN_ON window flag is deprecated in favour of
        // setTurnScreenOn, so the flag is only used on older versions. Keep-screen-on applies on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Applies the shared RecordConfig singleton to the view and attaches every listener the screen
     * uses. Most buttons flip a state flag stored on the view itself.
     */
    private void showWhiteScreenIfNeeded() {
        RecordConfig config = RecordConfig.getInstance();
        recordView.setConfig(config);
        recordView.onRecordPause();
        recordView.onRecordResume();
        // The view calls this back from handleBackPressed. Both the on-screen back button and the
        // system back key end up at the exit dialog.
        recordView.setOnRecordBackListener(this::showExitDialog);
        recordView.setOnBackClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                recordView.handleBackPressed();
            }
        });
        recordView.setCaptureSpeedClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                recordView.setSpeedEnabled(!recordView.isSpeedEnabled());
            }
        });

        recordView.setOnMusicItemClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Music can only be changed while isRecordActionEnabled is true. The library opens
                // with the currently selected music id.
                if (recordView.isRecordActionEnabled()) {
                    MusicCommActivity.startMusicLibrary(VideoRecordActivity.this, recordView.getSelectedMusicId(), false);
                } else {
                    ToastUtils.show(getString(R.string.music_cannot_be_changed));
                }
            }
        });
        recordView.setCountdownSwitchClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                recordView.setCountdownEnabled(!recordView.isCountdownEnabled());
            }
        });
        // beauty
        recordView.setBeautyClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                recordView.restoreBeautyState();
            }
        });
        // filter
        recordView.setFilterClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                openFilter();
            }
        });
        // swap
        recordView.setCameraSwitchClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The view's camera flag is flipped only when a recorder exists and switchCamera
                // returns true. A failed switch therefore leaves the flag matching the real
                // camera.
                boolean newState = !recordView.isFrontCamera();
                TXUGCRecord wrapper = RecordManager.getInstance().getRecord();
                if (wrapper != null && wrapper.switchCamera(newState)) {
                    recordView.setFrontCamera(newState);
                }
            }
        });
        // delete
        recordView.setDelVideoPartClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Taps are ignored while initViews() returns true or a recording is in progress.
                // The confirm dialog appears only when the delete view is visible.
                if (recordView.initViews() || recordView.isRecordInProgress()) {
                    Logger.log("当前正在启动或暂停录制视频操作===>");
                    return;
                }
                View delView = recordView.getDelView();
                if (delView != null && delView.getVisibility() == View.VISIBLE) {
                    showDeleteConfirmDialog();
                }
            }
        });
        // record action
        recordView.setActionListener(new KitVideoRecord.RecordActionListener() {
            @Override
            public void onRecordStart() {

            }
        });

        // loading state
        recordView.setOnLoadingListener(new RecordStateListener() {
            // onStart shows loading, onStop opens the progress dialog, and onCancel closes that
            // dialog.
            @Override
            public void onStart() {
                showLoading(true);
            }

            @Override
            public void onStop() {
                requestWhiteScreenConfig();
            }

            @Override
            public void onCancel() {
                dismissProgressDialog();
            }
        });

        // next btn
        recordView.setNextClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                recordView.finishRecord();
            }
        });

        // flash lamp
        recordView.setFlashLampClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Unlike the camera switch, the view's flash flag changes even when no recorder
                // exists to toggle the torch.
                boolean newState = !recordView.isFlashOn();
                recordView.setFlashOn(newState);
                TXUGCRecord wrapper = RecordManager.getInstance().getRecord();
                if (wrapper != null) {
                    wrapper.toggleTorch(newState);
                }
            }
        });

        recordView.setOnRecordListener(new com.tencent.qcloud.ugckit.module.record.callbacks.RecordPageCallbacks.PrepareListener() {
            @Override
            public void onPrepareDone() {
                // Stops the camera preview before finishing, so the camera is not left previewing
                // while the screen closes.
                TXUGCRecord wrapper = RecordManager.getInstance().getRecord();
                if (wrapper != null) {
                    wrapper.stopCameraPreview();
                }
                exitActivity();
            }
        });

        recordView.setOnMusicChooseListener((musicType, musicId) -> {
            // A musicType of -1 opens the music library. An empty musicId falls back to the view's
            // selected id. Any other type opens TCMusicActivity with that type as "bgm_position".
            if (musicType != -1) {
                startBgmActivity(musicType);
            } else {
                MusicCommActivity.startMusicLibrary(this, TextUtils.isEmpty(musicId) ? recordView.getSelectedMusicId() : musicId, false);
            }
        });

        // The written video goes on to the edit screen (unless the caller asked not to edit).
        recordView.setOnRecordCompleteListener((videoPath, coverPath) -> {
            // Clears both the loading state and the progress dialog. When goToEditor is false
            // nothing else happens and this screen stays open.
            hideLoading();
            dismissProgressDialog();
            if (goToEditor) {
                Intent intent = new Intent(VideoRecordActivity.this, VideoEditActivity.class);
                intent.putExtra("key_video_editer_path", videoPath);
                startActivity(intent);
            }
        });

        recordView.setOnAlbumClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                Intent intent = new Intent(VideoRecordActivity.this, VideoPickerActivity.class);
                // Starts the picker only if some activity resolves the intent, which avoids
                // ActivityNotFoundException.
                ComponentName componentName = intent.resolveActivity(getPackageManager());
                if (componentName != null) {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reuses an existing dialog by resetting its progress to 0. A new dialog cannot be cancelled
     * by back or an outside touch, so its cancel icon is the only way out, through
     * onProgressCancelled. The isAdded check stops the same fragment from being shown twice.
     */
    private void requestWhiteScreenConfig() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.setCancelListener(this::onProgressCancelled);
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setProgress(0);
        }
        if (!progressDialog.isAdded()) {
            progressDialog.show(getSupportFragmentManager(), "ProgressDialogFragment");
        }
    }

    /**
     * Dismissing first and then calling resetMaterials means a cancelled round leaves no dialog
     * behind and the view's materials reset.
     */
    private void onProgressCancelled() {
        dismissProgressDialog();
        recordView.resetMaterials();
    }

    /**
     * Clearing the field makes the next requestWhiteScreenConfig build a new dialog. Repeat calls
     * do nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Opens TCMusicActivity for a result with request code 1, passing the chosen type as
     * "bgm_position".
     */
    private void startBgmActivity(int state) {
        Intent intent = new Intent(this, TCMusicActivity.class);
        intent.putExtra("bgm_position", state);
        startActivityForResult(intent, 1);
    }

    /**
     * onRestartRecord dismisses the dialog and deletes every recorded part. onExit only dismisses
     * it. onCancel clears the cached hot music and finishes the screen.
     */
    private void showExitDialog() {
        ExitRecordVideoDialogFragment fragment = ExitRecordVideoDialogFragment.newInstance();
        fragment.setExitRecordListener(new ExitRecordVideoDialogFragment.ExitRecordListener() {
            @Override
            public void onRestartRecord() {
                fragment.dismiss();
                recordView.deleteAllParts();
            }

            @Override
            public void onExit() {
                fragment.dismiss();
            }

            @Override
            public void onCancel() {
                HotMusicRepository.getInstance().clearHotMusic();
                exitActivity();
            }
        });
        fragment.show(getSupportFragmentManager(), "ExitRecordVideoDialogFragment");
    }

    /**
     * overridePendingTransition must follow finish so that the slide-out applies to this closing
     * transition.
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(0, R.anim.video_record_push_bottom_out);
    }

    private void showDeleteConfirmDialog() {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.del_video_part_msg)
                .setPositiveButton(R.string.btn_confirm, this::onDeleteConfirmed)
                .setNegativeButton(getResources().getString(R.string.btn_cancel), VideoRecordActivity::onDeleteCancelled)
                .create();
        dialog.show();
    }

    /**
     * Removes only the most recently recorded part, then reports the button click to the analytics
     * helper.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        recordView.deleteLastPart();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    /**
     * Static because it touches no activity state. It only dismisses the dialog and reports the
     * click.
     */
    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    /**
     * Actions from the edit screen are ignored here. actionType 2 clears the music, 3 applies the
     * described track, and any other value does nothing.
     */
    private void handleViewModelEvent(@Nullable MusicAction action) {
        if (action == null) {
            return;
        }
        if (action.isFromVideoEditAct) {
            return;
        }
        if (action.actionType == 2) {
            recordView.clearMusic();
        } else if (action.actionType == 3) {
            recordView.applyMusic(action.musicId,
                    action.localFileFolder,
                    action.localFileName,
                    action.url,
                    action.musicName,
                    action.musicTag,
                    action.duration,
                    action.cover);
        }
    }

    private void openFilter() {
        recordView.restoreFilterState();
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to true, so the editor opens unless the caller passes false.
            goToEditor = intent.getBooleanExtra("record_config_go_editer", true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_record;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When any permission is missing the view is not resumed here. onRequestPermissionsResult
        // resumes it once everything is granted.
        if (checkPermissions()) {
            recordView.onResume();
        }
    }

    private boolean checkPermissions() {
        // Below API 23 permissions are granted at install time, so the method returns true
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
            };
            final int permissionCount = permissions.length;
            List<String> list = new ArrayList<>();
            for (int i = 0; i < permissionCount; i++) {
                String permission = permissions[i];
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission);
                }
            }
            // Only the missing permissions are requested, with request code 1. For example, if
            // just CAMERA is missing, the array holds that one entry.
            if (list.size() != 0) {
                ActivityCompat.requestPermissions(this, list.toArray(new String[0]), 1);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onResume() in onStart.
        recordView.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only for configuration changes this activity handles itself instead of being
        // recreated. The view gets the chance to re-lay out for the new orientation.
        recordView.onScreenOrientationChanged();
    }

    /**
     * super is not called, so back presses go through the same handleBackPressed() path as the back button instead
     * of finishing directly.
     */
    @Override
    public void onBackPressed() {
        recordView.handleBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty arrays, such as from an interrupted request, are ignored. If any result is a
        // denial, for example {GRANTED, DENIED}, the method returns without resuming the view.
        if (permissions.length != 0 && grantResults.length != 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            recordView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The temp output file is deleted asynchronously after the dialog and the record view are
        // released.
        super.onDestroy();
        Logger.log("onDestroy =====>");
        dismissProgressDialog();
        Logger.log("finish =====>");
        recordView.release();
        String path = VideoPathHelper.getTempOutputPath();
        VideoUploadManager.getInstance().deleteFileAsync(path);
    }
}
