/*
 * Changes a pair of private-message passwords by sending the old pair and the new pair to the
 * server. A watcher on all four inputs enables the commit button only when every trimmed field has
 * at least six characters. A tap posts the four values, and response code 0 saves the new pair in
 * preferences and leaves the page. Any other code shows the server's message. A separate link
 * opens the forgot-password flow through CommActivity.
 */
package com.calvevik.date.main.me;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.PrivateResultBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.MyEditText;

public class ChangePrivateMessagePwdFragment extends BaseDataFragment {
    public static ChangePrivateMessagePwdFragment newInstance() {
        return new ChangePrivateMessagePwdFragment();
    }

    private MyEditText oldPwdEditText;
    private MyEditText oldHiddenPwdEditText;
    private MyEditText newPwdEditText;
    private MyEditText newHiddenPwdEditText;
    private TextView commitTextView;
    private TextView forgetPwdTextView;
    @Override
    protected View createContentView(@NonNull ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_change_private_message_pwd, container, false);
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.change_private_message_pwd));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);

        oldPwdEditText = findView(R.id.et_private_pwd_old_one);
        oldHiddenPwdEditText = findView(R.id.et_private_pwd_old_two);
        newPwdEditText = findView(R.id.et_private_pwd_new_one);
        newHiddenPwdEditText = findView(R.id.et_private_pwd_new_two);

        commitTextView = findView(R.id.tv_commit);
        forgetPwdTextView = findView(R.id.tv_forget_private_pwd);

        // Starts disabled, and only updateCommitEnabled turns it on once all four fields are long
        // enough.
        commitTextView.setEnabled(false);
    }

    @Override
    protected void onDataLoaded() {
        commitTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Values are sent exactly as typed. The trim in updateCommitEnabled affects only
                // the length check, so surrounding spaces are submitted too.
                submitPwdChange(oldPwdEditText.getText().toString(), oldHiddenPwdEditText.getText().toString(), newPwdEditText.getText().toString(), newHiddenPwdEditText.getText().toString());
            }
        });

        forgetPwdTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                CommActivity.startForgetPrivateMessagePwd(requireContext());
            }
        });

        // Every edit in any of the four fields re-runs the same check over all of them.
        watchInput(oldPwdEditText);
        watchInput(oldHiddenPwdEditText);
        watchInput(newPwdEditText);
        watchInput(newHiddenPwdEditText);
    }

    private void submitPwdChange(String oldPwd, String oldHiddenPwd, String newPwd, String newHiddenPwd) {
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userSecretEditPath)
                .addParam("access_token", accessToken)
                .addParam("scan_pwd", oldPwd)
                .addParam("hidden_pwd", oldHiddenPwd)
                .addParam("new_scan_pwd", newPwd)
                .addParam("new_hidden_pwd", newHiddenPwd)
                .execute(new HttpCallback2<String>() {
                    @Override
                    public void onSuccess(@Nullable String result) {
                        handleResult(result);
                    }

                    @Override
                    public void onStart() {
                        // Loading is shown when the request starts and is dismissed in both
                        // handleResult and onError.
                        super.onStart();
                        showLoading(true);
                    }

                    @Override
                    public void onError(@Nullable ApiException exception) {
                        dismissLoading();
                        ToastUtils.show(exception.getMessage());
                    }

                    public void handleResult(String result) {
                        dismissLoading();
                        // The raw response string is parsed with fastjson into PrivateResultBean,
                        // where code 0 means success.
                        JSONObject object = JSONObject.parseObject(result);
                        PrivateResultBean privateResultBean = object.toJavaObject(PrivateResultBean.class);

                        if (privateResultBean.getCode() == 0) {
                            // The new pair is cached locally only after the server accepts it,
                            // under the true and fake keys.
                            PreferenceStore.setString("private_message_true_pwd", newPwd);
                            PreferenceStore.setString("private_message_fake_pwd", newHiddenPwd);
                            // Success shows the bean's info field, while failure shows its msg
                            // field.
                            ToastUtils.show(privateResultBean.getInfo());
                            exitPage();
                        } else {
                            ToastUtils.show(privateResultBean.getMsg());
                        }
                    }
                });
    }

    private void watchInput(MyEditText myEditText) {

        myEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateCommitEnabled();
            }
        });
    }

    private void updateCommitEnabled() {
        String oldPwd = oldPwdEditText.getText().toString().trim();
        String oldHiddenPwd = oldHiddenPwdEditText.getText().toString().trim();
        String newPwd = newPwdEditText.getText().toString().trim();
        String newHiddenPwd = newHiddenPwdEditText.getText().toString().trim();

        // The non-short-circuit & evaluates all four conditions. Each trimmed value needs more
        // than 5 characters, so "12345" in any field keeps the button disabled and six characters
        // in every field enables it.
        boolean isEnable = oldPwd.length() > 5 & oldHiddenPwd.length() > 5 & newPwd.length() > 5 & newHiddenPwd.length() > 5;
        if (isEnable) {
            commitTextView.setEnabled(true);
        } else {
            commitTextView.setEnabled(false);
        }
    }

    @Override
    protected void initData() {

    }
}
