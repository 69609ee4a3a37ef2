/*
 * Asks whether the user wants a greeting prompt, with relabelled cancel and confirm buttons and a
 * "remember" check that both its icon and its label toggle. Each toggle flips the icon's selected
 * state and stores the opposite of the new check state through AppSettings. Checking the box
 * therefore turns the greet-prompt setting off, and unchecking turns it back on.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.AppSettings;

public class GreetPromptDialogFragment extends CommDialogFragment {
    private ImageView checkIcon;
    private TextView rememberText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the cancel button, whose text initData then sets.
        this.showCancelButton = true;
    }

    @Override
    protected void addContentView(ViewGroup container) {
        View view = LayoutInflater
                .from(requireContext())
                .inflate(R.layout.dialog_greet_prompt_layout, container, false);
        this.checkIcon = findView(view, R.id.dialog_greet_prompt_check_iv);
        this.rememberText = findView(view, R.id.dialog_greet_prompt_remember_tv);
        container.addView(view);
    }

    @Override
    public void initData() {
        super.initData();
        setCancelText(getString(R.string.dt_not_need));
        setConfirmText(getString(R.string.dt_need));
        // ActivityCompat.getColor resolves the color resource against the current theme's context.
        setConfirmTextColor(ActivityCompat.getColor(requireContext(), R.color.color_FF008A));
        // Label and icon share one handler, so tapping either toggles the same state.
        this.rememberText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                toggleRemember();
            }
        });
        this.checkIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                toggleRemember();
            }
        });
    }

    /**
     * Example: the first tap on an unselected icon gives check true, stores false and selects the
     * icon; a second tap stores true and clears the selection.
     */
    private void toggleRemember() {
        boolean check = !checkIcon.isSelected();
        AppSettings.getInstance().setGreetPrompt(!check);
        checkIcon.setSelected(check);
    }
}
