/*
 * Shows a modal message with a single acknowledge button. The text travels in the arguments set by
 * the one-argument constructor, and onCreateDialog inflates the layout into a platform
 * AlertDialog, fills in the text, and stops outside taps from closing it. The acknowledge button
 * dismisses the dialog and reports the click to the Sensors Data SDK, and each lifecycle override
 * forwards its event to FragmentTrackHelper after calling super.
 */
package com.calvevik.date.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;

public class UpOrKeepDialog extends DialogFragment {

    /**
     * Taken from the host activity in onCreateDialog and used only to build the AlertDialog.
     */
    private Context context;

    private TextView contentText;

    /**
     * Used by the fragment manager when it recreates the dialog; the arguments are restored.
     */
    public UpOrKeepDialog() {
    }

    /**
     * The text is kept in arguments rather than a field, so a recreated instance, which goes
     * through the no-argument constructor, still finds it.
     */
    public UpOrKeepDialog(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        setArguments(bundle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        WeakReference<Activity> weakReference = new WeakReference<>(getActivity());
        context = weakReference.get();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated with no parent because the layout is handed to AlertDialog.Builder.setView
        // below.
        View view = weakReference.get().getLayoutInflater().inflate(R.layout.dialog_up_or_keep, null);

        view.findViewById(R.id.btn_know).setOnClickListener(v -> onKnowClicked(v));

        contentText = view.findViewById(R.id.tv_content);

        // Read on each dialog creation, so the same text appears after the fragment is recreated.
        String content = getArguments().getString("content");
        contentText.setText(content);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        setTransparentBackground(dialog);

        // Taps outside the dialog do not close it, leaving the button as the way out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void onKnowClicked(View view) {
        dismiss();
        // The click is reported after dismiss() is called, with the button view as the tracked
        // view.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 让背景透明
     *
     */
    private void setTransparentBackground(AlertDialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this,view,savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this,isVisibleToUser);
    }
}
