/*
 * Tells the user which permissions are missing and, on confirm, opens the system permission
 * settings before dismissing. The permission names from the arguments are joined and shown in red
 * inside a sentence built from two string resources. An optional "user_custom_style" flag chooses
 * between the custom look, with its key listener, and the normal style. The buttons are wired when
 * the content view is added, and initView then overwrites the title with the highlighted sentence
 * when names exist.
 */
package com.calvevik.date.view.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.utils.PermissionSettingsUtils;

import java.util.ArrayList;

public class PermissionTipsDialogFragment extends CommDialogFragment {

    private ArrayList<String> permissionNames;
    private boolean customStyle = true;
    private TextView tipsTv;

    public static PermissionTipsDialogFragment newInstance(boolean showCancelBtn, ArrayList<String> permissions) {
        Bundle args = new Bundle();
        args.putBoolean("mode", showCancelBtn);
        args.putStringArrayList("permissions", permissions);
        PermissionTipsDialogFragment fragment = new PermissionTipsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Defaults to true when the key is absent, and newInstance never writes it, so dialogs
        // made there keep the custom style.
        customStyle = arguments.getBoolean("user_custom_style", true);
        permissionNames = arguments.getStringArrayList("permissions");
    }

    @Override
    protected boolean useNormalStyle() {
        return !customStyle;
    }

    @Override
    protected void setupKeyListener() {
        // In normal style the base key handling is not installed.
        if (customStyle) {
            super.setupKeyListener();
        }
    }

    @Override
    protected void addContentView(ViewGroup parent) {
        View bodyView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_tips_layout, parent, false);
        // The inflated layout root is itself the TextView; a layout whose root is another view
        // would fail this cast.
        tipsTv = (TextView) bodyView;
        parent.addView(bodyView);
        // Confirm opens settings and cancel only dismisses; both go through the listener set here.
        setupButtonCallback();
    }

    @Override
    public void initView(View bodyView) {
        super.initView(bodyView);
        // The title shows only when no permission names exist, because the sentence below replaces
        // it.
        setTextIfNotEmpty(tipsTv, titleText);
        if (useSecondLayout) {
            tipsTv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        String text = getPermissionNamesText();
        // A null or empty list leaves just the title text.
        if (text == null) {
            return;
        }
        String completeString = getString(R.string.lack) + " [" + text + "] " + getString(R.string.permission_pls_system_set_open_flag);

        SpannableString spannableString = new SpannableString(completeString);
        // The highlight starts at the first occurrence of the joined names. For
        // ["Camera","Microphone"] the text is 17 characters long and begins two characters after
        // the "lack" string, past the space and bracket.
        int startIndex = completeString.indexOf(text);
        int endIndex = startIndex + text.length();
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_FE2C55)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsTv.setText(spannableString);
    }

    private String getPermissionNamesText() {
        if (permissionNames != null && permissionNames.size() > 0) {
            // Names are joined with the ideographic comma "、".
            return TextUtils.join("、", permissionNames);
        }
        return null;
    }

    private void setupButtonCallback() {
        setCancelListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                // Settings open first, then the dialog closes.
                PermissionSettingsUtils.openPermissionSettings(requireActivity());
                dismiss();
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        });
    }
}
