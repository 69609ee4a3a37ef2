// Stand-in for the in-house com.pool DrawableProvider: pooled arrays/objects by size and class.
package com.pool.delegate;

public interface DrawableProvider {
    <T> void put(T obj);

    <T> T get(int size, Class<T> clazz);
}
