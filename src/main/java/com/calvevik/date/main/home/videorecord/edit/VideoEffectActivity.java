/*
 * Shows a video effect editor for the effect type passed in the intent, and checks subtitle text
 * on the editor's behalf. The editor's listener is attached in onResume and removed in onPause,
 * and playback is resumed and paused at the same points. The editor is released in onDestroy. For
 * a subtitle check, a non-cancelable loading dialog is shown and the path is submitted through the
 * view model. On success the text is applied to the editor; otherwise an error toast is shown.
 */
package com.calvevik.date.main.home.videorecord.edit;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.common.log.DisplayUtils;
import com.calvevik.date.R;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.main.home.viewmodel.VideoDataSourceViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.tencent.qcloud.ugckit.custom.KitVideoEffect;
import com.tencent.qcloud.ugckit.custom.SubtitleTextChecker;

/**
 * Hosts the effect editor view for one effect type and closes itself when the view's listener
 * reports apply or cancel.
 */
public class VideoEffectActivity extends AppCompatActivity implements SubtitleTextChecker {

    private LoadingDialogFragment loadingDialog;
    private KitVideoEffect effectView;
    private VideoDataSourceViewModel dataSourceViewModel;

    private int effectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_custom_effect);
        // The fullscreen flag is only added when the display has no notch, so content is not drawn
        // under a cutout.
        if (!DisplayUtils.hasNotch(getApplicationContext())) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dataSourceViewModel =
            ViewModelProviders.of(this, RepositoryFactory.createVideoViewModelFactory(this)).get(
                VideoDataSourceViewModel.class
            );

        // A missing "fragment_type" extra gives effect type 0.
        effectType = getIntent().getIntExtra("fragment_type", 0);
        setupEffectView();
    }

    private void setupEffectView() {
        effectView = findViewById(R.id.act_custom_video_effect);
        effectView.setEffectType(effectType);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // All keys keep their default handling, so back reaches onBackPressed.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is attached only while the activity is resumed, so apply or cancel can
        // finish it only from the foreground.
        effectView.setOnVideoEffectListener(effectListener);
        effectView.resumePlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        effectView.pausePlay();
        // Detaching here stops the editor's callbacks from reaching the activity after it is
        // paused.
        effectView.setOnVideoEffectListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        effectView.release();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the editor, and super is not called, so the activity closes only when the
        // editor reports apply or cancel.
        effectView.backPressed();
    }


    private final KitVideoEffect.OnVideoEffectListener effectListener = new KitVideoEffect.OnVideoEffectListener() {
        @Override
        public void onEffectApply() {
            finish();
        }

        @Override
        public void onEffectCancel() {
            finish();
        }
    };

    /**
     * dismissLoading nulls the field, so the null check always passes and a fresh dialog is built
     * with the given cancelable flag each time.
     */
    protected void showLoading(boolean isCancelable) {
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setCancelable(isCancelable);
        }
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }


    /**
     * 关闭loading
     */
    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void checkSubtitleText(String path) {
        showLoading(false);
        // The result is observed with this activity as lifecycle owner, so the callback only
        // arrives while the activity is started, and the loading dialog stays up until it does.
        dataSourceViewModel.submitCommWords(path, "9").observe(this, response -> onEffectResult(path, response));
    }


    private void onEffectResult(String path, CommRespData response) {
        dismissLoading();
        if (response.success) {
            effectView.applySubtitleText(path);
        } else {
            int code = response.errorCode;
            // Error code -1 shows the generic request-fail text; any other code shows the server's
            // errorMsg.
            ToastUtils.show(code == -1 ? getString(R.string.request_fail) : response.errorMsg);
        }
    }
}
