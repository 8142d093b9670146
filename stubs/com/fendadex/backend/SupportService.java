// Stand-in for the main page's support endpoints on the edu host (com.fendadex.think.mainpage): feedback
// (its tags, the form's commit with the photos uploaded through BackendServer's COS attachment flow, the
// list, a thread with the staff's replies, the user's reply, the log status, read marks), the
// customer-service chat's link and page (the chat host itself is a plain stand-in: a page naming the
// chat), the course introductions (list and preview) and the device check's help, extended report and
// network checks, with the app_config keys that switch the device check's parts on (the CDN speed test
// over the stand-in's own hosts and its probe file, the help desk's QR and helpline, the edu ping). BackendServer hands it each request after MainPageService; it answers from its own
// in-memory state, each answer computed from the request, in the app's envelope
// {"code":200,"msg":...,"data":...,"time":...}.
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class SupportService {
    private static final Map<BackendServer, SupportService> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** One feedback: who sent it, what it is about, its thread (the user's entries type 2, the staff's type 3; in the list, type is the read state: 0 unread, 1 read). */
    static final class Feedback {
        int id, uid, typeId, logStatus;
        boolean read = true;
        String typeName, page;
        Integer liveId;
        final List<String> tags = new ArrayList<>();
        final List<JsonObject> thread = new ArrayList<>();
    }

    /** The courses' cover and preview image: a 1x1 PNG served as an upload is. */
    private static final String COVER = "intro/cover.png";
    /** The CDN speed test's probe file (app_config game_oss_probe_speed), timed by the app on each CDN host. */
    private static final String PROBE = "speedtest/probe.bin";
    private int probeDownloads;
    private final BackendServer server;
    private final List<Feedback> feedback = new ArrayList<>();
    /** The feedback form's first-level issues with their second-level tags (FeedbackAndSuggestBean.types). */
    private final JsonArray issueTypes = new JsonArray();
    /** The course introductions by id (contentList's list; contentDetail answers the preview). */
    private final Map<Long, JsonObject> courses = new HashMap<>();
    private final Map<String, JsonObject> deviceReports = new HashMap<>();
    private final Map<Integer, String> networkCodes = new HashMap<>();
    private int nextId = 1;

    private SupportService(BackendServer server) {
        this.server = server;
        issueTypes.add(issue(1, "上课问题", 0, tag(11, "进不了教室", 0), tag(12, "声音或画面异常", 1)));
        issueTypes.add(issue(2, "功能建议", 1));
        server.putFile(COVER, java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
        String base = server.getBaseUrl();
        course(1, "思维启蒙", "3-4岁 · 24节", base, "观察、比较与简单推理");
        course(2, "逻辑进阶", "5-6岁 · 32节", base, "数感、空间与规律");
    }

    public static SupportService of(BackendServer server) {
        return BY_SERVER.computeIfAbsent(server, SupportService::new);
    }

    /** The staff answers a feedback: the entry joins its thread and the feedback is unread until read. */
    public synchronized void staffReply(int feedbackId, String text) {
        Feedback f = find(feedbackId);
        if (f == null) throw new IllegalArgumentException("no feedback " + feedbackId);
        f.thread.add(entry(f, 3, "客服老师", text, new JsonArray()));
        f.read = false;
    }

    /** The log status of a feedback (-1 no logs asked, 0 waiting, 1 uploaded, 2 failed), or null when there is none. */
    public synchronized Integer logStatus(int feedbackId) {
        Feedback f = find(feedbackId);
        return f == null ? null : f.logStatus;
    }

    /** How many times the CDN speed test's probe file was downloaded. */
    public synchronized int probeDownloads() {
        return probeDownloads;
    }

    /** The help ticket the device check's helpline opened for the user (setCheckNetworkBillLevel's code), or null. */
    public synchronized String helpTicket(int uid) {
        return networkCodes.get(uid);
    }

    /**
     * app_config's keys for the device check (ModuleConfigBean): the help desk's QR (check_network), the
     * helpline, the edu ping (edu_test) and the CDN speed test (test_CDN, the probe file, the CDN hosts to
     * time under the environment's key, and CDN-GAMEOSS naming each host). The hosts are this stand-in's.
     */
    void deviceCheckConfig(JsonObject module) {
        for (String key : new String[]{"check_network", "helpline", "edu_test", "test_CDN"}) module.add(key, obj("name", key, "value", 1));
        String base = server.getBaseUrl(), other = base.replace("127.0.0.1", "localhost");
        JsonArray probe = new JsonArray(), hosts = new JsonArray(), names = new JsonArray();
        probe.add(PROBE);
        hosts.add(base);
        hosts.add(other);
        names.add(obj("standin", base).toString());
        names.add(obj("standin-local", other).toString());
        module.add("game_oss_probe_speed", obj("name", "game_oss_probe_speed", "value", probe));
        module.add("game-oss_obberen_cn", obj("name", base, "value", hosts));
        module.add("test-cdn_obberen_cn", obj("name", base, "value", hosts));
        module.add("CDN-GAMEOSS", obj("name", "CDN-GAMEOSS", "value", names));
    }

    /** The last device-check report (checkDeviceExt) of this device, or null. */
    public synchronized JsonObject deviceReport(String deviceId) {
        JsonObject last = null;
        for (int i = 1; i < nextId; i++) {
            JsonObject r = deviceReports.get("R" + i);
            if (r != null && deviceId.equals(str(r, "device_id"))) last = r;
        }
        return last;
    }

    synchronized boolean serve(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (!"POST".equals(method) && !"GET".equals(method)) return false;
        if (path.equals(PROBE) && "GET".equals(method)) {
            probeDownloads++;
            send(ex, "application/octet-stream", new byte[512 * 1024]);
            return true;
        }
        if (path.startsWith("device/help-qr/")) {
            // The help desk's QR: the chat link of the user it was made for.
            send(ex, "image/png", qr(server.getBaseUrl() + "/chat/h5?type=13&partnerid=" + path.replaceAll("\\D", "")));
            return true;
        }
        if (path.equals("chat/h5")) {
            // The chat host's page: a plain stand-in naming whom it serves.
            JsonObject q = BackendServer.fields(ex, new byte[0]);
            send(ex, "text/html;charset=UTF-8", ("<html><body><h3>在线客服</h3><p>" + str(q, "name") + "，您好，请问有什么可以帮您？</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
            return true;
        }
        JsonObject answer = answer(ex, path, BackendServer.fields(ex, body));
        if (answer == null) return false;
        answer.addProperty("time", System.currentTimeMillis() / 1000);
        send(ex, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private JsonObject answer(HttpExchange ex, String path, JsonObject req) {
        switch (path) {
            // ------------------------------------------------------------ feedback
            case "api_index.php/index/feedback/tags": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                int mine = 0, unread = 0;
                for (Feedback f : feedback) {
                    if (f.uid != u.id) continue;
                    mine++;
                    if (!f.read) unread++;
                }
                return ok(obj("hasFeedback", mine > 0 ? 1 : 0, "unRead", unread, "types", issueTypes.deepCopy()));
            }
            case "api_index.php/index/feedback/commit": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                JsonObject type = issueType(parseInt(str(req, "typeId"), -1));
                if (type == null) return fail(40020, "请选择问题类型");
                JsonArray images = images(u, str(req, "imgIds"));
                if (images == null) return fail(40021, "图片未上传");
                Feedback f = new Feedback();
                f.id = nextId++;
                f.uid = u.id;
                f.typeId = type.get("typeId").getAsInt();
                f.typeName = type.get("typeName").getAsString();
                f.page = str(req, "page");
                f.liveId = str(req, "liveId").isEmpty() ? null : parseInt(str(req, "liveId"), 0);
                for (String id : str(req, "tagIds").split(",")) {
                    for (JsonElement t : type.getAsJsonArray("tags")) {
                        if (t.getAsJsonObject().get("tagId").getAsString().equals(id.trim())) f.tags.add(t.getAsJsonObject().get("tagName").getAsString());
                    }
                }
                f.logStatus = "1".equals(str(req, "systemLog")) ? 0 : -1;
                f.thread.add(entry(f, 2, u.name, str(req, "description"), images));
                feedback.add(f);
                return ok(obj("feedbackId", f.id));
            }
            case "api_index.php/index/feedback/list": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                JsonArray list = new JsonArray();
                for (int i = feedback.size() - 1; i >= 0; i--) {
                    Feedback f = feedback.get(i);
                    if (f.uid != u.id) continue;
                    JsonObject last = f.thread.get(f.thread.size() - 1);
                    JsonObject item = f.thread.get(0).deepCopy();
                    item.addProperty("subtitle", last.get("content").getAsString());
                    item.addProperty("date", last.get("date").getAsString());
                    item.addProperty("readStatus", f.read ? 1 : 0);
                    item.addProperty("type", f.read ? 1 : 0);
                    list.add(item);
                }
                return ok(obj("list", list));
            }
            case "api_index.php/index/feedback/detail": {
                Feedback f = mine(ex, req);
                if (f == null) return fail(40022, "反馈不存在");
                JsonArray thread = new JsonArray();
                for (JsonObject e : f.thread) thread.add(e.deepCopy());
                JsonArray tags = new JsonArray();
                for (String t : f.tags) tags.add(t);
                return ok(obj("replyEnable", 1, "typeName", f.typeName, "tags", tags, "list", thread,
                        "live", f.liveId == null ? null : obj("name", "课程 " + f.liveId)));
            }
            case "api_index.php/index/feedback/reply": {
                BackendServer.User u = server.userOf(ex);
                Feedback f = mine(ex, req);
                if (f == null) return fail(40022, "反馈不存在");
                JsonArray images = images(u, str(req, "imgIds"));
                if (images == null) return fail(40021, "图片未上传");
                if (str(req, "description").isEmpty() && images.size() == 0) return fail(40023, "回复内容不能为空");
                f.thread.add(entry(f, 2, u.name, str(req, "description"), images));
                return ok(obj("feedbackId", f.id));
            }
            case "api_index.php/index/feedback/setLogStatus": {
                Feedback f = mine(ex, req);
                if (f == null) return fail(40022, "反馈不存在");
                f.logStatus = parseInt(str(req, "status"), f.logStatus);
                return ok(obj("feedbackId", f.id, "status", f.logStatus));
            }
            case "api_index.php/index/feedback/upReadStatus": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                // No id: every feedback of the user is read.
                String id = str(req, "feedbackId");
                int marked = 0;
                for (Feedback f : feedback) {
                    if (f.uid == u.id && !f.read && (id.isEmpty() || id.equals(String.valueOf(f.id)))) {
                        f.read = true;
                        marked++;
                    }
                }
                return ok(obj("marked", marked));
            }
            // ------------------------------------------------------------ customer service
            case "api_index.php/index/sobot/h5Url": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                String name = str(req, "name").isEmpty() ? u.name : str(req, "name");
                return ok(obj("url", server.getBaseUrl() + "/chat/h5?type=" + parseInt(str(req, "type"), 0)
                        + (str(req, "lockServer").isEmpty() ? "" : "&lockServer=" + str(req, "lockServer"))
                        + "&partnerid=" + u.id + "&name=" + encode(name)));
            }
            // ------------------------------------------------------------ course introductions
            case "api_index.php/index/course_content/contentList": {
                JsonArray list = new JsonArray();
                for (JsonObject c : courses.values()) list.add(c.getAsJsonObject("card").deepCopy());
                return ok(obj("gameHost", server.getBaseUrl(), "list", list, "demoList", new JsonArray()));
            }
            case "api_index.php/index/course_content/contentDetail": {
                JsonObject c = courses.get((long) parseInt(str(req, "id"), -1));
                return c == null ? fail(40030, "课程不存在") : ok(c.getAsJsonObject("preview").deepCopy());
            }
            case "api_index.php/student/parent_center/monthCourseList":
                return monthCourses(ex, req);
            // ------------------------------------------------------------ device check
            case "api_index.php/index/check_device/helpCustomer": {
                // The device check asks for help: the request gets a number the staff calls back under.
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                return ok(obj("reportId", "H" + u.id + "-" + nextId++));
            }
            case "api_index.php/index/check_device/checkDeviceExt": {
                String id = "R" + nextId++;
                deviceReports.put(id, req);
                return ok(obj("reportId", id));
            }
            case "index.php/index/My/getCheckNetworkStatus": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                String code = networkCodes.get(u.id);
                return ok(obj("status", code == null ? 0 : 1, "createType", code == null ? 0 : 1,
                        "qrCodeImg", server.getBaseUrl() + "/device/help-qr/" + u.id + ".png"));
            }
            case "index.php/index/My/setCheckNetworkBillLevel": {
                BackendServer.User u = server.userOf(ex);
                if (u == null) return expired();
                if (str(req, "code").isEmpty()) return fail(40031, "缺少网络等级");
                networkCodes.put(u.id, str(req, "code"));
                return ok(obj("reportId", ""));
            }
            case "pingEdu":
                return ok(obj("reportId", ""));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- state helpers

    private Feedback find(int id) {
        for (Feedback f : feedback) if (f.id == id) return f;
        return null;
    }

    /** The caller's feedback named by the request's feedbackId, or null. */
    private Feedback mine(HttpExchange ex, JsonObject req) {
        BackendServer.User u = server.userOf(ex);
        Feedback f = find(parseInt(str(req, "feedbackId"), -1));
        return u == null || f == null || f.uid != u.id ? null : f;
    }

    private JsonObject issueType(int typeId) {
        for (JsonElement t : issueTypes) if (t.getAsJsonObject().get("typeId").getAsInt() == typeId) return t.getAsJsonObject();
        return null;
    }

    /** The addresses of the uploaded attachments the ids name (comma-separated), or null when one is not the user's stored upload. */
    private JsonArray images(BackendServer.User u, String ids) {
        JsonArray urls = new JsonArray();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            JsonObject a = server.attachment(parseInt(id, -1));
            if (a == null || a.get("status").getAsInt() != 1 || a.get("uid").getAsInt() != u.id) return null;
            urls.add(server.getBaseUrl() + "/" + a.get("path").getAsString());
        }
        return urls;
    }

    private JsonObject entry(Feedback f, int type, String who, String content, JsonArray images) {
        JsonArray issues = new JsonArray();
        for (String t : f.tags) issues.add(t);
        return obj("dataId", f.id, "type", type, "title", f.typeName, "subtitle", who, "content", content,
                "images", images, "issueList", issues, "userImg", "",
                "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    private static JsonObject issue(int typeId, String name, int descRequire, JsonObject... tags) {
        JsonArray list = new JsonArray();
        for (JsonObject t : tags) list.add(t);
        return obj("typeId", typeId, "typeName", name, "descRequire", descRequire, "tagSelectType", 2, "tags", list, "lives", new JsonArray());
    }

    private static JsonObject tag(int id, String name, int descRequire) {
        return obj("tagId", id, "tagName", name, "descRequire", descRequire);
    }

    private void course(long id, String title, String subtitle, String base, String content) {
        JsonArray detail = new JsonArray();
        detail.add(obj("title", "课程内容：", "value", content));
        detail.add(obj("title", "适合年龄：", "value", subtitle));
        JsonArray titles = new JsonArray();
        titles.add(obj("img", base + "/" + COVER, "title", "课程体系"));
        titles.add(obj("img", base + "/" + COVER, "title", "上课方式"));
        courses.put(id, obj(
                "card", obj("id", id, "title", title, "subtitle", subtitle, "coverUrl", base + "/" + COVER, "type", 1,
                        "evalId", id, "evalName", title, "videoUrl", base + "/intro/" + id + ".mp4", "videoIntroduction", content,
                        "courseDetail", detail),
                "preview", obj("courseTitle1", title, "coverUrl", base + "/" + COVER, "videoUrl", base + "/intro/" + id + ".mp4",
                        "qrCodeFileUrl", "", "qrCodeContent", "", "courseDetail", detail, "courseTitleImg", titles)));
    }

    // ---------------------------------------------------------------- the parent centre's course calendar
    /** A lesson on a user's schedule: its start (seconds) and whether its preview, homework and assessment are done. */
    private static final class Lesson {
        final long start;
        final boolean previewed, homework, assessed;

        Lesson(long start, boolean previewed, boolean homework, boolean assessed) {
            this.start = start; this.previewed = previewed; this.homework = homework; this.assessed = assessed;
        }
    }

    private final Map<Integer, List<Lesson>> schedule = new HashMap<>();

    /** Puts a lesson of 40 minutes on the user's schedule. */
    public synchronized void scheduleLesson(int uid, long startSeconds, boolean previewed, boolean homework, boolean assessed) {
        schedule.computeIfAbsent(uid, k -> new ArrayList<>()).add(new Lesson(startSeconds, previewed, homework, assessed));
    }

    /**
     * monthCourseList: the user's lessons of the asked year and month (this host's time zone), each with its day's
     * status (checkStatus "1" over, "0" to come); the live hours (all the user's lessons, those not begun left) and
     * the month's done previews, homework and assessments.
     */
    private JsonObject monthCourses(HttpExchange ex, JsonObject req) {
        BackendServer.User u = server.userOf(ex);
        if (u == null) return expired();
        int year = parseInt(str(req, "year"), 0), month = parseInt(str(req, "month"), 0);
        if (year < 1 || month < 1 || month > 12) return fail(40031, "日期有误");
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        long from = c.getTimeInMillis() / 1000, now = System.currentTimeMillis() / 1000;
        c.add(java.util.Calendar.MONTH, 1);
        long to = c.getTimeInMillis() / 1000;
        List<Lesson> lessons = schedule.getOrDefault(u.id, Collections.emptyList());
        JsonArray course = new JsonArray();
        int left = 0, previews = 0, homework = 0, assessed = 0;
        for (Lesson l : lessons) {
            if (l.start > now) left++;
            if (l.start < from || l.start >= to) continue;
            course.add(obj("date", l.start, "checkStatus", l.start + 40 * 60 <= now ? "1" : "0"));
            previews += l.previewed ? 1 : 0;
            homework += l.homework ? 1 : 0;
            assessed += l.assessed ? 1 : 0;
        }
        return ok(obj("course", course, "learningRate", obj("preview", previews, "onlineWork", homework, "eva", assessed),
                "hour", obj("live", hours(left, lessons.size()), "liveGive", hours(0, 0), "record", hours(0, 0),
                        "recordGive", hours(0, 0), "repeat", hours(0, 0))));
    }

    private static JsonObject hours(int left, int total) {
        return obj("leave", left, "total", total, "leaveFloat", left + ".0", "totalFloat", total + ".0");
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject expired() {
        return fail(401, "登录已过期，请重新登录");
    }

    /** A PNG of the QR code of a text (zxing's matrix, four pixels a module); LearnService's share poster too. */
    static byte[] qr(String text) throws IOException {
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0,
                    Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(m.getWidth() * 4, m.getHeight() * 4, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, m.get(x / 4, y / 4) ? 0 : 0xFFFFFF);
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }


    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
