/*
 * Collects a payout account and nick name, prefilled from stored preferences, and hands them to a
 * listener once the user has ticked an agreement. onCreateDialog inflates the layout and looks up
 * the views, then calls updateAgreeIcon and bindData before building the AlertDialog, because both
 * need those views. The agreed flag is the state shared across clicks: the agree text toggles it
 * and the confirm button reads it. The lifecycle overrides at the end forward each event to the
 * analytics fragment tracker after the framework call.
 */
package com.calvevik.date.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * The listener is only read when confirm is tapped, so it may be set at any point before that tap.
 */
public class WithDrawAccountDialog extends DialogFragment {


    private Context context;
    private EditText accountEdit;
    private EditText nickNameEdit;
    private Button cancelButton;
    private Button confirmButton;
    private TextView agreeTextView;
    private TextView policeTextView;

    private ImageButton clearNickNameButton;
    private ImageButton clearAccountButton;

    /**
     * Starts false on each new instance, so confirm is ignored until the user taps the agree text
     * once.
     */
    private boolean agreed;

    private OnWithdrawAccountListener listener;

    /**
     * Always shows under the same fragment tag, so a FragmentManager lookup by that tag finds the
     * shown instance.
     */
    public void showDialog(FragmentManager appCompatActivity) {
        super.show(appCompatActivity, "WithDrawAccountDialog");
    }


    public interface OnWithdrawAccountListener {


        /**
         * Receives the trimmed, non-empty account and nick name, once per accepted confirm tap and
         * just before dismissal.
         */
        void setOnWithdrawAccoutnAndNickNameClickListener(String account,String nickName);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WeakReference<Activity> activityWeakReference = new WeakReference<>(getActivity());
        context = activityWeakReference.get();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = activityWeakReference.get().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog, not a container, hosts the view
        // through setView.
        View rootView = layoutInflater.inflate(R.layout.dialog_withdraw_account, null);

        accountEdit = rootView.findViewById(R.id.edt_account);
        nickNameEdit = rootView.findViewById(R.id.edt_nickname);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        confirmButton = rootView.findViewById(R.id.btn_confirm);

        clearAccountButton = rootView.findViewById(R.id.ibt_clear_account);
        clearNickNameButton = rootView.findViewById(R.id.ibt_clear_nick_name);

        agreeTextView = rootView.findViewById(R.id.confirm_tv);
        policeTextView = rootView.findViewById(R.id.withdraw_police_tv);



        updateAgreeIcon();
        bindData();
        builder.setView(rootView);
        AlertDialog dialog = builder.create();
        setTransparentBackground(dialog);
        // Taps outside the window are ignored, so the buttons remain the way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }


    private void updateAgreeIcon() {
        Drawable drawble = null;

        if (!agreed) {
          drawble = ContextCompat.getDrawable(requireContext(), R.drawable.checkbox_nobility_pay_normal);
        } else {
            drawble = ContextCompat.getDrawable(requireContext(), R.drawable.checkbox_nobility_pay_select);
        }
        // setCompoundDrawablesRelative draws a drawable only within its bounds, so the icon is
        // given a square bound of this dimension on both sides.
        int size = getResources().getDimensionPixelSize(R.dimen.sw_dp_12);

        if (drawble != null) {
            drawble.setBounds(0, 0, size, size);
        }

        // Only the start drawable is set; passing null for the other three clears any drawable
        // there.
        agreeTextView.setCompoundDrawablesRelative(drawble, null, null, null);
    }

    private void bindData() {

        String account = PreferenceStore.getString2("alipay_account");
        String nickName = PreferenceStore.getString2("alipay_nick_name");
        // A stored value of null leaves the field empty and its clear button at its layout-defined
        // visibility.
        if (account!= null) {
            accountEdit.setText(account);
            clearAccountButton.setVisibility(View.VISIBLE);
        }

        if (nickName!= null) {
            nickNameEdit.setText(nickName);
            clearNickNameButton.setVisibility(View.VISIBLE);
        }

        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });


        policeTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Opens an in-app web page for the agreement; the address is fixed in code.
                WebViewActivity.startWebView(requireActivity(), "https://oss.datingapp.example/www/partner.html");
            }
        });


        agreeTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Flips the shared flag and redraws the icon right away so the checkbox image
                // keeps matching agreed.
                agreed = !agreed;
               updateAgreeIcon();
            }
        });

        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Without agreement the tap does nothing, not even a toast.
                if (!agreed) {
                    return;
                }
                String account = accountEdit.getText().toString().trim();
                String nickName = nickNameEdit.getText().toString().trim();
                // The account is checked first, so when both fields are blank only the account
                // hint is shown and the dialog stays open.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show((Object) getString(R.string.alipay_account_hint));
                } else if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.show((Object) getString(R.string.nick_name_hint));
                } else {
                    // Dismissal follows even with no listener set, in which case the entered
                    // values go nowhere.
                    if (listener != null) {
                        listener.setOnWithdrawAccoutnAndNickNameClickListener(account, nickName);
                    }
                    dismiss();
                }
            }
        });

        clearNickNameButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Only the text is cleared; the button stays visible.
                nickNameEdit.setText("");
            }
        });

        clearAccountButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                accountEdit.setText("");
            }
        });


    }

    public void setOnWithdrawAccountListener(OnWithdrawAccountListener listener) {
        this.listener = listener;
    }




    private void setTransparentBackground(AlertDialog dialog) {
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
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
