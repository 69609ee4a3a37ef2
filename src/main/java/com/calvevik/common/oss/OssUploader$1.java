/*
 * Progress callback for object uploads that logs the bytes sent against the total under the
 * PutObject tag.
 */
package com.calvevik.common.oss;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

class OssUploader$1 implements OSSProgressCallback {
                @Override
                public void onProgress(Object request, long currentSize, long totalSize) {
                    // The callback passes the request untyped; the cast requires a
                    // PutObjectRequest.
                    logProgress((PutObjectRequest)request, currentSize, totalSize);
                }

                public void logProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("PutObject", "currentSize=" + currentSize + " totalSize =" + totalSize);
                }
            }
