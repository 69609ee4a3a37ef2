// Stand-in for ExoPlayer's OkHttp extension (extension-okhttp 2.14.2 is not served): an ExoPlayer
// DataSource that reads http(s) media through the served OkHttp client, honouring the DataSpec's range.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDataSource extends BaseDataSource {

    public static final class Factory implements DataSource.Factory {
        private final OkHttpClient client;
        private String userAgent;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public DataSource createDataSource() {
            return new OkHttpDataSource(client, userAgent);
        }
    }

    private final OkHttpClient client;
    private final String userAgent;
    private DataSpec dataSpec;
    private Response response;
    private InputStream stream;
    private long bytesRemaining;
    private boolean opened;

    private OkHttpDataSource(OkHttpClient client, String userAgent) {
        super(true);
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        transferInitializing(dataSpec);
        // Only a GET is sent: the DataSpec's method and body are ignored, and no Accept-Encoding:
        // identity header is added, unlike ExoPlayer's OkHttp source.
        Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
        for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
            request.header("Range", "bytes=" + dataSpec.position + "-" + end);
        }
        try {
            response = client.newCall(request.build()).execute();
        } catch (IOException e) {
            throw new HttpDataSource.HttpDataSourceException("Unable to connect", e, dataSpec,
                    HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        }
        if (!response.isSuccessful()) {
            int code = response.code();
            close();
            // The exception carries no response message, headers or body, while ExoPlayer's source
            // passes them on.
            throw new HttpDataSource.InvalidResponseCodeException(code, null, null, dataSpec, new byte[0]);
        }
        stream = response.body().byteStream();
        long skip = response.code() == 200 ? dataSpec.position : 0;
        while (skip > 0) {
            long skipped = stream.skip(skip);
            // A skip that makes no progress ends the loop without error, so reading can start
            // before the requested position; ExoPlayer's source fails the open instead.
            if (skipped <= 0) {
                break;
            }
            skip -= skipped;
        }
        long contentLength = response.body().contentLength();
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesRemaining = dataSpec.length;
        } else {
            bytesRemaining = contentLength == -1 ? C.LENGTH_UNSET : contentLength - (response.code() == 200 ? dataSpec.position : 0);
        }
        opened = true;
        transferStarted(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(readLength, bytesRemaining);
        int read = stream.read(buffer, offset, toRead);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
            response = null;
            stream = null;
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }
}
