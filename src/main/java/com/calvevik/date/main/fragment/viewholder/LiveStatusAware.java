/*
 * Contract for list rows whose live indicators can be resumed or paused on demand.
 */
package com.calvevik.date.main.fragment.viewholder;

public interface LiveStatusAware {
    void setLiveStatus(boolean resumed);
}
