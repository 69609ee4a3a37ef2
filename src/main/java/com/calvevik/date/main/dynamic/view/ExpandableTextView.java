/*
 * Switches a text view between five lines ending in an ellipsis and unlimited lines on each tap.
 * bindText must run on every bind. It points the view at the adapter's state array and position,
 * reads the saved flag and reapplies the line limit. toggle then writes the new flag back into
 * that array.
 */
package com.calvevik.date.main.dynamic.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Post text that shows at most COLLAPSED_LINES lines until tapped; the expanded state of each
 * list position is kept in the SparseBooleanArray the adapter owns, so it survives row reuse.
 */
public class ExpandableTextView extends AppCompatTextView {

    public static final int COLLAPSED_LINES = 5;

    private SparseBooleanArray expandedStates;
    private int position;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void bindText(String text, SparseBooleanArray states, int position) {
        this.expandedStates = states;
        this.position = position;
        // A position with no saved entry starts collapsed, and so does every position when the
        // array is null.
        this.expanded = states != null && states.get(position, false);
        // Empty or null text hides the view; null is shown as an empty string.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        setText(text == null ? "" : text);
        applyState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        expanded = !expanded;
        // With no array the toggle still works, but the state is lost when the row is rebound.
        if (expandedStates != null) {
            expandedStates.put(position, expanded);
        }
        applyState();
    }

    private void applyState() {
        if (expanded) {
            // Integer.MAX_VALUE removes the line limit entirely.
            setMaxLines(Integer.MAX_VALUE);
            setEllipsize(null);
        } else {
            setMaxLines(COLLAPSED_LINES);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
