/*
 * Keeps titles and actions in two parallel lists that addItem fills in step. On show it builds an
 * AlertDialog listing the titles, and the index of the tapped row picks the action at the same
 * index. Items must be added before show, which creates a new dialog each time.
 */
package com.calvevik.date.message.ui.dialog.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of actions shown as a dialog; picking one runs it and closes the dialog.
 */
public class CustomAlertDialog {
    private final Activity activity;
    private final List<String> titles = new ArrayList<>();
    private final List<onSeparateItemClickListener> actions = new ArrayList<>();
    private AlertDialog dialog;

    public interface onSeparateItemClickListener {
        void onClick();
    }

    public CustomAlertDialog(Activity activity) {
        this.activity = activity;
    }

    public void addItem(String title, onSeparateItemClickListener action) {
        titles.add(title);
        actions.add(action);
    }

    public int getItemCount() {
        return titles.size();
    }

    public void show() {
        // Nothing is shown for a missing or finishing activity, or with no items.
        if (activity == null || activity.isFinishing() || titles.isEmpty()) return;
        dialog = new AlertDialog.Builder(activity)
                .setItems(titles.toArray(new String[0]), (d, which) -> {
                    onSeparateItemClickListener action = actions.get(which);
                    // A null action is allowed; the row then only closes the dialog.
                    if (action != null) action.onClick();
                })
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
