/*
 * Mutable holder for a picker state: a selected string, a list of labels and a list of PickerNode
 * entries. copy gives a checkpoint whose lists can change without touching this snapshot's lists.
 */
package com.calvevik.date.main.me.picker.data;

import java.util.ArrayList;
import java.util.List;

public class PickerSnapshot {

    public String selected;
    public List<String> labels;
    public List<PickerNode> nodes;

    /**
     * Copies this snapshot; the lists are copied, their elements are shared.
     */
    public PickerSnapshot copy() {
        PickerSnapshot checkpoint = new PickerSnapshot();
        // A null list stays null in the copy rather than becoming an empty list.
        if (nodes != null) {
            checkpoint.nodes = new ArrayList<>(nodes.size());
            checkpoint.nodes.addAll(nodes);
        }
        if (labels != null) {
            checkpoint.labels = new ArrayList<>(labels.size());
            checkpoint.labels.addAll(labels);
        }
        // Strings are immutable, so sharing the reference is enough.
        checkpoint.selected = selected;
        return checkpoint;
    }
}
