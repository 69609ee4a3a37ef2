/*
 * Abstract activity base that sets up each screen in a fixed order: onCreate optionally sets the
 * subclass layout and calls initView, applies ImmersionBar status-bar styling, and installs a
 * default DialogProvider. The first onResume then runs initData and initListener once, guarded by
 * the initialized flag. Two loading mechanisms sit side by side: the DialogProvider hands out
 * LoadingDialog instances, while showLoading and hideLoading manage a LoadingDialogFragment.
 * Subclasses turn individual steps off through the should* and isStatusBarDark hooks.
 */
package com.calvevik.date.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseActivity extends AppCompatActivity {
    public Context context;
    protected boolean initialized;
    private LoadingDialog dialog;
    protected LoadingDialogFragment loadingDialog;
    public DialogProvider dialogProvider;
    /** Set by the launcher when it finds the app's task already running. */
    protected static boolean mainActivityShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (shouldSetContentView()) {
            // initView runs only when the base class sets the layout, so a subclass that returns
            // false from shouldSetContentView must build its views itself.
            setContentView(getLayoutId());
            initView();
        }
        if (shouldUseImmersionBar()) {
            ImmersionBar.with(this).statusBarDarkFont(isStatusBarDark()).init();
        }
        if (shouldInitDialog()) {
            // This runs after initView, so a provider a subclass assigns in initView is kept,
            // because initDialogProvider only fills a null field.
            initDialogProvider();
        }
    }

    private void initDialogProvider() {
        if (dialogProvider == null) {
            dialogProvider = new DialogProvider() {
                @Override
                public Dialog getDialog() {
                    // Each getDialog call builds a new LoadingDialog and overwrites the dialog
                    // field with it.
                    dialog = new LoadingDialog(BaseActivity.this);
                    return dialog;
                }
            };
        }
    }

    protected void showLoading(boolean cancelable) {
        // 先关闭，
        hideLoading();

        // hideLoading has just set loadingDialog to null, so this branch runs on every call and
        // each show uses a new fragment with the given cancelable flag.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setCancelable(cancelable);
        }

        loadingDialog.show(getSupportFragmentManager(), "LoadingDialogFragment");
    }

    protected void hideLoading() {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike onCreate, this step waits for the first resume, and later resumes skip it; a
        // subclass can reset initialized, since it is protected, to run both calls again.
        if (!initialized) {
            initialized = true;
            initData();
            initListener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected boolean isStatusBarDark() {
        return true;
    }

    protected boolean shouldSetContentView() {
        return true;
    }

    protected boolean shouldInitDialog() {
        return true;
    }

    protected boolean shouldUseImmersionBar() {
        return true;
    }
}
