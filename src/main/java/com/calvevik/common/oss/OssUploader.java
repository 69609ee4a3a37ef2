/*
 * Process-wide holder of one OSS client and the target bucket for blocking file uploads.
 * initClient builds the client from a credential model, clearClient drops it so the next
 * initClient uses fresh credentials, and uploadFile turns SDK exceptions into a numeric result.
 * setBucketName and initClient must run before uploadFile.
 */
package com.calvevik.common.oss;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.calvevik.base.BaseApplication;
import com.calvevik.common.config.ServerConfig;

public class OssUploader {

    private String bucketName;
    private OSSClient client;

    private OssUploader() {
    }

    private static final class InstanceHolder {
        static final OssUploader instance = new OssUploader();
    }

    public static OssUploader getInstance() {
        return InstanceHolder.instance;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void clearClient() {
        this.client = null;
    }

    public void initClient(StsModel token) {
        // Only the first call after construction or clearClient builds a client; later tokens are
        // ignored until the client is cleared.
        if (client == null) {
            ClientConfiguration conf = new ClientConfiguration();
            // Both timeouts are 20 * 1000 = 20000 milliseconds.
            conf.setConnectionTimeout(20 * 1000); // 连接超时
            conf.setSocketTimeout(20 * 1000); // socket超时
            conf.setMaxConcurrentRequest(6); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数
            String sts = token.getSecurityToken();
            // An empty or null security token selects plain key-pair credentials; otherwise the
            // key pair and the token go to the STS provider.
            if (TextUtils.isEmpty(sts)) {
                OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(
                        token.getAccessKeyId(),
                        token.getAccessKeySecret()
                );
                // The client uses the application context and the endpoint from ServerConfig.
                client = new OSSClient(BaseApplication.getInstance().getApplicationContext(), ServerConfig.ossEndpoint,
                        credentialProvider, conf);
            } else {
                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                        token.getAccessKeyId(),
                        token.getAccessKeySecret(),
                        sts
                );
                client = new OSSClient(BaseApplication.getInstance().getApplicationContext(), ServerConfig.ossEndpoint,
                        credentialProvider, conf);
            }
        }
    }

    /**
     * @param objectKey 上传到oss上的名称 全称
     * @param file      本机上的路径
     * @return 错误码 0-成功，-1-oss报错，-2-本地错误
     */
    public int uploadFile(String objectKey, String file) {
        int ret = 0;
        // Reads the current bucket name, so a later setBucketName affects only later uploads.
        PutObjectRequest putData = new PutObjectRequest(bucketName, objectKey, file);
        try {
            // Blocks the calling thread until the request completes or fails after up to two
            // retries.
            client.putObject(putData);
        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
            ret = -2;
        } catch (ServiceException e) {
            // 服务异常
            e.printStackTrace();
            // Logs the service's request id, error code, host and raw message, so the failure can
            // be matched on the server side.
            Log.e("RequestId", e.getRequestId());
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
            ret = -1;
        }
        return ret;
    }

}
