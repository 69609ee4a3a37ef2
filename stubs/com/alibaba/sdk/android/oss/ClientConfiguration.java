// Stand-in for Aliyun OSS com.alibaba.sdk.android.oss.ClientConfiguration: client timeouts and limits.
package com.alibaba.sdk.android.oss;

public class ClientConfiguration {
    private int connectionTimeout = 60000;
    private int socketTimeout = 60000;
    private int maxConcurrentRequest = 5;
    private int maxErrorRetry = 2;

    public void setConnectionTimeout(int ms) {
        connectionTimeout = ms;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setSocketTimeout(int ms) {
        socketTimeout = ms;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setMaxConcurrentRequest(int n) {
        maxConcurrentRequest = n;
    }

    public int getMaxConcurrentRequest() {
        return maxConcurrentRequest;
    }

    public void setMaxErrorRetry(int n) {
        maxErrorRetry = n;
    }

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }
}
