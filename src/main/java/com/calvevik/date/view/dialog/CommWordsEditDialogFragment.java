/*
 * Builds a text-entry dialog on CommDialogFragment with a live "current of max" counter that cuts
 * input off at maxLength. The fragment registers itself as the parent's button listener. Confirm
 * then passes the trimmed, non-blank text to a TextInputListener, and cancel forwards to that
 * listener's onCancel. A blank entry shows a toast and the dialog stays open.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.tools.ToastUtils;

/**
 * 通用文字编辑弹窗
 */
public class CommWordsEditDialogFragment extends CommDialogFragment implements CommDialogFragment.CommDialogListener {

    private NicknameEditDialogFragment.TextInputListener editListener;
    private EditText inputEt;
    private TextView titleTv;
    private TextView limitTv;
    /**
     * Read from arguments. If "max_length" is absent it is 0, and any typed character is then cut
     * away.
     */
    private int maxLength;

    public static CommWordsEditDialogFragment newInstance(boolean showCancelButton, int maxLength) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("mode", showCancelButton);
        bundle.putInt("max_length", maxLength);
        CommWordsEditDialogFragment fragment = new CommWordsEditDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // Skips super; the "mode" flag is still read separately by the parent's onCreate.
        maxLength = bundle.getInt("max_length");
    }

    @Override
    protected void addContentView(ViewGroup container) {
        View contentView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_nickname_edit_layout, container, false);

        // These fields exist only after super.initView has called this method, which is why
        // initView calls super first.
        titleTv = (TextView) findView(contentView, R.id.dialog_comm_nickname_edit_title_tv);
        inputEt = (EditText) findView(contentView, R.id.dialog_nickname_edt);
        limitTv = (TextView) findView(contentView, R.id.dialog_nickname_limit_tv);

        container.addView(contentView);
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);

        // titleText has to be set before the dialog is shown to appear.
        setTextIfNotEmpty(titleTv, titleText);

        inputEt.addTextChangedListener(textWatcher);
        limitTv.setText(getString(R.string.text_length_limit, 0, maxLength));
        // Resolves to the parent's CommDialogListener overload and routes its button taps to
        // onConfirm and onCancel below. The TextInputListener overload only sets editListener.
        setCancelListener(this);
    }

    public void setCancelListener(NicknameEditDialogFragment.TextInputListener listener) {
        this.editListener = listener;
    }

    private void updateLimitText(int currentLength) {
        limitTv.setText(getString(R.string.text_length_limit, currentLength, maxLength));
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String rawInput = s.toString();
            String filteredInput = rawInput;

            // Length counts UTF-16 chars. With maxLength 10, pasting 13 characters keeps the first
            // 10 and shows a toast. setText then fires this watcher again, and that pass sees
            // length 10, skips this branch and just updates the counter.
            if (filteredInput.length() > maxLength) {
                filteredInput = filteredInput.substring(0, maxLength);
                ToastUtils.show(getString(R.string.text_beyond));
                inputEt.setText(filteredInput);
                // Moves the cursor to the end, which setText otherwise would not do.
                inputEt.setSelection(filteredInput.length());
            }

            updateLimitText(filteredInput.length());
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        editListener = null;
        // Detaches the watcher in onDestroy, which reads inputEt and so needs initView to have
        // run.
        inputEt.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onConfirm() {
        if (editListener != null) {
            // Trimmed, so input made only of spaces counts as empty.
            String inputValue = inputEt.getText().toString().trim();
            if (TextUtils.isEmpty(inputValue)) {
                ToastUtils.show(getString(R.string.comm_words_invalid));
                // Returning without dismiss keeps the dialog open for another try.
                return;
            }
            // The dialog is not dismissed here either; closing after submit is up to editListener.
            editListener.onSubmit(inputValue);
        }
    }

    @Override
    public void onCancel() {
        if (editListener != null) {
            editListener.onCancel();
        }
    }
}
