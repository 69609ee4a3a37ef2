/*
 * Keeps a static map from event name to its registered dispatchers and forwards each dispatched
 * event to the dispatchers listed under that name. register and unregister change the map under
 * the class lock. dispatch copies the matching list under that same lock, then calls the
 * dispatchers outside it. The borrowed pooled event goes back to the pool in a finally block, even
 * when a dispatcher throws.
 */
package com.calvevik.date.im.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each IM event to the dispatchers registered for its name.
 */
public final class ImEventBus {

    private static final Map<String, List<EventDispatcher>> DISPATCHERS = new HashMap<>();
    private static final EventPool POOL = new EventPool(16);

    private ImEventBus() {
    }

    public static synchronized void register(EventDispatcher dispatcher, String[] eventNames) {
        for (String name : eventNames) {
            List<EventDispatcher> list = DISPATCHERS.get(name);
            if (list == null) {
                list = new ArrayList<>();
                DISPATCHERS.put(name, list);
            }
            // contains uses equals, so registering the same dispatcher again for a name adds no
            // second entry and causes no duplicate delivery.
            if (!list.contains(dispatcher)) {
                list.add(dispatcher);
            }
        }
    }

    public static synchronized void unregister(EventDispatcher dispatcher, String[] eventNames) {
        for (String name : eventNames) {
            List<EventDispatcher> list = DISPATCHERS.get(name);
            if (list != null) {
                list.remove(dispatcher);
            }
        }
    }

    public static void dispatch(String eventName, int eventType, int arg, Object data) {
        List<EventDispatcher> targets;
        synchronized (ImEventBus.class) {
            List<EventDispatcher> list = DISPATCHERS.get(eventName);
            // A name that was never registered, or whose list was emptied by unregister, returns
            // here before any pooled event is taken.
            if (list == null || list.isEmpty()) {
                return;
            }
            // This copy is iterated outside the lock, so a dispatcher that registers or
            // unregisters during delivery changes only later dispatches and cannot break this
            // loop.
            targets = new ArrayList<>(list);
        }
        PooledEvent event = POOL.obtain();
        event.eventName = eventName;
        event.eventType = eventType;
        event.arg = arg;
        event.data = data;
        try {
            for (EventDispatcher dispatcher : targets) {
                // Dispatchers receive the field values rather than the pooled object, so none of
                // them holds a reference to an event that is reset and reused.
                dispatcher.dispatch(event.eventName, event.eventType, event.arg, event.data);
            }
        } finally {
            event.reset();
            POOL.recycle(event);
        }
    }
}
