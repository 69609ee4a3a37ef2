/*
 * Shows a two-button confirmation dialog built from the dialog_add_time layout. Cancel dismisses
 * it, while confirm only calls the OnConfirmListener given through setListener and leaves closing
 * to the caller. onCreateDialog builds a platform AlertDialog around the inflated layout with a
 * transparent window and no outside-tap dismissal. The lifecycle overrides forward each event to
 * FragmentTrackHelper after calling super.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;

public class VoiceAddTimeDialog extends DialogFragment {

  /**
   * Set through setListener; while it is null the confirm button does nothing.
   */
  private OnConfirmListener listener;
  /**
   * Taken from the host activity in onCreateDialog and used only to build the AlertDialog.
   */
  private Context            context;

  /**
   * The listener is a plain field, not an argument, so an instance recreated by the fragment
   * manager starts without one until this is called again.
   */
  public void setListener(OnConfirmListener listener) {
    this.listener = listener;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    WeakReference<Activity> weakReference = new WeakReference<>(getActivity());
    context = weakReference.get();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    View view = weakReference.get().getLayoutInflater().inflate(R.layout.dialog_add_time, null);

    view.findViewById(R.id.tv_cancel).setOnClickListener(new SafeClickListener() {
      @Override
      protected void onClickEvent(View v) {
        dismiss();
      }
    });
    // Confirm does not dismiss; the listener decides whether the dialog closes.
    view.findViewById(R.id.tv_confirm).setOnClickListener(new SafeClickListener() {
      @Override
      protected void onClickEvent(View v) {
        if (listener != null) {
          listener.onConfirm();
        }
      }
    });

    builder.setView(view);

    AlertDialog dialog = builder.create();
    setTransparentBackground(dialog);

    // Taps outside the dialog do not close it, so the buttons are how the user leaves it.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  /**
   * 让背景透明
   *
   */
  private void setTransparentBackground(AlertDialog dialog) {
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

  /**
   * Callback run from the confirm button's click handler while a listener is set.
   */
  public interface OnConfirmListener {

    void onConfirm();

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
  public void onViewCreated(@NonNull @NotNull View view,
      @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
  }
}
