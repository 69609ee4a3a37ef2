package com.tencent.qcloud.ugckit.module;

import java.util.HashMap;
import java.util.Map;

/**
 * The chosen materials of the record page (filter, beauty, music ...), by name. reset() clears
 * them all; the listener hears each change.
 */
public class StateController {

    public interface Listener {
        void onStateChanged(String key, Object value);

        void onReset();
    }

    private static StateController instance;

    private final Map<String, Object> states = new HashMap<>();
    private Listener listener;

    public static synchronized StateController getInstance() {
        if (instance == null) {
            instance = new StateController();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setState(String key, Object value) {
        if (value == null) {
            states.remove(key);
        } else {
            states.put(key, value);
        }
        if (listener != null) {
            listener.onStateChanged(key, value);
        }
    }

    public Object getState(String key) {
        return states.get(key);
    }

    /** Clears every chosen material. */
    public void reset() {
        states.clear();
        if (listener != null) {
            listener.onReset();
        }
    }
}
