/*
 * Callback that receives emoji text chosen in an emoji input UI.
 */
package com.calvevik.date.main.message.session.fragment;

public interface EmojiInputListener {

    void onEmojiInput(String text);
}
