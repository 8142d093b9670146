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
    /** WeChat's side (the sign-in service): its access tokens and sdk tickets, the QR codes shown by uuid, the codes it hands out after a user confirms (code to openid). */
    private final java.util.Set<String> wxTokens = new java.util.HashSet<>();
    private final java.util.Set<String> wxTickets = new java.util.HashSet<>();
    private final Map<String, String> wxQrs = new java.util.LinkedHashMap<>();
    private final Map<String, String> wxCodes = new HashMap<>();
    /** The newest app version published for android (null: none), and its downloads counted by version. */
    private JsonObject newestVersion;
    private final Map<String, Integer> downloads = new HashMap<>();
    /** The accounts a WeChat user (openid) is bound to. */
    private final Map<String, BackendServer.User> wxBound = new HashMap<>();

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

    /**
     * WeChat's answer to a user who confirms a sign-in in the app, or scans the QR code shown (uuid, the
     * newest when "") and confirms: the code it hands the client; null when no such QR code waits.
     */
    public synchronized String wechatCode(String openid, String uuid) {
        if ("".equals(uuid)) for (Map.Entry<String, String> e : wxQrs.entrySet()) if (e.getValue().isEmpty()) uuid = e.getKey();
        if (uuid != null && !"".equals(wxQrs.get(uuid))) return null;
        String code = "wx" + Long.toHexString(random.nextLong());
        wxCodes.put(code, openid);
        if (uuid != null) wxQrs.put(uuid, code);
        notifyAll();
        return code;
    }

    /** Publishes an android version (isUpdate 1 optional, 2 forced) with its title, notes and download page. */
    public synchronized void publishVersion(int versionId, int isUpdate, String title, String content, String url) {
        newestVersion = obj("version_id", versionId, "versionId", String.valueOf(versionId), "is_update", isUpdate, "isUpdate", isUpdate,
                "title", title, "content", content, "url", url);
    }

    /** How often a version's download was counted (setIncDownload). */
    public synchronized int downloads(String versionNumber) {
        return downloads.getOrDefault(versionNumber, 0);
    }

    /** Binds a WeChat user (openid) to the account of this mobile, as an earlier binding would have. */
    public synchronized void bindWechat(String openid, String mobile) {
        wxBound.put(openid, server.userByMobile(mobile));
    }

    /** An account a WeChat user (openid) holds without a phone (the account page offers to bind one): its id. */
    public synchronized int wechatOnlyUser(String openid, String name) {
        BackendServer.User u = server.createUser(null, 86);
        u.name = name; u.nickname = name; u.sex = 1; u.isNew = false;
        wxBound.put(openid, u);
        return u.id;
    }

    /** The openid bound to this mobile's account, or null. */
    public synchronized String wechatOf(String mobile) {
        for (Map.Entry<String, BackendServer.User> e : wxBound.entrySet()) if (mobile.equals(e.getValue().mobile)) return e.getKey();
        return null;
    }

    boolean serve(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (!"POST".equals(method) && !"GET".equals(method)) return false;
        JsonObject req = BackendServer.fields(ex, body);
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
                server.setMobile(u, mobile);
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
            // ------------------------------------------------------------ WeChat (the sign-in service and the app's side)
            case "cgi-bin/token": {
                if (str(req, "appid").isEmpty() || str(req, "secret").isEmpty()) return obj("errcode", 41002, "errmsg", "appid missing");
                String token = "at" + Long.toHexString(random.nextLong());
                wxTokens.add(token);
                return obj("access_token", token, "expires_in", 7200);
            }
            case "cgi-bin/ticket/getticket": {
                if (!wxTokens.contains(str(req, "access_token"))) return obj("errcode", 40001, "errmsg", "invalid credential");
                String ticket = "tk" + Long.toHexString(random.nextLong());
                wxTickets.add(ticket);
                return obj("errcode", 0, "errmsg", "ok", "ticket", ticket, "expires_in", 7200);
            }
            case "connect/sdk/qrconnect": {
                // The QR code for a signature over a ticket handed out here (sha1 of appid, noncestr, sdk_ticket, timestamp).
                boolean signed = false;
                for (String t : wxTickets) {
                    signed |= sha1("appid=" + str(req, "appid") + "&noncestr=" + str(req, "noncestr") + "&sdk_ticket=" + t
                            + "&timestamp=" + str(req, "timestamp")).equals(str(req, "signature"));
                }
                if (!signed) return obj("errcode", -3, "errmsg", "invalid signature");
                String uuid = "qr" + Long.toHexString(random.nextLong());
                wxQrs.put(uuid, "");
                return obj("errcode", 0, "uuid", uuid, "appname", str(req, "appid"), "qrcode", obj("qrcodebase64",
                        java.util.Base64.getEncoder().encodeToString(BackendServer.png(64, 64, 0x222222))));
            }
            case "connect/l/qrconnect": {
                // The client's long poll on a QR code: 405 with the code once confirmed, else 408 after a second; 402 for an unknown one.
                String uuid = str(req, "uuid");
                if (wxQrs.containsKey(uuid) && wxQrs.get(uuid).isEmpty()) {
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                String code = wxQrs.get(uuid);
                if (code == null) return obj("wx_errcode", 402);
                if (code.isEmpty()) return obj("wx_errcode", 408);
                wxQrs.remove(uuid);
                return obj("wx_errcode", 405, "wx_code", code);
            }
            case "api/aic-student/client-api/login/wechatLogin": {
                // The code is WeChat's (valid for its five minutes); a bound account signs in, an unbound one answers the WeChat ids only.
                String openid = wxCodes.get(str(req, "code"));
                if (openid == null) return fail(40013, "微信授权已失效，请重新授权");
                BackendServer.User u = wxBound.get(openid);
                JsonObject bean = u == null ? new JsonObject() : server.signIn(u);
                bean.addProperty("openid", openid);
                bean.addProperty("unionid", "union-" + openid);
                return ok(bean);
            }
            case "api_index.php/index/account/wxOpenPlatformBind": {
                String mobile = str(req, "mobile");
                BackendServer.User u = server.userByMobile(mobile);
                if (u == null) return fail(204, "您的号码未注册");
                if (!server.takeCode(mobile, str(req, "smsCode"))) return fail(40001, "验证码错误或已过期");
                if (str(req, "openid").isEmpty()) return fail(40003, "参数错误");
                wxBound.put(str(req, "openid"), u);
                return ok(obj("userinfo", obj("id", u.id, "mobile", u.mobile, "name", u.name, "openid", str(req, "openid"), "unionid", str(req, "unionid"))));
            }
            case "api/aic-student/client-api/user/changeWechat": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                String openid = str(req, "openid");
                if (u == wxBound.get(openid)) return fail(203, "该微信号已绑定此手机");
                if (wxBound.get(openid) != null || openid.isEmpty()) return fail(40014, "该微信已绑定其他账号");
                wxBound.values().remove(u);
                wxBound.put(openid, u);
                return ok(obj("openid", openid, "unionid", str(req, "unionid")));
            }
            case "api/aic-student/client-api/user/wechatUnBind": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                return wxBound.values().remove(u) ? ok(null) : fail(40015, "未绑定微信");
            }
            // ------------------------------------------------------------ app update
            case "api/aic-config/client-api/v1/version-update/getNewVid":
                // The newest version for the client's system; none published (or another system): no update.
                return ok("android".equals(str(req, "sysType")) && newestVersion != null ? newestVersion : obj("is_update", 0, "version_id", 0));
            case "api/aic-config/client-api/v1/version-update/setIncDownload": {
                String version = str(req, "versionNumber");
                if (newestVersion == null || !version.equals(newestVersion.get("versionId").getAsString())) return fail(40016, "版本不存在");
                downloads.merge(version, 1, Integer::sum);
                return ok(obj("versionNumber", version, "downloads", downloads.get(version)));
            }
            // ------------------------------------------------------------ profile
            case "api/aic-student/client-api/user/editInfo": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                String name = server.plainField(req, "name");
                String email = server.plainField(req, "email");
                if (name != null) { u.name = name; u.nickname = name; }
                if (email != null) u.email = email;
                if (!str(req, "englishName").isEmpty()) u.englishName = str(req, "englishName");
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
            // ------------------------------------------------------------ account page: the password changed by SMS code
            case "api/aic-student/client-api/login/forgotPassword": {
                // A new password not of 6-16 letters or digits is refused; the rest is BackendServer's forgotPassword.
                String password = server.plainField(req, "password");
                return password != null && !password.matches("[a-zA-Z0-9]{6,16}") ? fail(40008, "密码需为6-16位字母或数字") : null;
            }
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


    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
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
