// Stand-in for the after-class endpoints of the app's servers (playback, preview, review, homework,
// challenges, little teacher, the sprite home). BackendServer hands it each request; it answers from its
// own in-memory state, each answer computed from the request: what one call saves, the next reads.
// The envelope is the app's {"code":200,"msg":...,"data":...,"time":seconds}.
package com.fendadex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class AfterClassService {
    private static final Map<BackendServer, AfterClassService> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer server;
    /** The sprite scene reports per user: {type, sceneId, seconds} in order. */
    private final Map<Integer, List<int[]>> sceneTimes = new HashMap<>();

    private AfterClassService(BackendServer server) {
        this.server = server;
    }

    public static AfterClassService of(BackendServer server) {
        return BY_SERVER.computeIfAbsent(server, AfterClassService::new);
    }

    /** The sprite scene reports of a user: {type (1 entered, 2 left), sceneId, server time}. */
    public synchronized List<int[]> sceneTimes(int uid) {
        return new ArrayList<>(sceneTimes.getOrDefault(uid, Collections.emptyList()));
    }

    public synchronized boolean serve(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (!"POST".equals(method) && !"GET".equals(method)) return false;
        JsonObject req = BackendServer.parseRequest(ex, body);
        JsonObject answer = answer(ex, path, req, System.currentTimeMillis() / 1000);
        if (answer == null) return false;
        if (!answer.has("time")) answer.addProperty("time", System.currentTimeMillis() / 1000);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    private JsonObject answer(HttpExchange ex, String path, JsonObject req, long now) {
        Integer uid = server.uid(ex);
        switch (path) {
            case "api_index.php/sprite/index/setSceneTime": {
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                sceneTimes.computeIfAbsent(uid, k -> new ArrayList<>()).add(new int[]{num(req, "type"), num(req, "sceneId"), (int) now});
                return ok(obj("type", num(req, "type"), "sceneId", num(req, "sceneId")));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : (int) Double.parseDouble(e.getAsString().trim());
        } catch (RuntimeException bad) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = obj("code", 200, "msg", "success");
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = String.valueOf(kv[i]);
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : String.valueOf(v));
        }
        return o;
    }
}
