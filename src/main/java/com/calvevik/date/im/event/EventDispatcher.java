/*
 * Routes named events that carry a type code, an int argument and a payload, and accepts a push
 * listener.
 */
package com.calvevik.date.im.event;

import com.calvevik.date.im.PushMessageListener;

public interface EventDispatcher {

    void setPushListener(PushMessageListener listener);

    void dispatch(String eventName, int eventType, int arg, Object data);
}
