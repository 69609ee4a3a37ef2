/*
 * Holds a value that getContentIfNotHandled hands out once and returns null for afterwards, while
 * peekContent always returns it.
 */
package com.calvevik.common.livedatabus;

public class Event<T> {

    private boolean handled = false;  //事件是否已经被处理
    private final T content;          //事件的具体内容

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        if (handled) {
            // Null content looks the same as handled content; hasBeenHandled tells them apart.
            return null;
        } else {
            handled = true;
            return content;
        }
    }

    public boolean hasBeenHandled() {
        return handled;
    }

    public T peekContent() {
        return content;
    }

}
