// Stand-in API server: the app's HTTP API host run in-process on 127.0.0.1 (JDK HttpServer), answering from in-memory state.
package com.calvevik.stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import com.alibaba.sdk.android.oss.OSSClient;
import com.calvevik.base.BaseApplication;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.stubsocket.ImSocketServer;
import com.sun.net.httpserver.HttpExchange;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sun.net.httpserver.HttpServer;

/**
 * Start with {@code StubServer.start(0)} (0 = ephemeral port), point the app at {@link #url()}, stop with
 * {@link #stop()}. Every answer is {"code":0,"msg":"","info":...} or an error code with a message.
 */
public class StubServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Router router;
    private final StubState state;
    /** An account's IM profile: its user's nickname, avatar and sex. */
    private final Function<String, NimUserInfo> profiles = this::profile;

    private StubServer(HttpServer http, ExecutorService pool, Router router, StubState state) {
        this.http = http;
        this.pool = pool;
        this.router = router;
        this.state = state;
    }

    /** Starts a server with fresh state on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) {
        return start(port, new StubState());
    }

    public static StubServer start(int port, StubState state) {
        Router router = new Router();
        UserApi.register(router);
        ConfigApi.register(router);
        HomeApi.register(router);
        HomeVideoApi.register(router);
        MeApi.register(router);
        LiveApi.register(router);
        LiveRoomsApi.register(router);
        LiveApplyApi.register(router);
        LiveSettingApi.register(router);
        LiveSideApi.register(router);
        LiveGiftApi.register(router);
        LiveOneOnOneApi.register(router);
        DynamicApi.register(router);
        MessageApi.register(router);
        MeApi.registerScreens(router);
        LiveApi.registerLiveRecords(router);
        LiveApplyApi.registerBlindDate(router);
        ChatApi.register(router);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-api-server");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, pool, router, state);
            http.createContext("/", server::serve);
            http.setExecutor(pool);
            http.start();
            // The IM's profiles are this server's users, as the app's server registers its accounts with NIM.
            UserService.registerAccounts(server.profiles);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub API server could not bind 127.0.0.1:" + port, e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith(OSS_PATH)) {
            serveObject(ex);
            return;
        }
        byte[] out;
        try {
            ApiCall call = ApiCall.from(ex);
            out = router.dispatch(call, state).toJson().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            out = ApiReply.error(500, "server error: " + e).toJson().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Object URLs are this host's /oss/ + the object key (ServerConfig's OSS endpoint). */
    private static final String OSS_PATH = "/oss/";

    /** An object the OSS stand-in stored under the app's bucket, as the OSS host serves it (404 when none). */
    private void serveObject(HttpExchange ex) throws IOException {
        File f = new File(new File(OSSClient.root(BaseApplication.getInstance()), ServerConfig.ossBucket),
                ex.getRequestURI().getPath().substring(OSS_PATH.length()));
        byte[] out = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(f.isFile() ? 200 : 404, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points the app's ApiUrls (every base URL) and ServerConfig's OSS object URLs at this server; returns this. */
    public StubServer pointApp() {
        ApiUrls.setHost(url());
        ServerConfig.switchEnvironment(ServerConfig.mode);
        return this;
    }

    /** Runs it alone: java com.calvevik.stubserver.StubServer [port] (default: the port of ApiUrls.DEFAULT_HOST). */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : java.net.URI.create(ApiUrls.DEFAULT_HOST).getPort();
        StubServer server = start(port);
        System.out.println("stand-in API server on " + server.url() + " paths " + server.router().routes().keySet());
        Thread.currentThread().join();
    }

    public StubState state() {
        return state;
    }

    private static final java.util.Map<StubState, ImSocketServer> SOCKETS =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** Hands in the IM socket stand-in: what a handler pushes to a user goes out through it; returns this. */
    public StubServer socket(ImSocketServer socket) {
        SOCKETS.put(state, socket);
        return this;
    }

    /** Pushes msg as a command-12 frame of type (1 group, 2 single) to every socket session of userId; how many got it. */
    static int push(StubState s, String userId, int type, com.google.gson.JsonObject msg) {
        ImSocketServer socket = SOCKETS.get(s);
        int sent = 0;
        synchronized (s) {
            for (java.util.Map.Entry<String, String> e : s.sessions.entrySet()) {
                if (socket != null && e.getValue().equals(userId) && socket.push(e.getKey(), type, msg.toString(), null)) {
                    sent++;
                }
            }
        }
        return sent;
    }

    private NimUserInfo profile(String account) {
        synchronized (state) {
            StubState.User u = state.user(account);
            return u == null ? null : UserService.profile(u.id, u.nickname, u.avatar, u.sex);
        }
    }

    public Router router() {
        return router;
    }

    public void stop() {
        Function<String, NimUserInfo> replaced = UserService.registerAccounts(account -> null);
        if (replaced != profiles) {
            UserService.registerAccounts(replaced);
        }
        http.stop(0);
        pool.shutdownNow();
    }
}
