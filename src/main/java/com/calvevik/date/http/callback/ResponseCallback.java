package com.calvevik.date.http.callback;

import android.app.Dialog;
import android.content.DialogInterface;

import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.tools.ToastUtils;

import io.reactivex.disposables.Disposable;

/**
 * Callback that shows the provider's dialog from onStart until the request ends. A cancelable
 * dialog cancels the request when the user dismisses it. An error shows its message (the server's msg) as a toast.
 */
public abstract class ResponseCallback<T> extends ApiCallback<T> {
    private final DialogProvider provider;
    private final boolean showProgress;
    private final boolean cancelable;
    private Dialog dialog;
    private Disposable disposable;

    public ResponseCallback(DialogProvider provider) {
        this(provider, true, true);
    }

    public ResponseCallback(DialogProvider provider, boolean showProgress, boolean cancelable) {
        this.provider = provider;
        this.showProgress = showProgress;
        this.cancelable = cancelable;
    }

    /** The running request, disposed when the user cancels the dialog. */
    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void onStart() {
        showProgress();
    }

    @Override
    public void onCompleted() {
        dismissProgress();
    }

    @Override
    public void onError(ApiException e) {
        dismissProgress();
        ToastUtils.show((Object) e.getMessage());
    }

    /** Called when the user cancels the progress dialog. */
    public void onCancelProgress() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void showProgress() {
        if (!showProgress || provider == null) {
            return;
        }
        if (dialog == null) {
            dialog = provider.getDialog();
            if (dialog == null) {
                return;
            }
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        onCancelProgress();
                    }
                });
            }
        }
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (RuntimeException ignored) {
                // The window may be gone (activity finished).
            }
        }
    }

    public void dismissProgress() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // The window may be gone (activity finished).
            }
        }
    }
}
