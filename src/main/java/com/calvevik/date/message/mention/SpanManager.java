/*
 * Keeps SpanTrackers by key and applies every insertion or deletion to each of them, dropping a
 * tracker as soon as none of its spans is unbroken. Lookups scan trackers in HashMap order, so
 * when several match, which one wins is unspecified.
 */
package com.calvevik.date.message.mention;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpanManager {
    private Map<String, SpanTracker> trackers = new HashMap<>();

    public void clear() {
        trackers.clear();
    }

    public List<String> getActiveTrackerKeys() {
        List<String> keys = new ArrayList<>();
        for (String key : trackers.keySet()) {
            SpanTracker tracker = trackers.get(key);
            // Only trackers whose spanCount is exactly 2 and that still hold an unbroken span are
            // reported.
            if (tracker.spanCount == 2 && tracker.hasActiveSpans()) {
                keys.add(key);
            }
        }
        return keys;
    }

    public SpanTracker.Span findSpan(int position) {
        for (String key : trackers.keySet()) {
            SpanTracker tracker = trackers.get(key);
            SpanTracker.Span span = tracker.findSpanEndingAt(position);
            if (span != null) {
                return span;
            }
        }
        return null;
    }

    public void onTextInserted(int position, String text) {
        // Removal goes through the iterator; removing from the map directly during this loop would
        // throw ConcurrentModificationException.
        Iterator<String> itr = trackers.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            SpanTracker tracker = trackers.get(key);

            tracker.insertText(position, text);

            if (false == tracker.hasActiveSpans()) {
                itr.remove();
            }
        }
    }

    /**
     * position is the end of the deleted range and count its length, so (6, 1) removes index 5.
     */
    public void onTextDeleted(int position, int count) {
        Iterator<String> itr = trackers.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            SpanTracker tracker = trackers.get(key);
            tracker.deleteText(position, count);
            if (!tracker.hasActiveSpans()) {
                itr.remove();
            }
        }
    }
}
