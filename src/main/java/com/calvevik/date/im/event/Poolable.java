/*
 * Objects held by ObjectPool; reset clears their state before reuse.
 */
package com.calvevik.date.im.event;

public interface Poolable {
    void reset();
}
