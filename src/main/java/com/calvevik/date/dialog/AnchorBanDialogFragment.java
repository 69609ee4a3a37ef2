/*
 * Shows a centred notice with a ban reason and a single confirm button that closes it. The reason
 * travels in the fragment arguments: the one-argument constructor stores it, and onCreate reads it
 * into a field. onCreateView then binds the two text views, writes the reason and sets this
 * fragment as the button's click listener. onStart makes the window background transparent and
 * sets a width from a dimension resource, with the height wrapping the content. The other
 * overrides report lifecycle and visibility changes to the analytics SDK.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

/**
 * 主播被封禁提示对话框
 */
public class AnchorBanDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView reasonText;
    private TextView confirmButton;
    private String reason;
    private Window window;
    private View rootView;

    /**
     * The reason is kept in the arguments, so a dialog the framework re-creates after the activity
     * is re-created (through the no-argument constructor below) still shows it.
     */
    public AnchorBanDialogFragment(String reason) {
        Bundle args = new Bundle();
        args.putString("reason", reason);
        setArguments(args);
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment, and it
     * restores the saved arguments onto the new instance before onCreate runs.
     */
    public AnchorBanDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so showReason already sees the value; a null reason shows as
        // empty text.
        reason = getArguments().getString("reason");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the dialog's content view is set; removes the dialog's title area.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_frag_anchor_ban, null);
        bindViews(rootView);
        // Order matters: bindViews must run before showReason and setListeners, because both use
        // the fields it sets.
        showReason();
        setListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        reasonText = rootView.findViewById(R.id.tv_dialog_anchor_ban_reason);
        confirmButton = rootView.findViewById(R.id.tv_dialog_anchor_ban_i_know);
    }

    private void showReason() {
        reasonText.setText(reason);
    }

    private void setListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The confirm button is the only view wired to this method; it dismisses first and then
        // reports the click to the analytics SDK.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dialog is centred, with its width set from the sw_dp_200 dimension in pixels. The
        // view was inflated without a parent, so this window size overrides the layout's own size.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_200);
        layoutParams.height = (int) (WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
