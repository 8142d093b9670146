// Stand-in for the obberen native library (libobberen.so, a vendor binary that can't load on the JVM
// host): the natives of ObberenWebsocketHelper and ObberenInterface in Java. Its clients are
// WebSockets over OkHttp, their events handed back through ObberenWebsocketHelper's on_* methods, as
// the library calls them; a host binds the natives to these methods (the tests by a Robolectric shadow).
package org.obberen.lib;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class ObberenNativeStandIn {
    private static final AtomicLong IDS = new AtomicLong();
    private static final Map<Long, String> URLS = new ConcurrentHashMap<>();
    private static final Map<Long, WebSocket> SOCKETS = new ConcurrentHashMap<>();
    private static final Map<Long, Integer> HEART_INTERVALS = new ConcurrentHashMap<>();
    private static volatile File logFile;

    private ObberenNativeStandIn() { }

    public static String getObberenLibVersion() {
        return "stand-in";
    }

    public static boolean initWithLogFilePath(String filePath, boolean singleFile) {
        logFile = new File(filePath, "obberen.log");
        return true;
    }

    public static void log(String level, String message, String tag) {
        File f = logFile;
        if (f == null) return;
        try (FileWriter w = new FileWriter(f, StandardCharsets.UTF_8, true)) {
            w.write(level + " " + tag + " " + message + "\n");
        } catch (IOException ignored) {
        }
    }

    public static long createClient(String url) {
        long id = IDS.incrementAndGet();
        URLS.put(id, url);
        return id;
    }

    /**
     * Only the heart interval is kept, and it becomes OkHttp's ping interval in seconds; overTime
     * and the two reconnect settings are ignored, so a socket that closes or fails stays closed.
     */
    public static void initConfigById(long openId, int heartInterval, int overTime, int reconnectInterval, int reconnectTime) {
        HEART_INTERVALS.put(openId, heartInterval);
    }

    /**
     * This and setNetworkStatus below have empty bodies: the verify mode changes nothing, so
     * OkHttp's default TLS checks apply, and the network status is dropped.
     */
    public static void setWssVerifyMode(long openId, int sslVerifyMode) { }

    public static void setNetworkStatus(boolean hasNetwork) { }

    public static void connect(long openId) {
        String url = URLS.get(openId);
        if (url == null) return;
        OkHttpClient client = new OkHttpClient.Builder()
                .pingInterval(HEART_INTERVALS.getOrDefault(openId, 0), TimeUnit.SECONDS).build();
        SOCKETS.put(openId, client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                ObberenWebsocketHelper.on_open(openId);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                ObberenWebsocketHelper.on_message(openId, text.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                SOCKETS.remove(openId);
                ObberenWebsocketHelper.on_close(openId, code, reason.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                SOCKETS.remove(openId);
                ObberenWebsocketHelper.on_close(openId, 1006, String.valueOf(t.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        }));
    }

    public static void sendMessage(long openId, String message) {
        WebSocket socket = SOCKETS.get(openId);
        if (socket != null) socket.send(message);
    }

    public static void closeClient(long openId) {
        WebSocket socket = SOCKETS.get(openId);
        if (socket != null) socket.close(1000, "");
        URLS.remove(openId);
    }
}
