/*
 * Declares an empty class with no fields, no methods and no supertype beyond Object.
 */
package com.calvevik.date.chatroom.model;

public class SimpleAVChatStateObserver {

}
