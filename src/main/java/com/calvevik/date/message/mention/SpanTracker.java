package com.calvevik.date.message.mention;

import java.util.Iterator;
import java.util.List;

/**
 * Tracks ranges in edited text; a broken span stays in the list but is never active or deletable
 * as a whole.
 */
public class SpanTracker {
    public int spanCount;
    public List<Span> spans;
    public static class Span {
        public int start;
        public int end;
        public boolean broken;
    }

    // During text insertion,
    // if the text changed is located to the span or start location point, it should be right shift.
    public void insertText(int position, String text) {
        if (text == null) {
            return;
        }
        // Example: span 3..7, inserting "ab" at 5 gives 3..9 and breaks it; inserting at 2 gives
        // 5..9, still intact.
        int shift = text.length();
        for (Span span : spans) {
            if (position > span.start && position <= span.end) {
                span.end += shift;
                span.broken = true;
            } else if (position <= span.start) {
                span.start += shift;
                span.end += shift;
            }
        }
    }

    // During the on-text deleted,
    // if the text changed is located to the span or start location point, it should be left shift.
    public void deleteText(int position, int count) {
        // The deleted range is deleteStartIndex..position. Example: span 3..7, deleting 2 at 6
        // leaves 3..5 broken; deleting 5 at 6 removes it.
        int deleteStartIndex = position - count;
        Iterator<Span> itr = spans.iterator();
        Span span;
        while (itr.hasNext()) {
            span = itr.next();
            if (position > span.start) {
                if (deleteStartIndex <= span.start) {
                    itr.remove();
                } else if (deleteStartIndex <= span.end){
                    span.broken = true;
                    span.end -= count;
                }
            } else if (position <= span.start) {
                span.start -= count;
                span.end -= count;
            }
        }
    }

    // Find the span which is consists of EditText.getText() select end position
    public Span findSpanEndingAt(int position) {
        // A span matches when its end is one before the position, e.g. end 7 matches position 8.
        int planted = position - 1;
        for (Span span : spans) {
            if (!span.broken && span.end == planted) {
                return span;
            }
        }
        return null;
    }

    /**
     * An empty list and a list of only broken spans both count as inactive.
     */
    public boolean hasActiveSpans() {
        if (spans.size() == 0) {
            return false;
        } else {
            for (Span span : spans) {
                if (!span.broken) {
                    return true;
                }
            }
        }
        return false;
    }
}
