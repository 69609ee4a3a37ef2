/*
 * Base for the app's bottom sheets. It calls the subclass hooks in a fixed order: handleArguments
 * in onCreate when there are arguments, then initView and initData once the view exists. In
 * onStart it finds the material sheet container, applies getDialogHeight as its height and peek
 * height, and expands it. Requests added to getDisposables are cleared when the view is destroyed.
 */
package com.calvevik.date.view.dialog.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvevik.date.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the bottom sheets: inflates getLayoutId(), calls handleArguments/initView/initData, and on
 * start gives the sheet getDialogHeight() and opens it fully expanded.
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    protected View rootView;
    /**
     * Created on the first getDisposables call.
     */
    private CompositeDisposable disposables;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected void handleArguments(Bundle arguments) {
    }

    /** True: the transparent sheet style is applied in onCreate; false: getTheme() decides. */
    protected boolean isCustomDialogEnabled() {
        return true;
    }

    /** Height of the sheet in pixels, or a LayoutParams constant; 0 or less than WRAP keeps the default. */
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built from it.
        if (isCustomDialogEnabled()) {
            setStyle(STYLE_NORMAL, R.style.BottomSheetTransparentStyle);
        }
        if (getArguments() != null) {
            handleArguments(getArguments());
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
        initView(view);
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        FrameLayout sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }
        int height = getDialogHeight();
        ViewGroup.LayoutParams params = sheet.getLayoutParams();
        // Example: 600 sets both the height and the peek height to 600 px. MATCH_PARENT (-1) sets
        // only the height, and WRAP_CONTENT (-2) or 0 change neither.
        if (params != null && (height > 0 || height == ViewGroup.LayoutParams.MATCH_PARENT)) {
            params.height = height;
            sheet.setLayoutParams(params);
        }
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
        if (height > 0) {
            behavior.setPeekHeight(height);
        }
        // The sheet is always expanded, so one taller than its peek height opens fully instead of
        // partly.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    @Override
    public void onDestroyView() {
        if (disposables != null) {
            // clear disposes the current requests but leaves the container usable, so a re-created
            // view can add new ones.
            disposables.clear();
        }
        super.onDestroyView();
    }
}
