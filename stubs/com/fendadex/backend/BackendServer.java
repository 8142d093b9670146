// Stand-in for the app's servers (the edu host, the AIC gateway, the resource/CDN downloads and the COS
// uploads): a small HTTP server on 127.0.0.1 that answers the endpoints the start flow, the home and the
// login call, each answer computed from the request and the server's own in-memory state (users, SMS
// codes, sessions, H5 resource zips, uploads, device checks). Answers use the app's envelope
// {"code":200,"msg":...,"data":...,"time":<seconds>}; any other code is a refusal.
package com.fendadex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    /** The H5 packages app_config lists; AppConfigBean keeps only these names with res_type 1. */
    private static final String[] H5_PACKAGES = {"student_h5_script", "student_h5_res", "student_h5_fonts"};
    private static final long CODE_TTL_MS = 5 * 60 * 1000L;
    private static final long TOKEN_TTL_S = 7 * 24 * 3600L;

    static final class User {
        int id; String mobile; int areaCode; String password; String name = ""; String nickname = "";
        int sex = 3; String birthday = ""; String avatar = ""; String deviceId = ""; boolean isNew = true; int cpb;
        int attendClass; String email = ""; String englishName = "";
    }

    static final class Session {
        final int uid; final String auth, cookieToken; final long created, expires;
        Session(int uid, String auth, String cookieToken, long created, long expires) {
            this.uid = uid; this.auth = auth; this.cookieToken = cookieToken; this.created = created; this.expires = expires;
        }
    }

    static final class Code { final String code, token; final long expiresAt; Code(String c, String t, long e) { code = c; token = t; expiresAt = e; } }

    static final class Resource { final String version, md5; final byte[] zip; Resource(String v, byte[] z) { version = v; zip = z; md5 = md5(z); } }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByMobile = new ConcurrentHashMap<>();
    private final Map<Integer, User> usersById = new ConcurrentHashMap<>();
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Resource> resources = new ConcurrentHashMap<>();
    private final Map<String, Integer> resourceRevisions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    private final Map<String, Boolean> deviceCheckFailed = new ConcurrentHashMap<>();
    /** Class reminder settings by user id: {switch, minutes before the class}. */
    private final Map<String, int[]> remindConfigs = new ConcurrentHashMap<>();
    /** The little spirit's settings by user id, as saved. */
    private final Map<String, JsonObject> spriteConfigs = new ConcurrentHashMap<>();
    /** The A/B test modules by user id ("" signed out): per feature {status 1 = on, isActivate 1 = reported}. */
    private final Map<String, JsonObject> moduleSwitches = new ConcurrentHashMap<>();
    /** The files the app uploads to COS, by id: {path, uid (0 signed out), status 1 = reported done and stored, 2 = failed}. */
    private final Map<Integer, JsonObject> attachments = new ConcurrentHashMap<>();
    /** The push tags last answered to each user (pullJpushTag), by user id. */
    private final Map<Integer, JsonArray> pushTags = new ConcurrentHashMap<>();
    private int nextAttachmentId = 501;
    /** How many of the next upload signings fail (as a busy server answers). */
    private int failingSignatures;
    /** The key the client encrypts named fields with: app_config's obberen {key, start, end}. */
    private final String cipherKey;
    private final int cipherStart;
    private int nextUserId = 10001;
    private String adTitle = "Welcome", adOpenUrl = "";
    private int adSeconds = 3;
    private HttpServer server;

    public BackendServer() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 32; i++) key.append((char) ('a' + random.nextInt(26)));
        cipherKey = key.toString();
        cipherStart = random.nextInt(16);
        for (String name : H5_PACKAGES) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            String dir = name.substring("student_h5_".length());
            files.put("script".equals(dir) ? "index.js" : dir + "/version.json", null);
            publishResource(name, files);
        }
    }

    // ---------------------------------------------------------------- life cycle and state

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public synchronized BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Registers an account that can log in by password (and by SMS code); returns its id. */
    public synchronized int addUser(String mobile, String password, String name) {
        User u = newUser(mobile, 86);
        u.password = password; u.name = name; u.nickname = name; u.sex = 1; u.isNew = false;
        return u.id;
    }

    /** The boot ad served by appInit; a null title serves none. */
    public synchronized void setBootAd(String title, String openUrl, int seconds) {
        adTitle = title; adOpenUrl = openUrl; adSeconds = seconds;
    }

    /**
     * Publishes a new version of an H5 package: a real zip of the given files (a null content is filled
     * with a line naming the version). app_config lists the new version, url and md5 from then on.
     */
    public synchronized String publishResource(String name, Map<String, byte[]> files) {
        int rev = resourceRevisions.merge(name, 1, Integer::sum);
        String version = name.substring(name.lastIndexOf('_') + 1) + "_1_0_" + rev;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue() != null ? f.getValue()
                        : ("// " + name + " " + version + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        resources.put(name, new Resource(version, bytes.toByteArray()));
        return version;
    }

    /** A published package as the course lists hand it to the page: {url, md5, version} of its zip. */
    public synchronized JsonObject resourceConfig(String name) {
        Resource r = resources.get(name);
        return obj("url", getBaseUrl() + "/res/" + name + "/" + r.version + ".zip", "md5", r.md5, "version", r.version);
    }

    /** The push tags last answered to the user, or null when it never asked. */
    public JsonArray pushTags(int uid) {
        return pushTags.get(uid);
    }

    /** The last SMS code sent to a mobile (also printed when sent), or null. */
    public String lastCode(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code;
    }

    /** Turns an A/B test module on (1) or off (0) for a user, as the server's configuration does. */
    public synchronized void switchModule(int uid, String code, int status) {
        JsonObject modules = moduleSwitches.computeIfAbsent(String.valueOf(uid), k -> obj(
                "iOSLiveNativeSocket", obj("status", 1, "isActivate", 0),
                "testOriginal", obj("status", 0, "isActivate", 0)));
        modules.add(code, obj("status", status, "isActivate", 0));
    }

    /** The signed-in caller's user id, or null (for the part services). */
    synchronized Integer uidOf(HttpExchange ex) {
        Session s = session(ex, System.currentTimeMillis() / 1000);
        return s == null ? null : s.uid;
    }

    /** The bytes stored by an upload (PUT) at this path, or null. */
    public byte[] getUpload(String path) {
        return blobs.get(normalize(path));
    }

    /** The next n upload signings (notifySaveAttachment) fail. */
    synchronized void failSignatures(int n) {
        failingSignatures = n;
    }

    /** An attachment the app announced (notifySaveAttachment), or null. */
    JsonObject attachment(int id) {
        return attachments.get(id);
    }

    /** A file served at this path (GET, HEAD, ranges), as an upload is: the code service's packages. */
    void putFile(String path, byte[] bytes) {
        blobs.put(normalize(path), bytes);
    }

    // ---------------------------------------------------------------- for the parts' services (same package)

    /** The caller's user by its session headers, or null when signed out or expired. */
    synchronized User userOf(HttpExchange ex) {
        Session s = session(ex, System.currentTimeMillis() / 1000);
        return s == null ? null : usersById.get(s.uid);
    }

    synchronized User userByMobile(String mobile) {
        return usersByMobile.get(mobile);
    }

    /** Whether this is the valid code last sent to the mobile; a right code is used up. */
    synchronized boolean takeCode(String mobile, String code) {
        Code sent = mobile == null ? null : codes.get(mobile);
        if (sent == null || sent.expiresAt < System.currentTimeMillis() || !sent.code.equals(code)) return false;
        codes.remove(mobile);
        return true;
    }

    synchronized User createUser(String mobile, int areaCode) {
        return newUser(mobile, areaCode);
    }

    /** The user's mobile becomes this one (a phone bound). */
    synchronized void setMobile(User u, String mobile) {
        if (u.mobile != null) usersByMobile.remove(u.mobile);
        u.mobile = mobile;
        usersByMobile.put(mobile, u);
    }

    /** A new session of the user, answered as login answers it (UserBean's fields). */
    synchronized JsonObject signIn(User u) {
        JsonObject bean = userBean(u, newSession(u.id, System.currentTimeMillis() / 1000));
        u.isNew = false;
        return bean;
    }

    /** A request field, plain or encrypted with the app_config key (see field). */
    String plainField(JsonObject req, String... names) {
        return field(req, names);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = normalize(ex.getRequestURI().getPath());
            byte[] body = readAll(ex.getRequestBody());
            System.out.println("[backend] " + method + " " + path);
            if (CodeService.of(this).serve(ex, method, path, body)) return; // the course's code service, the log upload
            if (LearnService.of(this).serve(ex, method, path, body)) return; // evaluations, AI recorded and review lessons, camp reports
            if (AiLessonService.of(this).serve(ex, method, path, body)) return; // AI recorded, make-up and review lessons
            if (LiveService.of(this).serve(ex, method, path, body)) return; // the live class's endpoints
            if (AfterClassService.of(this).serve(ex, method, path, body)) return; // playback, preview, review, homework, spirit
            if (MainPageService.of(this).serve(ex, method, path, body)) return; // the main page's account, profile, settings, feedback, web pages
            if (SupportService.of(this).serve(ex, method, path, body)) return; // feedback, customer service, course introductions, device check
            if ("PUT".equals(method)) {
                upload(ex, path, body);
            } else if (path.startsWith("res/") || path.startsWith("ad/") || ("GET".equals(method) || "HEAD".equals(method)) && blobs.containsKey(path)) {
                serveFile(ex, path);
            } else {
                JsonObject req = parseRequest(ex, body);
                long now = System.currentTimeMillis() / 1000;
                JsonObject answer = answer(ex, path, req, now);
                if (!answer.has("time")) answer.addProperty("time", now);
                send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject answer(HttpExchange ex, String path, JsonObject req, long now) {
        switch (path) {
            case "api/aic-config/open-api/appConfig":
                return ok(appConfig(req));
            case "route_student/token/refresh":
                return refreshToken(ex, now);
            case "api_index.php/index/publics/appInit":
                return ok(bootAd(req));
            case "api_index.php/index/check_device/checkDeviceStatus": {
                boolean failed = Boolean.TRUE.equals(deviceCheckFailed.get(str(req, "device_id")));
                return ok(obj("isForce", failed ? 1 : 0, "isShowHelp", failed ? 1 : 0, "isEduTest", 0));
            }
            case "api_index.php/index/my/checkDevice":
                return checkDevice(ex, req);
            case "api/aic-student/client-api/login/sendCode":
                return sendCode(req);
            case "api_index.php/index/account/login":
                // LoginApi.login reads the whole body as a UserBean: the envelope carries its fields.
                return loginOrRefuse(req, now, true);
            case "api/aic-student/client-api/login/verifyCodeLogin":
            case "api/aic-student/client-api/login/verifyCodeRegister":
            case "api/aic-student/client-api/login/passwordLogin":
            case "api/aic-student/client-api/login/forgotPassword":
                return path.endsWith("forgotPassword") && !usersByMobile.containsKey(String.valueOf(field(req, "mobile", "phone")))
                        ? fail(40005, "该手机号未注册") : loginOrRefuse(req, now, false);
            case "api/aic-student/client-api/user/info": {
                Session s = session(ex, now);
                return s == null ? fail(401, "登录已过期，请重新登录") : ok(myInfo(usersById.get(s.uid), s));
            }
            case "api_index.php/student/message/pullJpushTag": {
                // Push tags the home registers for the logged-in user.
                Session s = session(ex, now);
                if (s == null) return fail(401, "登录已过期，请重新登录");
                User u = usersById.get(s.uid);
                JsonArray tags = new JsonArray();
                tags.add("uid_" + u.id);
                tags.add("area_" + u.areaCode);
                tags.add(u.sex == 3 ? "profile_empty" : "profile_filled");
                pushTags.put(u.id, tags);
                return ok(tags);
            }
            case "api_index.php/student/live_video/reportUserCpb": {
                // The study state the home reports (the RTC config in use) is kept on the user.
                Session s = session(ex, now);
                if (s == null) return fail(401, "登录已过期，请重新登录");
                usersById.get(s.uid).cpb = parseIntOr(str(req, "cpb"), 0);
                return ok(obj("cpb", usersById.get(s.uid).cpb));
            }
            case "api_index.php/student/parent_center/getGoClassRemindConfig":
            case "api_index.php/student/parent_center/setGoClassRemindConfig": {
                // The class reminder setting the home reads and the settings page saves; a new user is reminded 10 minutes ahead.
                int[] setting = remindConfigs.computeIfAbsent(str(req, "userId"), k -> new int[]{1, 10});
                if (path.endsWith("setGoClassRemindConfig")) {
                    setting[0] = parseIntOr(str(req, "switch"), 0);
                    setting[1] = parseIntOr(str(req, "config"), 0);
                }
                return ok(obj("switch", setting[0], "config", setting[1]));
            }
            case "api_index.php/student/parent_center/getSpriteConfig":
                // The little spirit's settings as the settings page last saved them.
                return ok(spriteConfig(str(req, "userId")));
            case "api_index.php/student/parent_center/setSpriteConfig": {
                Session s = session(ex, now);
                if (s == null) return fail(401, "登录已过期，请重新登录");
                // The page saves the switch, the mode and (timed) its days and hours (always open: none, the last ones kept);
                // whether the entry is offered stays the server's.
                JsonObject config = spriteConfig(String.valueOf(s.uid));
                for (String k : new String[]{"openSwitch", "openType", "openConfig"}) if (req.has(k) && !req.get(k).isJsonNull()) config.add(k, req.get(k));
                return ok(config);
            }
            case "api_index.php/index/my/notifySaveAttachment":
            case "api_index.php/index/my/notifySaveAttachmentNew": {
                // Where the client is to upload a file: an object path and a short-lived COS credential on this server.
                if (failingSignatures > 0) {
                    failingSignatures--;
                    return fail(50000, "服务繁忙，请稍后再试");
                }
                Session s = session(ex, now);
                int id = nextAttachmentId++;
                String objectPath = str(req, "path").isEmpty() ? "app/student/normal/" + (s == null ? 0 : s.uid) + "/" + id : str(req, "path");
                attachments.put(id, obj("path", normalize(objectPath), "uid", s == null ? 0 : s.uid, "status", 0));
                return ok(obj("id", id, "path", objectPath, "ossDomain", getBaseUrl() + "/", "bucket", "stand-in", "region", "ap-guangzhou",
                        "ossToken", obj("expiredTime", now + 1800, "startTime", now, "credentials",
                                obj("tmpSecretId", "sid" + id, "tmpSecretKey", "skey" + id, "sessionToken", Long.toHexString(random.nextLong())))));
            }
            case "api_index.php/index/my/notifyUpTtachment": {
                JsonObject a = attachments.get(parseIntOr(str(req, "file_id"), -1));
                if (a == null) return fail(40011, "附件不存在");
                boolean stored = blobs.containsKey(a.get("path").getAsString());
                a.addProperty("status", "1".equals(str(req, "status")) && stored ? 1 : 2);
                return ok(obj("id", str(req, "file_id"), "file_id", str(req, "file_id"), "status", a.get("status").getAsInt()));
            }
            case "api_index.php/student/Abtest/getUserModulesStatus":
                // The features FeatureGate checks: the live class's native socket on, the cache page's test module off.
                return ok(modules(ex, now));
            case "api_index.php/student/Abtest/updateActivationStatus": {
                JsonObject module = modules(ex, now).getAsJsonObject(str(req, "code"));
                if (module == null) return fail(40006, "模块不存在");
                module.addProperty("isActivate", 1);
                return ok(module);
            }
            default:
                return fail(404, "接口不存在: /" + path);
        }
    }

    // ---------------------------------------------------------------- start flow

    private JsonObject modules(HttpExchange ex, long now) {
        Session s = session(ex, now);
        return moduleSwitches.computeIfAbsent(s == null ? "" : String.valueOf(s.uid), k -> obj(
                "iOSLiveNativeSocket", obj("status", 1, "isActivate", 0),
                "testOriginal", obj("status", 0, "isActivate", 0)));
    }

    /** A user's spirit settings; a new user's: the entry offered (showConfig 1), on, always open (openType 1), no days or hours set. */
    private JsonObject spriteConfig(String uid) {
        return spriteConfigs.computeIfAbsent(uid, k -> obj("showConfig", 1, "openSwitch", 1, "openType", 1,
                "openConfig", obj("week", JsonParser.parseString("[0,0]"), "time", JsonParser.parseString("[\"\",\"\"]"))));
    }

    private JsonObject appConfig(JsonObject req) {
        String base = getBaseUrl();
        JsonArray resList = new JsonArray();
        for (String name : H5_PACKAGES) {
            Resource r = resources.get(name);
            resList.add(obj("name", name, "version", r.version, "md5", r.md5, "res_type", 1,
                    "res_url", base + "/res/" + name + "/" + r.version + ".zip"));
        }
        JsonObject module = new JsonObject();
        Object[] ints = {"android_downloadH5_alert", 1, "h5_update_alert_size_limit", 50, "open_h5", 1,
                "openOkDownload", 1, "android_log_type", 0, "recording_channel", 0, "cleanCourseCache", 0,
                "MTABuriedPoint_Switch", 0, "BIBuriedPoint_Switch", 0, "Sennors_Switch", 0, "cdn_enable", 0,
                "app_token_renewal", 1, "app_token_renewalTime", 86400, "progress_bar", 1, "record", 1};
        for (int i = 0; i < ints.length; i += 2) module.add((String) ints[i], obj("name", ints[i], "value", ints[i + 1]));
        SupportService.of(this).deviceCheckConfig(module); // the device check's parts: CDN speed test, help desk, edu ping
        return obj("type", str(req, "type").isEmpty() ? 2 : req.get("type").getAsInt(),
                "cdn_host", base,
                "res_list", resList,
                "url_data", obj("edu_domain", base, "game_domain", base),
                "obberen", obj("key", cipherKey, "start", cipherStart, "end", cipherStart + 16, "strategy", 1),
                "module_config", module);
    }

    /**
     * A new auth for the caller's session; an expired or unknown one is refused (401). A signed-out
     * install, which sends no auth and no cookie token, has no login to renew or to call expired:
     * a success with no data.
     */
    private JsonObject refreshToken(HttpExchange ex, long now) {
        Session old = session(ex, now);
        String auth = ex.getRequestHeaders().getFirst("klzz_ol_home_auth"), token = ex.getRequestHeaders().getFirst("klzz_ol_home_token");
        if (old == null && (auth == null || auth.isEmpty()) && (token == null || token.isEmpty())) return ok(null);
        if (old == null) return fail(401, "登录已过期，请重新登录");
        sessions.remove(old.auth);
        Session s = newSession(old.uid, now);
        return ok(obj("klzzOlHomeAuth", s.auth, "tokenExpired", s.expires));
    }

    /** The boot ad; its image is a PNG made for the screen shape asked (sizeType 2 = 16:9, else 4:3). */
    private JsonObject bootAd(JsonObject req) {
        if (adTitle == null) {
            return obj("bootAd", obj("url", "", "title", "", "duration", 0, "type", 0, "openType", 0, "openValue", 0, "openUrl", ""));
        }
        String sizeType = str(req, "sizeType");
        String name = "ad/boot_" + (sizeType.isEmpty() ? "0" : sizeType) + ".png";
        blobs.put(name, png(320, "2".equals(sizeType) ? 180 : 240, 0xFFB74D));
        return obj("bootAd", obj("url", getBaseUrl() + "/" + name, "title", adTitle, "duration", adSeconds,
                "type", 1, "openType", adOpenUrl.isEmpty() ? 0 : 1, "openValue", 0, "openUrl", adOpenUrl));
    }

    private JsonObject checkDevice(HttpExchange ex, JsonObject req) {
        String device = ex.getRequestHeaders().getFirst("DEVICEID");
        boolean failed = false;
        for (String k : new String[]{"sys_check_camera", "sys_check_mic", "sys_check_spk", "sys_check_course",
                "user_checked_camera", "user_checked_mic", "user_checked_spk"}) {
            String v = str(req, k);
            failed |= !v.isEmpty() && !"1".equals(v);
        }
        if (device != null) deviceCheckFailed.put(device, failed);
        return ok(obj("reportId", "check-" + Math.abs((long) (device + req).hashCode())));
    }

    // ---------------------------------------------------------------- login

    private JsonObject sendCode(JsonObject req) {
        String mobile = field(req, "mobile", "phone");
        if (mobile == null) return fail(40003, "密钥无效");
        if (!mobile.matches("\\d{6,15}")) return fail(40004, "请输入正确的手机号码");
        String area = str(req, "areaCode").isEmpty() ? str(req, "countryCode") : str(req, "areaCode");
        String code = String.valueOf(1000 + random.nextInt(9000));
        Code c = new Code(code, Long.toHexString(random.nextLong()), System.currentTimeMillis() + CODE_TTL_MS);
        codes.put(mobile, c);
        System.out.println("[backend] SMS code for +" + (area.isEmpty() ? "86" : area) + " " + mobile + ": " + code);
        return ok(obj("verificationCodeToken", c.token));
    }

    /**
     * Logs in by SMS code (a new mobile becomes a new account) or by password; forgotPassword sets the
     * new password after checking the code. A wrong or expired code, or a wrong password, is refused.
     */
    private JsonObject loginOrRefuse(JsonObject req, long now, boolean flat) {
        String mobile = field(req, "mobile", "phone");
        String code = field(req, "code", "smsCode", "verifyCode");
        String password = field(req, "password");
        if (mobile == null || code == null && password == null) return fail(40003, "参数错误或密钥无效");
        if ("0".equals(code)) code = null; // LoginBean's int code is 0 for a password login
        User user = usersByMobile.get(mobile);
        if (code != null) {
            Code sent = codes.get(mobile);
            if (sent == null || sent.expiresAt < System.currentTimeMillis()
                    || Integer.parseInt(sent.code) != parseIntOr(code, -1)) {
                return fail(40001, "验证码错误或已过期");
            }
            codes.remove(mobile);
            if (user == null) user = newUser(mobile, parseIntOr(str(req, "areaCode"), 86));
            if (password != null) user.password = password;
        } else if (user == null || user.password == null || !user.password.equals(password)) {
            return fail(40002, "手机号或密码错误");
        }
        String device = str(req, "deviceId");
        if (!device.isEmpty()) user.deviceId = device;
        Session s = newSession(user.id, now);
        JsonObject bean = userBean(user, s);
        user.isNew = false;
        if (!flat) return ok(bean);
        JsonObject answer = ok(null);
        for (Map.Entry<String, JsonElement> e : bean.entrySet()) answer.add(e.getKey(), e.getValue());
        return answer;
    }

    private User newUser(String mobile, int areaCode) {
        User u = new User();
        u.id = nextUserId++; u.mobile = mobile; u.areaCode = areaCode;
        if (mobile != null) usersByMobile.put(mobile, u);
        usersById.put(u.id, u);
        return u;
    }

    private Session newSession(int uid, long now) {
        Session s = new Session(uid, Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()),
                Long.toHexString(random.nextLong()), now, now + TOKEN_TTL_S);
        sessions.put(s.auth, s);
        return s;
    }

    /** The caller's session, from the klzz_ol_home_auth header or the uid/token cookie headers. */
    private Session session(HttpExchange ex, long now) {
        String auth = ex.getRequestHeaders().getFirst("klzz_ol_home_auth");
        Session s = auth == null ? null : sessions.get(auth);
        if (s == null) {
            String uid = ex.getRequestHeaders().getFirst("klzz_ol_home_uid");
            String token = ex.getRequestHeaders().getFirst("klzz_ol_home_token");
            for (Session each : sessions.values()) {
                if (String.valueOf(each.uid).equals(uid) && each.cookieToken.equals(token)) s = each;
            }
        }
        return s == null || s.expires < now ? null : s;
    }

    /** UserBean: the user (data), the cookie, the auth and its expiry. */
    private JsonObject userBean(User u, Session s) {
        JsonObject data = obj("id", String.valueOf(u.id), "name", u.name, "nickname", u.nickname, "sex", u.sex,
                "mobile", u.mobile, "score", "0", "birthday", u.birthday, "avatar_path", u.avatar, "attend_class", 0,
                "isRegister", u.isNew ? 0 : 1, "is_new_user", u.isNew ? 1 : 0, "mobile_bind", 1);
        return obj("data", data,
                "cookie", obj("klzz_ol_home_uid", String.valueOf(u.id), "klzz_ol_home_time", String.valueOf(s.created),
                        "klzz_ol_home_token", s.cookieToken),
                "newUser", u.isNew ? 1 : 0, "smsStatus", 0, "isTest", false,
                "klzz_ol_home_auth", s.auth, "token_expired", String.valueOf(s.expires));
    }

    /** MyInfoBean (its shared fields also read as UserBean.DataBean). */
    private JsonObject myInfo(User u, Session s) {
        return obj("id", u.id, "name", u.name, "nickName", u.nickname, "nickname", u.nickname, "mobile", u.mobile,
                "sex", u.sex, "birthday", u.birthday, "avatar", u.avatar, "areaCode", u.areaCode, "deviceId", u.deviceId,
                "sameDevice", true, "isNewUser", u.isNew ? 1 : 0, "score", 0, "tokenExpired", s.expires,
                "attendClass", u.attendClass, "email", u.email, "englishNickName", u.englishName);
    }

    /**
     * A request field by any of its names: plain, or encrypted with the key app_config handed out, either
     * as name + "Cipher" or listed in cipherParams. Null when absent or when it does not decrypt.
     */
    private String field(JsonObject req, String... names) {
        JsonArray ciphered = req.has("cipherParams") && req.get("cipherParams").isJsonArray()
                ? req.getAsJsonArray("cipherParams") : new JsonArray();
        for (String n : names) {
            if (!str(req, n + "Cipher").isEmpty()) return decrypt(str(req, n + "Cipher"));
            if (!str(req, n).isEmpty()) {
                for (JsonElement c : ciphered) if (n.equals(c.getAsString())) return decrypt(str(req, n));
                return str(req, n);
            }
        }
        return null;
    }

    private String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] key = cipherKey.substring(cipherStart, cipherStart + 16).getBytes(StandardCharsets.UTF_8);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec("A-16-Byte-String".getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- files: resource zips, ad images, uploads

    /** HEAD/GET of a resource zip, an ad image or an uploaded object; GET honours a single Range. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = blobs.get(path);
        if (path.startsWith("res/")) {
            String[] parts = path.split("/");
            Resource r = parts.length == 3 ? resources.get(parts[1]) : null;
            bytes = r != null && parts[2].equals(r.version + ".zip") ? r.zip : null;
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", ("no such file: /" + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : "application/zip";
        ex.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long from = 0, to = bytes.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d*-\\d*") && !"bytes=-".equals(range);
        if (partial) {
            String[] ft = range.substring(6).split("-", -1);
            if (ft[0].isEmpty()) {
                from = Math.max(0, bytes.length - Long.parseLong(ft[1]));
            } else {
                from = Long.parseLong(ft[0]);
                if (!ft[1].isEmpty()) to = Math.min(to, Long.parseLong(ft[1]));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        byte[] out = new byte[(int) (to - from + 1)];
        System.arraycopy(bytes, (int) from, out, 0, out.length);
        send(ex, partial ? 206 : 200, type, out);
    }

    /** COS upload: a PUT stores the bytes at its path and answers with their md5 (also as ETag) and size. */
    private void upload(HttpExchange ex, String path, byte[] body) throws IOException {
        blobs.put(path, body);
        String md5 = md5(body);
        ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        JsonObject answer = ok(obj("key", path, "size", body.length, "md5", md5, "url", getBaseUrl() + "/" + path));
        answer.addProperty("time", System.currentTimeMillis() / 1000);
        send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    /** A request's fields: the query, then a JSON body or (whatever its Content-Type) a form body; a pair that isn't form-encoded is skipped. */
    static JsonObject fields(HttpExchange ex, byte[] body) {
        JsonObject req = new JsonObject();
        formFields(req, ex.getRequestURI().getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) req.add(e.getKey(), e.getValue());
        } else {
            formFields(req, text);
        }
        return req;
    }

    private static void formFields(JsonObject req, String form) {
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

    /** Query, form and JSON body fields in one object (JSON body fields keep their types); a form body only when sent as form-urlencoded, a pair not form-encoded throws. */
    static JsonObject parseRequest(HttpExchange ex, byte[] body) {
        JsonObject req = new JsonObject();
        addForm(req, ex.getRequestURI().getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                req.add(e.getKey(), e.getValue());
            }
        } else if (type.contains("form-urlencoded")) {
            addForm(req, text);
        }
        return req;
    }

    private static void addForm(JsonObject req, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            try {
                req.addProperty(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static int parseIntOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = obj("code", 200, "msg", "success");
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject obj(Object... kv) {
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

    private static String normalize(String path) {
        return path == null ? "" : path.replaceAll("/+", "/").replaceAll("^/", "");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A real PNG of one colour (8-bit RGB), for the boot ad image. */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
