/*
 * Carries a user id and an action type; toString prints both under a MsgEvent label.
 */
package com.calvevik.date.main.message.params;

public class MsgEventInfo {

    public String userId;

    public int actionType;

    @Override
    public String toString() {
        return "MsgEvent{" +
                "userId='" + userId + '\'' +
                ", actionType=" + actionType +
                '}';
    }
}
