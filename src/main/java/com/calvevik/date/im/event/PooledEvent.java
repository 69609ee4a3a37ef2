/*
 * Mutable event holder; reset returns every field to null or zero before the pool hands it out
 * again.
 */
package com.calvevik.date.im.event;

public class PooledEvent implements Poolable {

    public String eventName;
    public int eventType;
    public int arg;
    public Object data;

    @Override
    public void reset() {
        eventName = null;
        eventType = 0;
        arg = 0;
        data = null;
    }
}
