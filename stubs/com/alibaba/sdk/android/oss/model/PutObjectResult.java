// Stand-in for Aliyun OSS com.alibaba.sdk.android.oss.model.PutObjectResult: the stored object's ETag and URL.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final int statusCode;
    private final String eTag;
    private final String requestId;
    private final String objectUrl;

    public PutObjectResult(int statusCode, String eTag, String requestId, String objectUrl) {
        this.statusCode = statusCode;
        this.eTag = eTag;
        this.requestId = requestId;
        this.objectUrl = objectUrl;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getETag() {
        return eTag;
    }

    public String getRequestId() {
        return requestId;
    }

    /** Where the stand-in stored the object (a file: URL). */
    public String getObjectUrl() {
        return objectUrl;
    }
}
