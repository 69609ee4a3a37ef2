/*
 * Formats a mainland Chinese mobile number as it is typed, with spaces after the third and seventh
 * digits, e.g. "13812345678" becomes "138 1234 5678". A TextWatcher records the cursor before each
 * edit and calls formatText afterwards. formatText rewrites the text and restores the cursor, and
 * the selfChanging flag stops the rewrite from re-running on the change it makes itself.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * @Describe 中国大陆11位手机号EditText
 **/
public class CnCellphoneEditText extends AppCompatEditText {
    private boolean selfChanging = false;
    private final String separator = " ";
    private int cursorPosition;

    public CnCellphoneEditText(Context context) {
        this(context, null);
    }

    public CnCellphoneEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CnCellphoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        formatText(getText());
        // formatText ran before the watcher was attached, so no second call cleared the flag;
        // without this reset the user's first edit would be skipped.
        selfChanging = false;
        setFocusable(true);
        setEnabled(true);
        setFocusableInTouchMode(true);
        addTextChangedListener(new CellphoneTextWatcher());
    }

    private void formatText(Editable s) {
        // setText below fires afterTextChanged again, and this branch swallows that one nested
        // call.
        if (selfChanging) {
            selfChanging = false;
            return;
        }

        selfChanging = true;
        String text = s.toString().trim();

        int originNoSpaceLength = 0;
        for (int i = 0; i < text.length(); i++) {
            String temp = String.valueOf(text.charAt(i));
            if (temp.equals(separator)) {
                originNoSpaceLength++;
            }
        }

        text = text.replaceAll(separator, "");
        int length = text.length();

        StringBuilder buff = new StringBuilder();
        boolean isHasSpace = false;
        for (int i = 0; i < length; i++) {
            buff.append(text.charAt(i));
            // A space goes after indexes 2 and 6 only when more digits follow, so "138" stays
            // "138" while "1381" becomes "138 1".
            if ((i == 2 || i == 6) && (i != length - 1)) {
                buff.append(separator);
                if (originNoSpaceLength != 2) {
                    isHasSpace = true;
                }
            }
        }

        int newLength = buff.length();

        setText(buff.toString());

        if (isHasSpace) {
            cursorPosition += 1;
        }
        // Clamps into [0, newLength] because setSelection rejects positions outside the text.
        cursorPosition = Math.max(0, Math.min(newLength, cursorPosition));
        setSelection(cursorPosition);
    }

    public String getBankCardText() {
        // Returns the digits alone, with the separator spaces stripped.
        return getText().toString().trim().replaceAll(separator, "");
    }

    class CellphoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Stored before the edit so formatText can put the cursor back after setText moves it.
            cursorPosition = getSelectionEnd();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            formatText(s);
        }
    }
}
