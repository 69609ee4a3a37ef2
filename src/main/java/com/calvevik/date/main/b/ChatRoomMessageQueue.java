/*
 * Buffers chat-room messages in first-in, first-out order so they can be taken one at a time with
 * poll or in groups of up to three with pollBatch. offer appends at the tail, and both take
 * methods remove from the head.
 */
package com.calvevik.date.main.b;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 聊天室消息队列
 */
public class ChatRoomMessageQueue {
    // 缓存的聊天消息
    private LinkedList<ChatRoomMessage> messages = new LinkedList<>();

    public void clear() {
        messages.clear();
    }

    public boolean isEmpty() {
        return messages.isEmpty();
    }

    /**
     * 消息入队
     */
    public void offer(ChatRoomMessage message) {
        messages.addLast(message);
    }

    /**
     * 消息出队，依先进先出原则
     */
    public ChatRoomMessage poll() {
        if (!messages.isEmpty()) {
            return messages.removeFirst();
        }

        return null;
    }

    /**
     * 从消息队列里取出最多不超过3条消息，队列为空时返回null
     *
     * @return List<ChatRoomMessage>
     */
    public List<ChatRoomMessage> pollBatch() {
        // An empty queue gives null rather than an empty list, so callers must check for null
        // before iterating.
        if (messages.size() > 0) {
            ArrayList<ChatRoomMessage> targets = new ArrayList<>();
            // With two or more messages the loop takes up to three and stops early when the queue
            // runs dry. For example, with 2 queued, the third takeFirstInto call returns false and
            // the list holds 2.
            if (messages.size() > 1) {
                for (int i = 0; i < 3; i++) {
                    if (!takeFirstInto(targets)) {
                        break;
                    }
                }
            } else {
                // Exactly one message is queued, so it is taken without the loop.
                takeFirstInto(targets);
            }
            return targets;
        }

        return null;
    }

    /**
     * 移除队列里第一条并存入集合
     */
    private boolean takeFirstInto(ArrayList<ChatRoomMessage> targets) {
        // pollFirst returns null on an empty queue, which is how the batch loop learns to stop.
        ChatRoomMessage first = messages.pollFirst();
        if (first != null) {
            targets.add(first);
            return true;
        }
        return false;
    }
}
