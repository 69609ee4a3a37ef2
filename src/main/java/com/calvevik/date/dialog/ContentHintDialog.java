/*
 * Shows a one-button message dialog whose text and kind come from fragment arguments. The
 * constructor stores both under "content" and "dialog". onCreateDialog inflates the layout through
 * the hosting activity, wires the know button to dismiss, and calls bindContent to fill in the
 * text. The lifecycle overrides at the end forward each event to the analytics
 * FragmentTrackHelper.
 */
package com.calvevik.date.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.lang.ref.WeakReference;

public class ContentHintDialog extends DialogFragment {

    private Context context;

    private TextView contentText;

    public ContentHintDialog(String message, String dialog) {
        Bundle bun = new Bundle();
        bun.putString("content", message);
        bun.putString("dialog", dialog);
        this.setArguments(bun);
    }

    /**
     * Used by the framework to re-create the dialog; the arguments are restored from the saved
     * state.
     */
    public ContentHintDialog() {
    }

    public void showDialog(FragmentManager fragmentManager) {
        super.show(fragmentManager, "GiftRewardRateDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is read once through the weak reference into the context field, and both
        // the builder and the inflater use it. The fragment therefore needs an attached activity
        // when the dialog is created.
        final WeakReference<Activity> weakReference = new WeakReference<>(getActivity());
        context = weakReference.get();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = weakReference.get().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_gift_reward_rate, null);
        contentText = view.findViewById(R.id.tv_content);
        view.findViewById(R.id.btn_know).setOnClickListener(v -> onKnowClicked(v));
        builder.setView(view);

        // bindContent must run after contentText is found, since it writes into that view.
        bindContent();

        AlertDialog dialog = builder.create();
        makeDialogTransparent(dialog);
        // Tapping outside is ignored; the know button dismisses the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void onKnowClicked(View v) {
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void bindContent() {
        // Both arguments must be present, because the kind is compared with equals and the message
        // is used directly. For the kind "match_maker", every comma becomes a line break, so
        // "a,b,c" shows as three lines. Any other kind shows the message unchanged.
        String message = this.getArguments().getString("content");
        if (this.getArguments().getString("dialog").equals("match_maker")) {
            contentText.setText(message.replaceAll(",", "\n"));
        } else {
            contentText.setText(message);
        }
    }

    private void makeDialogTransparent(AlertDialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, isHidden);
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
