/*
 * Untyped double-ended buffer: enqueue appends to the tail, push puts an item ahead of everything
 * queued, and pop takes the head or returns null when empty.
 */
package com.calvevik.date.main.b;

import java.util.LinkedList;

public class ObjectQueue {

    // 数据缓存
    private LinkedList items = new LinkedList();

    public void clear() {
        items.clear();
    }

    /**
     * 添加到队列末尾
     */
    public void enqueue(Object obj) {
        items.addLast(obj);
    }

    //添加到队列开始
    public void push(Object obj) {
        items.addFirst(obj);
    }

    /**
     * 获取队列头部的数据，先进先出
     */
    public Object pop() {
        if (!items.isEmpty()) {
            return items.removeFirst();
        }

        return null;
    }

    public int size() {
        return items.size();
    }
}
