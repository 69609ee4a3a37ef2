/*
 * Builds a row of five equal-width text items, one per speed level in LEVELS, paired by index with
 * the labels in NAMES. A tap on an item calls select with that item's level and notify true. That
 * restyles every item and passes the level to the VolumeListener. With notify false, as the
 * constructor uses it for the starting normal level, select only restyles.
 */
package com.tencent.qcloud.ugckit.module.record;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.ugckit.module.record.callbacks.VolumeCallbacks;
import com.tencent.ugc.TXRecordCommon;

/**
 * The record speed choices (slowest .. fastest, TXRecordCommon.RECORD_SPEED_*); a tap selects one and
 * reports its level. Starts at normal speed.
 */
public class RecordSpeedLayout extends LinearLayout {

    /**
     * NAMES and LEVELS must keep the same length and order: item i shows NAMES[i] and stands for
     * LEVELS[i], and select finds the item to highlight by that same index.
     */
    private static final String[] NAMES = {"极慢", "慢", "标准", "快", "极快"};
    private static final int[] LEVELS = {TXRecordCommon.RECORD_SPEED_SLOWEST, TXRecordCommon.RECORD_SPEED_SLOW,
            TXRecordCommon.RECORD_SPEED_NORMAL, TXRecordCommon.RECORD_SPEED_FAST, TXRecordCommon.RECORD_SPEED_FASTEST};

    private VolumeCallbacks.VolumeListener listener;
    private int level = TXRecordCommon.RECORD_SPEED_NORMAL;

    public RecordSpeedLayout(Context context) {
        this(context, null);
    }

    public RecordSpeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < NAMES.length; i++) {
            // Copied into a final local so each click lambda captures its own level rather than
            // the loop counter.
            final int l = LEVELS[i];
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(v -> select(l, true));
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(level, false);
    }

    public void setOnRecordSpeedListener(VolumeCallbacks.VolumeListener listener) {
        this.listener = listener;
    }

    public int getSpeedLevel() {
        return level;
    }

    /** Selects a level; the listener hears it when notify is true. */
    public void select(int newLevel, boolean notify) {
        level = newLevel;
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            // A level absent from LEVELS is still stored in level but leaves every item
            // unhighlighted.
            boolean on = LEVELS[i] == newLevel;
            item.setSelected(on);
            item.setTextColor(on ? Color.BLACK : Color.WHITE);
            item.setBackgroundColor(on ? Color.WHITE : Color.TRANSPARENT);
        }
        if (notify && listener != null) {
            listener.onVolumeChanged(newLevel);
        }
    }

    /** Back to normal speed, reported to the listener. */
    public void reset() {
        select(TXRecordCommon.RECORD_SPEED_NORMAL, true);
    }
}
