package com.calvevik.date.main.dynamic.state;

/**
 * An event code with an optional payload (a VoteInfo, an AudioInfo...), posted on the event bus.
 */
public class TaggedValue {

    private int value;
    private Object tag;

    public TaggedValue() {
    }

    public TaggedValue(int value) {
        this.value = value;
    }

    public TaggedValue(int value, Object tag) {
        this.value = value;
        this.tag = tag;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Object getTag() {
        return tag;
    }
}
