/*
 * Object pool of PooledEvent instances. Its factory hooks delegate to newEvent and newArray, so a
 * subclass can supply its own event or array type by overriding those two methods.
 */
package com.calvevik.date.im.event;

public class EventPool extends ObjectPool<PooledEvent> {

    public EventPool(int size) {
        super(size);
    }

    @Override
    protected PooledEvent createItem() {
        return newEvent();
    }

    @Override
    protected PooledEvent[] createArray(int size) {
        return newArray(size);
    }

    protected PooledEvent[] newArray(int size){
        return new PooledEvent[size];
    }

    protected PooledEvent newEvent(){
        return new PooledEvent();
    }
}
