/*
 * Drives HttpClient against a JDK HttpServer on the loopback address. The server records each
 * request's method and query, and returns a success body only for the user-info path; every other
 * path gets code 403003. The tests cover mapping "info" into a class, turning a non-zero code into
 * ApiException through the callback, and a cache-first-remote request that falls back to its
 * stored answer once the server stops. Each request is synchronous, so results can be asserted
 * right after the call.
 */
package com.calvevik.date.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvevik.date.http.cache.model.CacheMode;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** Requests through HttpClient against a tiny server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {
    /**
     * The fields match the keys of the "info" object; the class is static so the parser can build
     * it without an outer instance.
     */
    public static class User {
        String name;
        int age;
    }

    private HttpServer server;
    /**
     * The handler runs on the server's thread, so the last query goes through an atomic reference
     * to the test thread.
     */
    private final AtomicReference<String> lastQuery = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastQuery.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery());
            String path = exchange.getRequestURI().getPath();
            // Only the user-info path succeeds; any other path, such as SMS login, gets code
            // 403003.
            String body = path.equals(ApiUrls.userInfoPath)
                    ? "{\"code\":0,\"msg\":\"\",\"info\":{\"name\":\"Lin\",\"age\":27}}"
                    : "{\"code\":403003,\"msg\":\"login disabled\",\"info\":null}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // HTTP status is 200 even for the error body, so an ApiException can only come from
            // the "code" field.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The port is read back from the bound address because port 0 was requested.
        ApiUrls.setHost("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void successParsesInfo() {
        User user = HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.userInfoPath)
                .param("user_id", "42")
                .syncRequest(true)
                .requestClass(User.class)
                .blockingFirst();
        assertEquals("Lin", user.name);
        assertEquals(27, user.age);
        // "GET user_id=42" shows that param() went into the query string of a GET.
        assertEquals("GET user_id=42", lastQuery.get());
    }

    @Test
    public void nonZeroCodeBecomesApiException() {
        AtomicReference<ApiException> error = new AtomicReference<>();
        AtomicReference<Object> data = new AtomicReference<>();
        HttpClient.request(ApiUrls.apiUrl(ApiUrls.smsLoginPath))
                .param("mobile", "13800000000")
                .syncRequest(true)
                .execute(new HttpCallback2<User>() {
                    @Override
                    public void onSuccess(User user) {
                        data.set(user);
                    }

                    @Override
                    public void onError(ApiException e) {
                        error.set(e);
                    }
                });
        // onSuccess must not run when the code is non-zero; only onError gets a value.
        assertNull(data.get());
        assertEquals(403003, error.get().getCode());
        assertEquals("login disabled", error.get().getMessage());
    }

    @Test
    public void firstRemoteFallsBackToTheStoredAnswerWhenTheServerIsGone() {
        // The first FIRST_REMOTE request reaches the server and stores the answer under "user-42".
        User fresh = HttpClient.newCacheRequest(ApiUrls.apiBaseUrl + ApiUrls.userInfoPath)
                .cacheMode(CacheMode.FIRST_REMOTE).cacheKey("user-42")
                .syncRequest(true).retryCount(0)
                .requestClass(User.class).blockingFirst();
        assertEquals("Lin", fresh.name);

        // Once the server is stopped, the remote call fails, and retryCount(0) makes it fail
        // without retrying.
        server.stop(0);
        User stored = HttpClient.newCacheRequest(ApiUrls.apiBaseUrl + ApiUrls.userInfoPath)
                .cacheMode(CacheMode.FIRST_REMOTE).cacheKey("user-42")
                .syncRequest(true).retryCount(0)
                .requestClass(User.class).blockingFirst();
        // Name and age can only come from the answer stored under the same cache key.
        assertEquals("Lin", stored.name);
        assertEquals(27, stored.age);
    }
}
