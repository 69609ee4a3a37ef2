/*
 * Lets the user edit a remark name for another user and saves it to the server. newInstance packs
 * the current name and the target user id into the arguments, and initView reads originalName to
 * prefill the field and the counter, so it relies on handleArguments having run first. Confirm
 * either closes the dialog when nothing changed or sends the trimmed text as the alias. Only a
 * successful reply notifies the OnRemarksNameChangedListener and closes the dialog, and that
 * listener is cleared in onDestroy.
 */
package com.calvevik.date.main.message.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class SetRemarksNameDialogFragment extends BaseDialogFragment {

    private TextView          countText;
    private EditText          nameEditText;
    private Button            cancelButton;
    private Button            confirmButton;

    private String            originalName;
    private String            userId;

    private OnRemarksNameChangedListener listener;

    public static SetRemarksNameDialogFragment newInstance(String name, String userId){
        Bundle args=new Bundle();
        args.putString("name",name);
        // The user id is stored under the key "sessionId", and handleArguments reads that same
        // key, so the two must stay in step.
        args.putString("sessionId", userId);
        SetRemarksNameDialogFragment instance=new SetRemarksNameDialogFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Missing values default to empty strings, so neither field is null after this; an empty
        // name skips the prefill in initView.
        originalName = arguments.getString("name", "");
        userId= arguments.getString("sessionId","");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_set_remarks_name;
    }

    @Override
    protected void initView(View rootView) {
        nameEditText = rootView.findViewById(R.id.et_set_remarks_name_dialog);
        countText = rootView.findViewById(R.id.tv_set_remarks_name_num_dialog);
        cancelButton = rootView.findViewById(R.id.btn_set_remarks_name_cancel_dialog);
        confirmButton = rootView.findViewById(R.id.btn_set_remarks_name_sure_dialog);
        if (!TextUtils.isEmpty(originalName)) {
            nameEditText.setText(originalName);
            // The counter shows the current length over 8, so "Amy" gives "(3/8)". With no
            // original name the counter keeps its layout text until the user types.
            countText.setText("(" + originalName.length() + "/8)");
        }
    }

    @Override
    protected void initData() {

        setupKeyListener();
    }

    private void setupKeyListener() {

        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Only the input is trimmed, not originalName. An original "Amy" with input " Amy
                // " compares equal and closes without a request, but an original that has its own
                // surrounding spaces never matches the trimmed input.
                if (TextUtils.equals(originalName, nameEditText.getText().toString().trim())){
                    dismiss();
                    return;
                }
                submitRemarksName();
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw text, spaces included, on every edit; this code only displays the
                // number and does not reject longer input.
                countText.setText("(" + s.length() + "/8)");
            }
        });
    }

    private void submitRemarksName() {
        // A blank or all-space entry is sent as an empty alias rather than being refused.
        String remarkName ="";
        if (!TextUtils.isEmpty(nameEditText.getText().toString().trim())){
            remarkName = nameEditText.getText().toString().trim();
        }
        // The token is read from preferences on each submit, not cached in the dialog.
        String accessToken = PreferenceStore.getString2("access_token");
        // The request is added to the base class's disposables so it is tracked together with the
        // fragment.
        this.getDisposables().add(((LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.userFriendSetAliasPath)
                .addParam("access_token", accessToken)
                .addParam("user_id", userId)
                .addParam("alias", remarkName))
                .requestResult(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean data) {
                        showSuccess((CommonBean) data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // On failure the dialog stays open and shows the error message, so the
                        // user can edit the text and confirm again.
                        ToastUtils.showToast(e.getMessage());
                    }

                    public void showSuccess(CommonBean data) {
                        ToastUtils.showToast(getString(R.string.setting_private_pwd_success));
                        // The listener is null if none was set or after onDestroy; the dialog
                        // still shows the toast and closes.
                        if (listener != null){
                            listener.onRemarksNameChanged();
                        }
                        dismiss();
                    }
                }));
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(0.80f, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener keeps a reply that arrives after destruction from calling back
        // into the host.
        listener = null;
    }

    public void setCancelListener(OnRemarksNameChangedListener listener) {
        this.listener = listener;
    }

    public interface OnRemarksNameChangedListener{

        void onRemarksNameChanged();
    }
}
