/*
 * Asks the user to confirm a withdrawal one last time, showing the amount together with the stored
 * payout account and nick name. newInstance puts the amount in the fragment arguments;
 * onCreateDialog inflates the layout and setupViews reads those arguments and the preferences to
 * fill the text and wire the buttons. Confirm notifies the listener if one is set, and both
 * buttons dismiss the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.lang.ref.WeakReference;

public class WithdrawConfirmAgainDialog extends DialogFragment {


    private Button cancelButton;
    private Button confirmButton;
    private TextView contentTextView;

    private OnConfirmAgainListener listener;


    /**
     * Keeping the amount in the arguments bundle lets the framework restore it when it recreates
     * the fragment; instances must be made here because setupViews reads these arguments.
     */
    public static WithdrawConfirmAgainDialog newInstance(String money) {
        Bundle args = new Bundle();
        args.putString("money", money);
        WithdrawConfirmAgainDialog fragment = new WithdrawConfirmAgainDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void showDialog(FragmentManager appCompatActivity) {
        super.show(appCompatActivity, "WithdrawConfirmAgainDia");
    }


    public interface OnConfirmAgainListener {



        /**
         * Carries no data; it only signals that the user confirmed.
         */
        void setOnConfrimClickListener();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WeakReference<Activity> activityWeakReference = new WeakReference<>(getActivity());
        Context context = activityWeakReference.get();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        LayoutInflater layoutInflater = activityWeakReference.get().getLayoutInflater();
        View rootView = layoutInflater.inflate(R.layout.dialog_withdraw_confirm_again, null);

        cancelButton = rootView.findViewById(R.id.btn_cancel);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        contentTextView = rootView.findViewById(R.id.tv_content);

        setupViews();
        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        setTransparentBackground(dialog);
        // Outside taps are ignored, so the user has to choose a button.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void setupViews() {
        // Account and nick name are read when the dialog is built, so the text shows whatever is
        // stored under these keys at that moment.
        String money = getArguments().getString("money");
        String account = PreferenceStore.getString2("alipay_account");
        String nickName = PreferenceStore.getString2("alipay_nick_name");

        // The three values fill the withdraw_prompt format string in the order amount, account,
        // nick name.
        contentTextView.setText(String.format(getString(R.string.withdraw_prompt), money, account,
                nickName));

        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (listener != null) {
                    listener.setOnConfrimClickListener();
                }
                // Dismissal follows the callback and happens whether or not a listener is set.
                dismiss();
            }
        });

    }

    public void setOnConfirmAgainListener(OnConfirmAgainListener listener) {
        this.listener = listener;
    }

    private void setTransparentBackground(AlertDialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle override calls the framework first, then reports the event to the
        // analytics fragment tracker.
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
