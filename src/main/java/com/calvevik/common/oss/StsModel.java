/*
 * Serializable credential record with public fields; its equality and hash rest only on the access
 * key id and secret.
 */
package com.calvevik.common.oss;

import java.io.Serializable;
import java.util.Objects;

public class StsModel implements Serializable {
    public int StatusCode;
    public String AccessKeySecret;
    public String AccessKeyId;
    public String Expiration;
    public String SecurityToken;
    public String ErrorCode;
    public String ErrorMessage;

    @Override
    public boolean equals(Object o) {
        // StatusCode, Expiration, SecurityToken and the error fields are ignored, so two models
        // with the same key pair are equal even when their tokens differ.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StsModel stsModel = (StsModel) o;

        if (!Objects.equals(AccessKeySecret, stsModel.AccessKeySecret))
            return false;
        return Objects.equals(AccessKeyId, stsModel.AccessKeyId);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals with the usual 31 multiplier, a null field
        // counting as 0, so hash and equality stay consistent.
        int result = AccessKeySecret != null ? AccessKeySecret.hashCode() : 0;
        result = 31 * result + (AccessKeyId != null ? AccessKeyId.hashCode() : 0);
        return result;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    /**
     * Read by OssUploader to choose between STS and plain key-pair credentials.
     */
    public String getSecurityToken() {
        return SecurityToken;
    }

    @Override
    public String toString() {
        return "StsModel{" +
                "StatusCode=" + StatusCode +
                ", AccessKeySecret='" + AccessKeySecret + '\'' +
                ", AccessKeyId='" + AccessKeyId + '\'' +
                ", Expiration='" + Expiration + '\'' +
                ", SecurityToken='" + SecurityToken + '\'' +
                ", ErrorCode='" + ErrorCode + '\'' +
                ", ErrorMessage='" + ErrorMessage + '\'' +
                '}';
    }
}
