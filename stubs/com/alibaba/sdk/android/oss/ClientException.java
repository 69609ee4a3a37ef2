// Stand-in for Aliyun OSS com.alibaba.sdk.android.oss.ClientException: a local error (bad file, bad arguments).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
