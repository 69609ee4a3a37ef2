package com.calvevik.date.view.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvevik.date.R;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's dialogs: inflates getLayoutId(), then calls handleArguments, initView and initData.
 * Sizes the window (setDialogSize, or full width at the bottom when isBottomWindowEnabled), routes the
 * back key to onBackPressed and disposes the requests added to getDisposables() when the view goes.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** Told when the dialog has been dismissed. */
    public interface DismissListener {
        void onDismiss();
    }

    /** A single action taken in a dialog (confirm, go on). */
    public interface ActionCallback {
        void onAction();
    }

    protected View rootView;
    protected Activity activity;
    protected Context context;
    /** True once onDestroy ran; async callbacks check it before touching the dialog. */
    protected boolean destroyed;
    private CompositeDisposable disposables;
    private DismissListener dismissListener;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    /** Called in onCreate with the arguments, when there are any. */
    protected void handleArguments(Bundle arguments) {
    }

    /** True: the no-frame transparent style of setNormalStyle is applied in onCreate. */
    protected boolean useNormalStyle() {
        return true;
    }

    protected void setNormalStyle() {
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogStyle);
    }

    /** True: the window is laid out full width at the bottom of the screen. */
    protected boolean isBottomWindowEnabled() {
        return false;
    }

    /** Back key hook; return true to consume it. */
    protected boolean onBackPressed() {
        return false;
    }

    /** Touch hook for the dialog window; return true to consume the event. */
    protected boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useNormalStyle()) {
            setNormalStyle();
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            handleArguments(arguments);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                            && onBackPressed();
                }
            });
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouchEvent(event);
            }
        });
        initView(view);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isBottomWindowEnabled()) {
            Window window = getDialog() == null ? null : getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.BOTTOM;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Sizes the window as a share of the screen; a factor of 0 or less leaves that side wrap_content.
     */
    protected void setDialogSize(float widthFactor, float heightFactor) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = widthFactor > 0 ? (int) (metrics.widthPixels * widthFactor) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = heightFactor > 0 ? (int) (metrics.heightPixels * heightFactor) : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    /** Requests of this dialog; disposed in onDestroyView. */
    public CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public void setOnDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    /** Shows the dialog even after the host saved its state, unless it is already added. */
    public void showSafely(FragmentManager manager, String tag) {
        if (manager == null || isAdded() || manager.isDestroyed()) {
            return;
        }
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        if (disposables != null) {
            disposables.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        context = null;
    }
}
