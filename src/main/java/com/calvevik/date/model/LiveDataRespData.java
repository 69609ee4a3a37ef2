/*
 * Generic holder pairing result data with a success flag and an ApiException, all printed by
 * toString.
 */
package com.calvevik.date.model;

import com.calvevik.date.http.exception.ApiException;

/**
 * 通用LiveData返回数据模型
 */
public class LiveDataRespData<T> {
    public T mData;
    public boolean success;
    public ApiException mException;

    @Override
    public String toString() {
        return "LiveDataRespData{" +
                "mData=" + mData +
                ", success=" + success +
                ", mException=" + mException +
                '}';
    }
}
