/*
 * Shows a centred dialog with a close icon and a button that opens RealIdentityActivity.
 * onCreateView binds the two views and sets this fragment as the listener for both of them.
 * onClick routes on the view id, and both branches dismiss the dialog. Every click is also
 * reported to the analytics helper. onStart sizes the window once the dialog exists.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.calvevik.date.R;
import com.calvevik.date.main.me.realIdentity.RealIdentityActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public class LiveVerifieDialogFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private Window window;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed before the dialog's content is set; DialogFragment sets that
        // content after this view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_frag_live_verifie, null);
        bindViews(rootView);
        setupViews();
        setListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        // The dialog has a fixed width, and its height follows the content.
        windowParams.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_200);
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
    }

    private ImageView closeIcon;
    private Button verifyButton;

    private void bindViews(View container) {
        closeIcon = container.findViewById(R.id.iv_dialog_live_verifie_close);
        verifyButton = container.findViewById(R.id.btn_dialog_live_verifie_now);
    }

    private void setupViews() {
    }

    private void setListeners() {
        closeIcon.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by view id because one listener serves both views.
        int id = view.getId();
        if (id == R.id.btn_dialog_live_verifie_now) {
            // The activity is started before dismiss, while the fragment is still attached and
            // requireActivity can return it.
            RealIdentityActivity.start(requireActivity());
            dismiss();
        } else if (id == R.id.iv_dialog_live_verifie_close) {
            dismiss();
        }
        // Reports the click to analytics whatever the view id, including ids that match neither
        // branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This hook and the overrides below do nothing except forward lifecycle and visibility
        // changes to the analytics helper.
        FragmentTrackHelper.trackOnHiddenChanged(this,hidden);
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
