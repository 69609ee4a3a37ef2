package com.calvevik.date.utils;

/**
 * @description 接口回调
 */
public interface ItemCallback<T> {
    /**
     * 自定义回调
     *
     * @param object 回调实体类
     * @param state  状态
     */
    void accept(T object, int state);
}
