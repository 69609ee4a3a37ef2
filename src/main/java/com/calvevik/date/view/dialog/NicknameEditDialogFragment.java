/*
 * Shows a nickname input dialog that caps the text at a length given at creation, shows a live
 * typed/maximum counter, and reports either the trimmed text or a cancel to one registered
 * listener. newInstance stores the settings in the arguments, and handleArguments reads the
 * maximum back. addContentView inflates the body and keeps its three views. initView then fills
 * them and registers this fragment as the confirm/cancel listener. onDestroy drops the listener
 * and detaches the text watcher.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevik.date.R;

public class NicknameEditDialogFragment extends CommDialogFragment implements CommDialogFragment.CommDialogListener {

    private TextView titleTv;
    private EditText nicknameEdit;
    private TextView limitTv;

    private NicknameEditDialogFragment.TextInputListener inputListener;
    private int maxLength;

    public static NicknameEditDialogFragment newInstance(boolean showCancelBtn, int maxLength) {
        Bundle args = new Bundle();
        args.putBoolean("mode", showCancelBtn);
        args.putInt("max_length", maxLength);
        NicknameEditDialogFragment fragment = new NicknameEditDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        // Bundle.getInt returns 0 when the key is absent, and a LengthFilter of 0 then rejects
        // every typed character.
        maxLength = arguments.getInt("max_length");
    }

    @Override
    protected void addContentView(ViewGroup parent) {
        View bodyView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_nickname_edit_layout, parent, false);
        titleTv = findView(bodyView, R.id.dialog_comm_nickname_edit_title_tv);
        nicknameEdit = findView(bodyView, R.id.dialog_nickname_edt);
        limitTv = findView(bodyView, R.id.dialog_nickname_limit_tv);
        parent.addView(bodyView);
    }

    @Override
    public void initView(View bodyView) {
        super.initView(bodyView);
        setTextIfNotEmpty(titleTv, titleText);

        nicknameEdit.addTextChangedListener(textWatcher);

        InputFilter[] filters = new InputFilter[1];
        // LengthFilter drops characters beyond maxLength, so with 10 the eleventh keystroke is
        // discarded and the counter never exceeds 10; setFilters replaces any filters set in the
        // layout.
        filters[0] = new InputFilter.LengthFilter(maxLength);
        nicknameEdit.setFilters(filters);

        // The counter starts at 0 whatever the field holds; the watcher below refreshes it after
        // each edit.
        limitTv.setText(getString(R.string.text_length_limit, 0, maxLength));
        // 设置监听
        setCancelListener(this);
    }

    /**
     * Only afterTextChanged acts; it feeds the full current length into the counter.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            // Length counts UTF-16 units, so typing "Tom" with a maximum of 12 passes 3 and 12 to
            // the limit string.
            updateLimitText(string.length());
        }
    };


    /**
     * The listener is cleared in onDestroy, so a recreated dialog needs it set again.
     */
    public void setTextInputListener(NicknameEditDialogFragment.TextInputListener listener) {
        this.inputListener = listener;
    }

    private void updateLimitText(int length) {
        limitTv.setText(getString(R.string.text_length_limit, length, maxLength));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        inputListener = null;
        // Detaching the watcher stops further counter updates on a fragment that is going away.
        nicknameEdit.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onConfirm() {
        if (inputListener != null) {
            // The text is trimmed, so "  Ann " is submitted as "Ann" although the counter showed
            // 6; an empty string can also be submitted.
            inputListener.onSubmit(nicknameEdit.getText().toString().trim());
        }
    }

    @Override
    public void onCancel() {
        if (inputListener != null) {
            inputListener.onCancel();
        }
    }

    /**
     * Receives the dialog outcome: onSubmit with the trimmed nickname, or onCancel.
     */
    public interface TextInputListener {
        void onSubmit(String text);

        void onCancel();
    }
}
