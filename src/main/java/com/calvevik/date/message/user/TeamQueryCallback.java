package com.calvevik.date.message.user;

/**
 * Answer of a team (or member, robot) lookup: whether it succeeded, the result and the NIM code.
 */
public interface TeamQueryCallback<T> {
    void onResult(boolean success, T result, int code);
}
