/*
 * Loading dialog that lets callers register several show, dismiss and cancel listeners, instead of
 * the single one that Dialog keeps. The constructor installs one internal listener of each kind on
 * the base class, and the public setters only add to lists. Each internal listener runs its list
 * in order and then empties it, so every registration fires once.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calvevik.date.R;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.List;

public class LoadingDialog extends Dialog {

    private boolean svgaLoading;
    private List<OnShowListener> showListeners;
    private List<OnDismissListener> dismissListeners;
    private List<OnCancelListener> cancelListeners;
    private final SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            if (!isShowing()) {
                videoItem.clear();
            }
            svgaLoading = false;
        }

        @Override
        public void onError() {
            svgaLoading = false;
        }
    };

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_loading);
        setContentView(R.layout.dialog_loading);

        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
    }

    private void bindListeners() {
        // super is used so these internal listeners reach Dialog itself. Calling the overridden
        // setters here would only add to the lists.
        super.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showListeners != null) {
                    for (OnShowListener listener : showListeners) {
                        listener.onShow(dialog);
                    }
                    // Clearing after the loop means a listener added before a show fires at that
                    // show only. It must be added again to fire on the next show.
                    showListeners.clear();
                }
            }
        });
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListeners != null) {
                    for (OnDismissListener listener : dismissListeners) {
                        listener.onDismiss(dialog);
                    }
                    dismissListeners.clear();
                }
            }
        });
        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListeners != null) {
                    for (OnCancelListener listener : cancelListeners) {
                        listener.onCancel(dialog);
                    }
                    cancelListeners.clear();
                }
            }
        });
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // Lists are created lazily. Null listeners are ignored and the same instance is never
        // added twice, so repeated calls with one listener still fire it once.
        if (cancelListeners == null) {
            cancelListeners = new ArrayList<>(1);
        }
        if (null != listener && !cancelListeners.contains(listener)) {
            cancelListeners.add(listener);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        if (dismissListeners == null) {
            dismissListeners = new ArrayList<>(1);
        }
        if (null != listener && !dismissListeners.contains(listener)) {
            dismissListeners.add(listener);
        }
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        if (showListeners == null) {
            showListeners = new ArrayList<>(1);
        }
        if (null != listener && !showListeners.contains(listener)) {
            showListeners.add(listener);
        }
    }

    private void initData() {

    }

    @Override
    public void dismiss() {
        // This passes straight through to Dialog.dismiss, which triggers the internal dismiss
        // listener and so the registered list.
        super.dismiss();
    }
}
