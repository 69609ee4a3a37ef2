/*
 * Bottom-sheet picker for a fee: a free option, a ten option, a twenty option, and a custom amount
 * typed into an EditText. onViewCreated looks up the views, preselects the free option, then binds
 * one click listener that drives selection. A fixed option clears and hides the custom input; the
 * custom click area selects the custom row and opens the keyboard. selectedFeeId records the last
 * choice, and a text watcher rejects a lone 0 and caps typed values at 500.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class PersonalLiveAnswerPKFeeDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    /**
     * Holds the four option views in layout order; index 0 is the free option that
     * selectDefaultFee marks, and selectFeeOption matches entries by view id.
     */
    private List<View> feeOptionViews;
    private View customFeeClickArea;
    private EditText customFeeInput;
    /**
     * Starts as the free option's id; a click on the custom area stores that area's id, not the
     * custom row's id.
     */
    private int selectedFeeId;

    /**
     * Runs after every edit, including the setText calls made here and in hideCustomFeeInput;
     * those re-entries end quietly because empty text returns early and "500" is not above the
     * cap. Example: typing 6 after 50 gives 506, which is rewritten to 500 with the cursor moved
     * to the end. Text too long for an int, such as 99999999999, makes parseInt throw, so it is
     * only logged and left as typed.
     */
    private TextWatcher customFeeWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }

            //不允许输入0.
            if ("0".equals(text)) {
                // Only the exact text "0" is cleared; a leading zero such as "05" parses to 5 and
                // stays.
                customFeeInput.setText("");
                return;
            }

            //自定义费用最大为500.
            try {
                int fee = Integer.parseInt(text);
                if (fee > 500) {
                    customFeeInput.setText("500");
                    customFeeInput.setSelection(customFeeInput.length());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.BottomPopupDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_personal_live_answer_pk_fee, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing happens here because the dialog window exists by onStart; the window spans the
        // full width at a fixed height and sits at the bottom.
        adjustWindowSize();
    }

    private void adjustWindowSize() {
        if (null == getDialog() || null == getDialog().getWindow()) {
            return;
        }

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_216);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews must run first, since selectDefaultFee and bindListeners read the fields it
        // fills.
        initViews();
        selectDefaultFee();
        bindListeners();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void initViews() {
        feeOptionViews = new ArrayList<>();
        // The order added here fixes index 0 as the free option used by selectDefaultFee.
        feeOptionViews.add(findView(R.id.tv_answer_pk_fee_free));
        feeOptionViews.add(findView(R.id.rl_answer_pk_fee_ten_flower));
        feeOptionViews.add(findView(R.id.rl_answer_pk_fee_twenty_flower));
        feeOptionViews.add(findView(R.id.rl_answer_pk_fee_custom_fee));

        customFeeClickArea = findView(R.id.view_custom_fee_click);
        customFeeInput = findView(R.id.et_answer_pk_fee_custom_fee);
    }

    private void selectDefaultFee() {
        feeOptionViews.get(0).setSelected(true);
        selectedFeeId = R.id.tv_answer_pk_fee_free;
    }

    private void bindListeners() {
        findView(R.id.iv_answer_pk_fee_back).setOnClickListener(this);
        findView(R.id.tv_answer_pk_fee_confirm).setOnClickListener(this);
        customFeeClickArea.setOnClickListener(this);
        for (View feeOption : feeOptionViews) {
            feeOption.setOnClickListener(this);
        }
        customFeeInput.addTextChangedListener(customFeeWatcher);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the custom row itself match no case, so the custom option is chosen only
        // through its click area. Every click, handled or not, is then reported to the tracking
        // helper.
        switch (v.getId()) {
            case R.id.iv_answer_pk_fee_back:
                dismiss();
                break;

            case R.id.tv_answer_pk_fee_free:
            case R.id.rl_answer_pk_fee_ten_flower:
            case R.id.rl_answer_pk_fee_twenty_flower:
                // Hiding first clears the custom text, so choosing a fixed option never leaves an
                // old custom amount behind.
                hideCustomFeeInput();
                selectFeeOption(v.getId());
                selectedFeeId = v.getId();
                break;

            case R.id.view_custom_fee_click:
                // The custom row's id is passed so selectFeeOption can match it in feeOptionViews,
                // because the click area is not in that list.
                selectFeeOption(R.id.rl_answer_pk_fee_custom_fee);
                showCustomFeeInput();
                selectedFeeId = v.getId();
                break;

            case R.id.tv_answer_pk_fee_confirm:
                onConfirm();
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onConfirm() {

    }

    private void selectFeeOption(int selectedId) {
        // Exactly one option ends up selected when the id matches an entry; an id not in the list
        // deselects all four.
        for (View feeOptionView : feeOptionViews) {
            if (selectedId == feeOptionView.getId()) {
                feeOptionView.setSelected(true);
            } else {
                feeOptionView.setSelected(false);
            }
        }
    }

    private void showCustomFeeInput() {
        // The click area is removed while the input is in use and made visible again by
        // hideCustomFeeInput, so each later tap on it reselects the custom row.
        customFeeClickArea.setVisibility(View.GONE);
        customFeeInput.requestFocus();
        AppUtils.showKeyboard(requireContext(), customFeeInput);
    }

    private void hideCustomFeeInput() {
        AppUtils.hideKeyboard(requireContext(), customFeeInput);
        customFeeInput.clearFocus();
        customFeeInput.setText("");
        customFeeClickArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Valid only after onCreateView has set rootView; before that it throws NullPointerException.
     * It returns null when the id is absent from the layout, and the cast to T is unchecked at the
     * call site.
     */
    public final <T extends View> T findView(int resId) {
        return rootView.findViewById(resId);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
