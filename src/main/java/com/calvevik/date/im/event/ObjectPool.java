/*
 * Bounded stack of reusable objects. obtain pops the most recently recycled item under the lock
 * and resets it, or builds a fresh one when the stack is empty. recycle pushes an item back only
 * while the stack is below capacity, and otherwise drops it.
 */
package com.calvevik.date.im.event;

/**
 * 基于长度的对象池
 */
public abstract class ObjectPool<T extends Poolable> {

    private final Object lock = new Object();
    private T[] pool;
    private int size;

    public ObjectPool(int maxSize) {
        // createArray runs inside this constructor, before subclass fields are initialised, so
        // overrides must not depend on them; the array length is the fixed capacity.
        pool = createArray(maxSize);
    }

    public final T obtain() {
        T item = poll();
        if (item == null) {
            item = createItem();
        } else {
            item.reset();
        }
        return item;
    }

    public final void recycle(T item) {
        synchronized (lock) {
            final int maxSize = pool.length;
            if (size < maxSize) {
                pool[size++] = item;
            }
        }
    }

    private T poll() {
        synchronized (lock) {
            T result = null;
            if (size > 0) {
                result = pool[size - 1];
                pool[size - 1] = null;
                size--;
            }
            return result;
        }
    }

    /**
     * 创建对象item，不需要自行reset
     */
    protected abstract T createItem();

    /**
     * 创建对象数组pool
     */
    protected abstract T[] createArray(int size);

}
