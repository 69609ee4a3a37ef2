// Stand-in for Aliyun OSS com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider: where the keys come from.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
    String getAccessKeyId();

    String getAccessKeySecret();

    String getSecurityToken();
}
