/*
 * Presents a web page as a bottom sheet. newInstance stores the URL in the arguments, and
 * onCreateView inflates a layout whose container is clipped to rounded corners. It then puts a
 * CommWebViewFragment for that URL into that container through the child fragment manager. onStart
 * sizes the window to the full screen width and three quarters of the screen height plus the
 * status bar height. The lifecycle overrides pass each event to the analytics SDK's
 * FragmentTrackHelper.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.calvevik.date.R;
import com.calvevik.date.main.webview.CommWebViewFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public class ActivitiesHalfScreenDialogFragment extends DialogFragment implements View.OnClickListener {
    private String url;
    private View rootView;
    private FrameLayout container;

    public static ActivitiesHalfScreenDialogFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        ActivitiesHalfScreenDialogFragment fragment = new ActivitiesHalfScreenDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content view is set, which the framework does after
        // onCreateView returns; it removes the dialog's title bar.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the root's own layout size is dropped and the window
        // size set in onStart decides the size.
        rootView = inflater.inflate(R.layout.dialog_live_activities, null);
        setupContainer(rootView);
        loadWebFragment();
        setupPlaceholder();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.picker_dialog_anim);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = this.getResources().getDisplayMetrics().widthPixels;
        // Example: on a 2340 px tall screen with a 72 px status bar, the height is 2340 * 3 / 4 +
        // 72 = 1755 + 72 = 1827 px. The integer division truncates before the status bar height is
        // added.
        lp.height = this.getResources().getDisplayMetrics().heightPixels * 3 / 4
                + com.gyf.immersionbar.ImmersionBar.getStatusBarHeight(requireActivity());
        window.setAttributes(lp);
    }

    private void setupContainer(View rootView) {
        container = rootView.findViewById(R.id.fl_dialog_live_activities);
        // Outline clipping exists from API 21 on, so older devices show square corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int radius = getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            container.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Uses the view's current width and height each time the outline is requested,
                    // so the rounded rectangle follows the container's size.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            container.setClipToOutline(true);
        }
    }

    private void setupPlaceholder() {

    }

    private void loadWebFragment() {
        Bundle arguments = getArguments();
        // Reads the URL stored by newInstance and keeps it in the url field.
        url = arguments.getString("url");

        CommWebViewFragment fragment = CommWebViewFragment.newInstanceWithBar(url, "", "", true);
        // The target ID refers to the container inside this dialog's layout. Using the child
        // fragment manager ties the web fragment's lifecycle to this dialog.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_dialog_live_activities, fragment, ActivitiesHalfScreenDialogFragment.class.getSimpleName())
                .commit();
    }


    @Override
    public void onClick(View v) {
        dismiss();
        // The view is dismissed first, and then the click is reported to the analytics SDK.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each tracking override calls super first, then the matching FragmentTrackHelper method,
        // so the SDK follows this fragment's visibility and lifecycle.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
