/*
 * Tracks mention spans as text is edited, feeding each change into a SpanManager.
 * beforeTextChanged and onTextChanged record whether the edit shrinks the text and what range it
 * covers, and afterTextChanged passes them to handleTextChange. Backspacing one character just
 * after an unbroken span asks the listener to remove the whole span, and a typed "@" may post a
 * MsgEvent of type 53.
 */
package com.calvevik.date.message.mention;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.calvevik.date.eventbus.MsgEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class MentionWatcher implements TextWatcher {
    private int cursor;
    private int start;
    private int count;
    private int after;

    /**
     * True when the current edit removes more characters than it inserts; set in beforeTextChanged
     * and read in afterTextChanged.
     */
    private boolean deleting;

    private SpanManager spanManager;

    private SpanListener listener;

    // recursion sign
    // When the output of text changing on listener callback who alternate the text,
    // the alternative text maybe fire the text change listener,
    // so it prevent the reverse firing.
    private boolean suppressed = false;


    private Context context;

    private String userName;
    private boolean allowMentionAll;

    public MentionWatcher(Context context, String userName, boolean allowMentionAll) {
        this.context = context;
        this.userName = userName;
        this.allowMentionAll = allowMentionAll;
        spanManager = new SpanManager();
    }

    public void setListener(SpanListener listener) {
        this.listener = listener;
    }

    public List<String> getActiveKeys() {
        return spanManager.getActiveTrackerKeys();
    }

    public void reset() {
        spanManager.clear();
        suppressed = false;
        cursor = 0;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Only single-character deletions qualify; findSpan matches an unbroken span whose end is
     * position - 1.
     */
    private boolean tryDeleteSpan(int position, int count) {
        if (count != 1) {
            return false;
        }
        SpanTracker.Span span = spanManager.findSpan(position);
        if (null == span) {
            return false;
        }

        // span 的长度
        int spanLen = position - span.start;
        if (listener != null) {
            // While the listener runs, any text change it makes only updates cursor; the span
            // shift is applied once, by onTextDeleted below.
            suppressed = true;
            listener.onSpanShifted(span.start, spanLen);
            suppressed = false;
        }
        spanManager.onTextDeleted(position, spanLen);
        return true;
    }

    private void handleTextChange(Editable editable, int start, int count, boolean deleted) {
        if (deleted) {
            cursor = start;
        } else {
            cursor = start + count;
        }

        if (suppressed) {
            return;
        }

        if (deleted) {
            int pos = start + count;
            if (tryDeleteSpan(pos, count)) {
                return;
            }
            spanManager.onTextDeleted(pos, count);
        } else if (count > 0) {
            int total = editable.length();
            int begin = start;
            int end = begin + count;
            if (total < end) {
                return;
            }
            CharSequence replaced = editable.subSequence(begin, end);
            if (replaced == null) {
                return;
            }

            // Only text that is exactly "@" matches, so pasting "@abc" posts no event, though its
            // characters still shift the spans.
            if (replaced.toString().equals("@")) {
                // 过滤个人 过滤全体
                if (!TextUtils.isEmpty(userName) || allowMentionAll) {
                    // '@' has been input.
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(53);
                    EventBus.getDefault().post(msgEvent);
                }
            }


            spanManager.onTextInserted(start, replaced.toString());
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        deleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.start = start;
        this.count = count;
        this.after = before;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The after field holds onTextChanged's before argument, so a deletion passes the removed
        // length and an insertion the added length.
        handleTextChange(s, start, deleting ? after : count, deleting);
    }
}
