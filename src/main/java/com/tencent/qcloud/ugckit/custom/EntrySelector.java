/*
 * Marker interface whose nested listener reports a selected entry's tag and click type.
 */
package com.tencent.qcloud.ugckit.custom;

public interface EntrySelector {
    public interface EntrySelectListener {
        void onEntrySelected(EntrySelector entrySelector, String tag, int clickType);
    }
}
