// Stand-in for Aliyun OSS com.alibaba.sdk.android.oss.OSSClient: no cloud here; an upload copies the file to a local
// store (the folder named by the system property "oss.standin.dir", else the app files dir's "oss" folder) under
// bucket/objectKey and returns its file: URL. The account's keys are the settings "calvevik.oss.key.id" and
// "calvevik.oss.key.secret"; other keys (or none) are refused like the service does (403).
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class OSSClient {
    private final Context context;
    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ClientConfiguration conf;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this(context, endpoint, credentialProvider, new ClientConfiguration());
    }

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        this.context = context;
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf == null ? new ClientConfiguration() : conf;
    }

    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        if (request == null || empty(request.getBucketName()) || empty(request.getObjectKey())) {
            throw new ClientException("bucket name and object key are required");
        }
        File src = request.getUploadFilePath() == null ? null : new File(request.getUploadFilePath());
        if (src == null || !src.isFile()) {
            throw new ClientException("upload file not found: " + request.getUploadFilePath());
        }
        String requestId = UUID.randomUUID().toString();
        String keyId = System.getProperty("calvevik.oss.key.id", "");
        // The provider's security token is never read here, so an STS provider passes on its key
        // pair alone, whereas the OSS service also checks that token.
        if (credentialProvider == null || keyId.isEmpty() || !keyId.equals(credentialProvider.getAccessKeyId())
                || !System.getProperty("calvevik.oss.key.secret", "").equals(credentialProvider.getAccessKeySecret())) {
            throw new ServiceException(403, "The OSS Access Key Id you provided does not exist in our records.",
                    "InvalidAccessKeyId", requestId, host(request.getBucketName()), "<Error><Code>InvalidAccessKeyId</Code></Error>");
        }
        File dest = new File(new File(root(), request.getBucketName()), request.getObjectKey());
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new ClientException("cannot create " + parent);
        }
        long total = src.length();
        long done = 0;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new ClientException("MD5 unavailable", e);
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                md5.update(buf, 0, n);
                done += n;
                if (request.getProgressCallback() != null) {
                    request.getProgressCallback().onProgress(request, done, total);
                }
            }
        } catch (IOException e) {
            throw new ClientException("upload failed: " + e.getMessage(), e);
        }
        StringBuilder etag = new StringBuilder();
        for (byte b : md5.digest()) {
            etag.append(String.format("%02X", b));
        }
        return new PutObjectResult(200, etag.toString(), requestId, dest.toURI().toString());
    }

    /** The URL of a stored object (a file: URL here). */
    public String presignPublicObjectURL(String bucketName, String objectKey) {
        return new File(new File(root(), bucketName), objectKey).toURI().toString();
    }

    public boolean doesObjectExist(String bucketName, String objectKey) {
        // Only looks for the local file, with no request and no credential check, so it never
        // throws; in the OSS SDK this call asks the service and can throw ClientException or
        // ServiceException.
        return new File(new File(root(), bucketName), objectKey).isFile();
    }

    private File root() {
        return root(context);
    }

    /** The store's folder (the stand-in API server serves its objects from there). */
    public static File root(Context context) {
        String dir = System.getProperty("oss.standin.dir");
        if (dir != null && !dir.isEmpty()) {
            return new File(dir);
        }
        return new File(context.getFilesDir(), "oss");
    }

    private String host(String bucket) {
        return bucket + "." + (endpoint == null ? "" : endpoint.replaceFirst("^https?://", ""));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
