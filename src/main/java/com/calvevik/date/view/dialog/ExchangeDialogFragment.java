/*
 * Shows an exchange dialog that displays the balance given to newInstance and, as the user types a
 * whole number, shows ten times that number. It toasts a hint whenever the typed amount exceeds
 * the balance. The balance goes into the fragment arguments, is read back by handleArguments into
 * the balance field, and initData then writes it to the view and attaches a text watcher that
 * keeps inputValue current. initData uses the views found in addContentView, so it has to run
 * after it. On confirm the stored input is checked against the balance again: a larger amount only
 * shows a toast, otherwise the raw input string goes to the listener.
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

public class ExchangeDialogFragment extends CommDialogFragment {
    /**
     * Kept as text and parsed with Double.parseDouble at each comparison, so it must hold numeric
     * text; "0" is used when the argument is missing.
     */
    private String balance = "0";
    private TextView balanceText;
    private TextView valueText;
    private EditText moneyInput;
    /**
     * Trimmed input text, refreshed on every edit; it stays null until the first edit, and confirm
     * hands it to the listener unchanged.
     */
    private String inputValue;
    private OnExchangeListener listener;

    public void setOnExchangeListener(OnExchangeListener listener) {
        this.listener = listener;
    }

    public static ExchangeDialogFragment newInstance(String balance) {
        ExchangeDialogFragment fragment = new ExchangeDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("mode", true);
        args.putString("account_balance", balance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addContentView(ViewGroup container) {
        View view = LayoutInflater
                .from(requireContext())
                .inflate(R.layout.dialog_exchange_layout, container, false);

        balanceText = findView(view, R.id.dialog_exchange_balance_val_tv);
        valueText = findView(view, R.id.dialog_exchange_val_tv);
        moneyInput = findView(view, R.id.dialog_exchange_edt);

        container.addView(view);
    }

    @Override
    protected void handleArguments(Bundle args) {
        balance = args.getString("account_balance", "0");
    }

    @Override
    public void initData() {
        super.initData();

        balanceText.setText(balance);

        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming first means input of only spaces counts as empty.
                inputValue = s.toString().trim();
                if (!TextUtils.isEmpty(inputValue)) {
                    updateValue(Long.parseLong(inputValue));
                } else {
                    // Empty input resets the shown value to 0 instead of leaving the last result
                    // on screen.
                    updateValue(0);
                }
            }
        });
    }

    @Override
    protected boolean shouldInterceptConfirm() {
        if (listener != null) {
            // An empty input skips the balance check and still reaches the listener.
            if (!TextUtils.isEmpty(inputValue) && Double.parseDouble(inputValue) > Double.parseDouble(balance)) {
                ToastUtils.showText(getString(R.string.money_can_use_not_enough));
            } else {
                listener.onExchange(inputValue);
            }
        }
        // Returns true in every branch, whether or not a listener was set.
        return true;
    }

    /**
     * Example: with balance "50", input 60 toasts the hint and still shows 600, while input 5
     * shows 50 with no toast.
     */
    private void updateValue(long target) {
        if (target > Double.parseDouble(balance)) {
            ToastUtils.show(getString(R.string.input_money_can_use_hint));
        }
        valueText.setText(String.valueOf(target * 10L));
    }

    public interface OnExchangeListener {
        void onExchange(String target);
    }
}
