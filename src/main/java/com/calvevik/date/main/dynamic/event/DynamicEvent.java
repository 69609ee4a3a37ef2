package com.calvevik.date.main.dynamic.event;

/**
 * EventBus message about the dynamic pages; type says what happened (12: a post menu was shown).
 */
public class DynamicEvent {

    public int type;
    public Object data;

    public DynamicEvent() {
    }

    public DynamicEvent(int type) {
        this.type = type;
    }

    public DynamicEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
