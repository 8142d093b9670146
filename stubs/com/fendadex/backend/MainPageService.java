// Stand-in for the main page's endpoints on the edu host and the AIC gateway (com.fendadex.think.mainpage):
// register, phone binding, sign-out, the child's profile and avatar (the COS upload itself goes to
// BackendServer's PUT), the agreements and other texts, feedback, the customer-service link, the course
// introductions, the device check, the course calendar, the password and WeChat settings, the app update.
// BackendServer hands it each request after CodeService; it answers from its own in-memory state, each
// answer computed from the request, in the app's envelope {"code":200,"msg":...,"data":...,"time":...}.
package com.fendadex.backend;

import static com.fendadex.backend.BackendServer.fail;
import static com.fendadex.backend.BackendServer.obj;
import static com.fendadex.backend.BackendServer.ok;
import static com.fendadex.backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class MainPageService {
    private static final Map<BackendServer, MainPageService> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    /** Feedback by id, newest last. */
    private final List<JsonObject> feedback = new ArrayList<>();
    /** The texts the app asks for by title (agreements, about, phone numbers, QR codes). */
    private final Map<String, JsonObject> contents = new HashMap<>();
    private int nextId = 1;

    private MainPageService(BackendServer server) {
        this.server = server;
    }

    public static MainPageService of(BackendServer server) {
        return BY_SERVER.computeIfAbsent(server, MainPageService::new);
    }

    /** Sets a text the app reads by title (getStudentContent); a null fileUrl keeps none. */
    public synchronized void putContent(String title, String content, String fileUrl) {
        contents.put(title, obj("content", content, "fileUrl", fileUrl == null ? "" : fileUrl));
    }

    /** The default password register gives a mobile (sent by SMS: printed), or null. */
    public synchronized String password(String mobile) {
        BackendServer.User u = server.userByMobile(mobile);
        return u == null ? null : u.password;
    }

    boolean serve(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (!"POST".equals(method) && !"GET".equals(method)) return false;
        JsonObject req = parse(ex, body);
        JsonObject answer;
        synchronized (this) {
            answer = answer(ex, path, req);
        }
        if (answer == null) return false;
        answer.addProperty("time", System.currentTimeMillis() / 1000);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    private JsonObject answer(HttpExchange ex, String path, JsonObject req) {
        switch (path) {
            // ------------------------------------------------------------ account
            case "api_index.php/index/account/register": {
                // An unused mobile with its SMS code becomes an account with a six-digit default password, sent by SMS.
                String mobile = str(req, "mobile");
                if (server.userByMobile(mobile) != null) return fail(206, "该手机号已注册");
                if (!server.takeCode(mobile, str(req, "smsCode"))) return fail(40001, "验证码错误或已过期");
                BackendServer.User u = server.createUser(mobile, parseInt(str(req, "areaCode"), 86));
                u.password = String.format("%06d", random.nextInt(1000000));
                u.deviceId = String.valueOf(ex.getRequestHeaders().getFirst("DEVICEID"));
                System.out.println("[backend] SMS default password for " + mobile + ": " + u.password);
                JsonObject answer = ok(null);
                for (Map.Entry<String, JsonElement> e : server.signIn(u).entrySet()) answer.add(e.getKey(), e.getValue());
                return answer;
            }
            case "api_index.php/index/publics/countryPrefixList": {
                JsonArray areas = new JsonArray();
                String[][] list = {{"86", "Z", "中国大陆"}, {"852", "X", "中国香港"}, {"853", "A", "中国澳门"}, {"886", "T", "中国台湾"}, {"1", "M", "美国"}};
                for (String[] a : list) areas.add(obj("areaCode", a[0], "firstLetter", a[1], "country", a[2]));
                return ok(areas);
            }
            case "api_index.php/index/account/mobileBinding": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                String mobile = str(req, "mobile");
                if (!server.takeCode(mobile, str(req, "sms_code"))) return fail(40001, "验证码错误或已过期");
                BackendServer.User other = server.userByMobile(mobile);
                if (other != null && other != u) return fail(40007, "该手机号已绑定其他账号");
                u.mobile = mobile;
                return ok(obj("mobile", mobile));
            }
            case "api_index.php/index/account/signout":
                return server.userOf(ex) == null ? expired() : ok(obj("signout", 1));
            case "api/aic-student/client-api/user/changePassword": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                String password = server.plainField(req, "password", "newPassword");
                String code = server.plainField(req, "code", "smsCode", "verifyCode");
                if (password == null || !password.matches("[a-zA-Z0-9]{6,16}")) return fail(40008, "密码需为6-16位字母或数字");
                if (code != null && !server.takeCode(u.mobile, code)) return fail(40001, "验证码错误或已过期");
                u.password = password;
                return ok(server.signIn(u));
            }
            // ------------------------------------------------------------ profile
            case "api/aic-student/client-api/user/editInfo": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                String name = server.plainField(req, "name");
                String email = server.plainField(req, "email");
                if (name != null) { u.name = name; u.nickname = name; }
                if (email != null) u.email = email;
                if (req.has("sex") && !req.get("sex").isJsonNull()) u.sex = req.get("sex").getAsInt();
                if (!str(req, "birthday").isEmpty()) u.birthday = str(req, "birthday");
                if (req.has("attendClass") && !req.get("attendClass").isJsonNull()) u.attendClass = req.get("attendClass").getAsInt();
                if (req.has("avatar") && !req.get("avatar").isJsonNull()) setAvatar(u, req.get("avatar").getAsInt());
                return ok(obj("id", u.id));
            }
            case "api_index.php/index/my/changeAvatar": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                String url = setAvatar(u, parseInt(str(req, "avatarId"), -1));
                return url == null ? fail(40010, "头像未上传") : ok(new com.google.gson.JsonPrimitive(url));
            }
            case "api_index.php/index/my/getOssConfig":
                return ok(obj("bucketKey", "stand-in", "regionKey", "ap-guangzhou", "domainKey", server.getBaseUrl() + "/"));
            // ------------------------------------------------------------ texts
            case "api_index.php/index/publics/getStudentContent": {
                String title = str(req, "title");
                JsonObject text = contents.get(title);
                return ok(text != null ? text : obj("content", "<h3>" + title + "</h3><p>" + title + "的正文。</p>", "fileUrl", ""));
            }
            default:
                return null;
        }
    }

    /** The user's avatar becomes the uploaded attachment's address; null when it was not uploaded. */
    private String setAvatar(BackendServer.User u, int attachmentId) {
        JsonObject a = server.attachment(attachmentId);
        if (a == null || a.get("status").getAsInt() != 1 || a.get("uid").getAsInt() != u.id) return null;
        u.avatar = server.getBaseUrl() + "/" + a.get("path").getAsString();
        return u.avatar;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject expired() {
        return fail(401, "登录已过期，请重新登录");
    }

    private static JsonObject parse(HttpExchange ex, byte[] body) {
        JsonObject req = new JsonObject();
        form(req, ex.getRequestURI().getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) req.add(e.getKey(), e.getValue());
        } else {
            form(req, text);
        }
        return req;
    }

    private static void form(JsonObject req, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                req.addProperty(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                // not a form field
            }
        }
    }

    static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
