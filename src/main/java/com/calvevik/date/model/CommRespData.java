/*
 * Generic response holder carrying data, an error code and message, a load-more flag, a success
 * flag and a total count.
 */
package com.calvevik.date.model;

public class CommRespData<T> {
    public T mData;
    /**
     * Starts at -1 rather than 0 until a caller assigns it.
     */
    public int errorCode = -1;
    public String errorMsg;
    public boolean isLoadMore;
    public boolean success;

    public long total;
    @Override
    public String toString() {
        return "CommRespData{" +
                "mData=" + mData +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", isLoadMore=" + isLoadMore +
                ", success=" + success +
                ", total=" + total +
                '}';
    }
}
