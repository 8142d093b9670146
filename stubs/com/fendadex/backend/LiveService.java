// Stand-in for the live class's endpoints on the edu host and the AIC gateway: the classes a test
// schedules (course detail, goClass: the room, its start, the teacher, the team, the room's socket
// peer LiveSocketPeer), the pre-class tips, the in-class help desk's chat link and the class ratings
// (evaluate_dimension getEvaluateDimension / saveEvaluate; a live class's own getLiveEvaluateInfo /
// setLiveEvaluateInfo), the class's recorded frame slices (frame-data upload / finish). BackendServer hands it each request first;
// it answers from its own in-memory state (what one call saves, the next reads), in the app's envelope
// {"code":200,"msg":...,"data":...,"time":seconds}; any other code is a refusal.
package com.fendadex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class LiveService {
    private static final Map<BackendServer, LiveService> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    private static final int TEACHER_ID = 7001;
    private static final String TEACHER_NAME = "王老师";
    /** The rating dimensions every class is rated by: id, name, the tip of each star. */
    private static final Object[][] DIMENSIONS = {
            {1, "老师讲解", new String[]{"很差", "较差", "一般", "清楚", "非常清楚"}},
            {2, "课程难度", new String[]{"太难", "偏难", "适中", "偏易", "太易"}},
            {3, "课堂互动", new String[]{"很少", "较少", "一般", "较多", "非常多"}}};

    /** A scheduled live class. */
    static final class LiveClass {
        final int liveId; final String chapterName, coursewareCode; final long startTime, endTime;
        LiveClass(int liveId, String chapterName, String coursewareCode, long startTime, long endTime) {
            this.liveId = liveId; this.chapterName = chapterName; this.coursewareCode = coursewareCode;
            this.startTime = startTime; this.endTime = endTime;
        }
        /** 0 not begun, 1 in class, 3 over (as goClass and the course detail name them). */
        int status(long now) {
            return now < startTime ? 0 : now < endTime ? 1 : 3;
        }
    }

    private final BackendServer server;
    private final Map<Integer, LiveClass> classes = new HashMap<>();
    /** Rewards recorded per user: "liveId/rewardId/isUpgrade". */
    private final Map<Integer, java.util.List<String>> rewards = new HashMap<>();
    /** Saved ratings by user and rated course ({type, liveId, campChapterId, subjectId}): the saveEvaluate body. */
    private final Map<String, JsonObject> ratings = new HashMap<>();
    /** Saved class records (saveRecordData) per user, as "cid/fileId". */
    private final Map<Integer, java.util.List<String>> records = new HashMap<>();

    /** Frame slices uploaded per room (their text), the rooms' reported results, the slices still to refuse. */
    private final Map<String, java.util.List<String>> frames = new HashMap<>();
    private final Map<String, String> framesFinished = new HashMap<>();
    private int failFrames, framesRefused;
    /** The pre-class tip's info as the server sends it (its picture's link, if any); none by default. */
    private String preClassTips = "";

    /** The rooms' socket server, started with the first goClass. */
    private LiveSocketPeer socket;

    private LiveService(BackendServer server) {
        this.server = server;
    }

    public static LiveService of(BackendServer server) {
        return BY_SERVER.computeIfAbsent(server, LiveService::new);
    }

    /** Schedules a live class of 40 minutes, starting this many seconds from now (negative: begun). */
    public synchronized void scheduleClass(int liveId, String chapterName, String coursewareCode, long startsInSeconds) {
        long start = System.currentTimeMillis() / 1000 + startsInSeconds;
        classes.put(liveId, new LiveClass(liveId, chapterName, coursewareCode, start, start + 40 * 60));
    }

    /** The chapter a live class teaches: the scheduled class's, else its number's ("第N讲", as the ratings name it). */
    synchronized String chapterName(int liveId) {
        LiveClass c = classes.get(liveId);
        return c != null ? c.chapterName : "第" + liveId + "讲";
    }

    /** Sets the pre-class tip's info. */
    public synchronized void setPreClassTips(String info) {
        preClassTips = info;
    }

    /** The rooms' socket server (the peer goClass names). */
    public synchronized LiveSocketPeer socket() throws IOException {
        if (socket == null) socket = new LiveSocketPeer();
        return socket;
    }

    /** The rewards the user's app recorded, as "liveId/rewardId/isUpgrade". */
    public synchronized java.util.List<String> rewards(int uid) {
        return new java.util.ArrayList<>(rewards.getOrDefault(uid, Collections.emptyList()));
    }

    /** Serves the request when it is one of the live class's; false otherwise. */
    public synchronized boolean serve(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        JsonObject answer;
        switch (path) {
            case "api_index.php/student/evaluate_dimension/getEvaluateDimension":
            case "api_index.php/student/evaluate_dimension/saveEvaluate": {
                Integer uid = server.uidOf(ex);
                JsonObject req = BackendServer.fields(ex, body);
                if (uid == null) {
                    answer = fail(401, "登录已过期，请重新登录");
                } else if (path.endsWith("saveEvaluate")) {
                    answer = saveRating(uid, req);
                } else {
                    answer = ok(dimensions(uid, req));
                }
                break;
            }
            case "api_index.php/index/my/getCourseDetail":
            case "api/aic-live/v1/live/student/goClass": {
                Integer uid = server.uidOf(ex);
                JsonObject req = BackendServer.fields(ex, body);
                LiveClass c = classes.get(parseInt(str(req, "liveId")));
                long now = System.currentTimeMillis() / 1000;
                if (uid == null) answer = fail(401, "登录已过期，请重新登录");
                else if (c == null) answer = fail(40020, "课程不存在");
                else answer = ok(path.endsWith("goClass") ? goClass(c, uid, req, now) : courseDetail(c, now));
                break;
            }
            case "route_student/upgrade/rewardRecord": {
                Integer uid = server.uidOf(ex);
                JsonObject req = BackendServer.fields(ex, body);
                if (uid == null) {
                    answer = fail(401, "登录已过期，请重新登录");
                } else if (!classes.containsKey(parseInt(str(req, "liveId")))) {
                    answer = fail(40020, "课程不存在");
                } else {
                    java.util.List<String> mine = rewards.computeIfAbsent(uid, k -> new java.util.ArrayList<>());
                    mine.add(str(req, "liveId") + "/" + str(req, "rewardId") + "/" + str(req, "isUpgrade"));
                    answer = ok(obj("rewardId", parseInt(str(req, "rewardId")), "count", mine.size()));
                }
                break;
            }
            case "api_index.php/index/my/getLiveEvaluateInfo":
            case "api_index.php/index/my/setLiveEvaluateInfo": {
                // A live class's rating by its own fields (the older form): the class and teacher, the saved stars and remark.
                Integer uid = server.uidOf(ex);
                JsonObject req = BackendServer.fields(ex, body);
                LiveClass c = classes.get(parseInt(str(req, "liveId")));
                if (uid == null || uid != parseInt(str(req, "userId"))) answer = fail(401, "登录已过期，请重新登录");
                else if (c == null) answer = fail(40020, "课程不存在");
                else if (path.endsWith("getLiveEvaluateInfo")) answer = ok(liveRating(uid, c));
                else if (parseInt(str(req, "teacherId")) != TEACHER_ID) answer = fail(40021, "老师不存在");
                else {
                    JsonObject saved = new JsonObject();
                    for (String k : new String[]{"evaluateClass", "evaluateQuality", "chapterDifficulty", "evaluateServe"}) saved.addProperty(k, str(req, k).isEmpty() ? 0 : parseInt(str(req, k)));
                    saved.addProperty("remark", str(req, "remark"));
                    ratings.put("live/" + uid + "/" + c.liveId, saved);
                    answer = ok(null);
                }
                break;
            }
            case "api_index.php/index/my/preClassTips":
                // The pre-class tips as the class reads them: the tip (by default no picture of its own: the built-in one) and the server time in seconds.
                answer = ok(obj("data", obj("info", preClassTips), "time", System.currentTimeMillis() / 1000));
                break;
            case "api_index.php/index/record/saveRecordData": {
                Integer uid = server.uidOf(ex);
                JsonObject req = BackendServer.fields(ex, body);
                answer = uid == null ? fail(401, "登录已过期，请重新登录") : saveRecord(uid, req);
                break;
            }
            case "api/rxd-server/v1/video/frame-data/upload": {
                // One slice of a class's recorded frames (multipart: file, userId, roomId, seq); the next failFrames answer 500.
                Integer uid = server.uidOf(ex);
                if (failFrames > 0) {
                    failFrames--;
                    framesRefused++;
                    ex.sendResponseHeaders(500, -1);
                    ex.close();
                    return true;
                }
                Map<String, String> parts = multipart(ex, body);
                if (uid == null || uid != parseInt(parts.getOrDefault("userId", ""))) answer = fail(401, "登录已过期，请重新登录");
                else {
                    frames.computeIfAbsent(parts.get("roomId"), k -> new java.util.ArrayList<>()).add(parts.get("file"));
                    answer = ok(obj("seq", parts.get("seq")));
                }
                break;
            }
            case "api/rxd-server/v1/video/frame-data/finish": {
                Integer uid = server.uidOf(ex);
                JsonObject req = BackendServer.fields(ex, body);
                if (uid == null || uid != parseInt(str(req, "uid"))) answer = fail(401, "登录已过期，请重新登录");
                else {
                    framesFinished.put(str(req, "roomId"), str(req, "result"));
                    answer = ok(null);
                }
                break;
            }
            default:
                return false;
        }
        answer.addProperty("time", System.currentTimeMillis() / 1000);
        send(ex, answer);
        return true;
    }

    // ---------------------------------------------------------------- entering a class

    private JsonObject courseDetail(LiveClass c, long now) {
        JsonObject bean = obj("id", c.liveId, "liveId", c.liveId, "chapterName", c.chapterName, "title", c.chapterName,
                "status", c.status(now) == 0 ? 0 : 1, "roomId", "room_" + c.liveId, "currentTime", String.valueOf(now));
        return obj("checkStatus", 0, "studentStatus", 0, "liveStatus", c.status(now), "mode", 0, "littleTeacher", false,
                "title", c.chapterName, "courseAdapterClassBean", bean);
    }

    /** The room: its ids, times, RTC keys, the socket peer, the teacher and the team (the caller and two classmates). */
    private JsonObject goClass(LiveClass c, int uid, JsonObject req, long now) throws IOException {
        JsonArray team = new JsonArray();
        String[] names = {"同学A", "同学B"};
        team.add(obj("id", uid, "name", "我", "sex", 1, "checkStatus", 1, "headerImg", ""));
        for (int i = 0; i < names.length; i++) team.add(obj("id", 90001 + i, "name", names[i], "sex", 2, "checkStatus", 1, "headerImg", ""));
        JsonArray hosts = new JsonArray();
        hosts.add("127.0.0.1");
        return obj("liveId", c.liveId, "roomId", "room_" + c.liveId, "chapterId", c.liveId, "courseName", c.chapterName,
                "className", c.chapterName, "coursewareCode", c.coursewareCode, "courseType", 1, "liveStatus", c.status(now),
                "currentTime", now, "startTime", c.startTime, "endTime", c.endTime, "teacherId", TEACHER_ID, "teacherName", TEACHER_NAME,
                "teacherImg", "", "teacherType", "1", "uid", uid, "userType", "student", "name", "我", "cpbUse", 1,
                "rtcAppid", "", "tencentAppId", "0", "tencentSig", "sig-" + uid, "channelKey", "key-" + c.liveId + "-" + uid,
                "socketIp", "127.0.0.1", "socketDomain", "127.0.0.1", "socketPort", socket().port(), "socketPortWss", 0,
                "liveStudentId", str(req, "liveStudentId"), "logLevel", "info", "server", hosts, "liveStudentList", team);
    }

    // ---------------------------------------------------------------- ratings

    /** The class, its teacher and what this user saved for it (0 stars and an empty remark where nothing). */
    private JsonObject liveRating(int uid, LiveClass c) {
        JsonObject bean = obj("liveId", c.liveId, "chapterName", c.chapterName, "teacherId", TEACHER_ID, "nickname", TEACHER_NAME, "avatarUrl", "",
                "evaluateClass", 0, "evaluateQuality", 0, "chapterDifficulty", 0, "evaluateServe", 0, "remark", "");
        JsonObject saved = ratings.get("live/" + uid + "/" + c.liveId);
        if (saved != null) for (Map.Entry<String, JsonElement> e : saved.entrySet()) bean.add(e.getKey(), e.getValue());
        return bean;
    }

    private static String ratingKey(int uid, JsonObject req) {
        return uid + "/" + str(req, "type") + "/" + str(req, "liveId") + "/" + str(req, "campChapterId") + "/" + str(req, "subjectId");
    }

    /** The dimensions with the stars and remark this user saved for the course, 0 stars where none. */
    private JsonObject dimensions(int uid, JsonObject req) {
        JsonObject saved = ratings.get(ratingKey(uid, req));
        Map<Integer, Integer> stars = new HashMap<>();
        if (saved != null && saved.get("evaluateInfo") instanceof JsonArray) {
            for (JsonElement e : saved.getAsJsonArray("evaluateInfo")) {
                stars.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("star").getAsInt());
            }
        }
        JsonArray config = new JsonArray();
        for (Object[] d : DIMENSIONS) {
            JsonArray starConfig = new JsonArray();
            for (String tip : (String[]) d[2]) starConfig.add(obj("desc", tip));
            config.add(obj("id", d[0], "name", d[1], "getStar", stars.getOrDefault((Integer) d[0], 0), "starConfig", starConfig));
        }
        String id = !str(req, "campChapterId").isEmpty() ? str(req, "campChapterId") : !str(req, "liveId").isEmpty() ? str(req, "liveId") : str(req, "subjectId");
        return obj("chapterName", "第" + id + "讲", "config", config, "remark", saved == null ? "" : str(saved, "remark"));
    }

    private JsonObject saveRating(int uid, JsonObject req) {
        if (!(req.get("evaluateInfo") instanceof JsonArray) || req.getAsJsonArray("evaluateInfo").size() == 0) return fail(40010, "请先评分");
        for (JsonElement e : req.getAsJsonArray("evaluateInfo")) {
            int star = e.getAsJsonObject().get("star").getAsInt();
            if (star < 1 || star > 5) return fail(40011, "评分无效");
        }
        ratings.put(ratingKey(uid, req), req);
        return ok(obj("saved", req.getAsJsonArray("evaluateInfo").size()));
    }

    // ---------------------------------------------------------------- the recording's upload

    /** The files the user's recordings were saved with (saveRecordData), as "cid/fileId". */
    public synchronized java.util.List<String> records(int uid) {
        return new java.util.ArrayList<>(records.getOrDefault(uid, Collections.emptyList()));
    }

    /** The next n upload signings fail. */
    public void failSignatures(int n) {
        server.failSignatures(n);
    }

    private JsonObject saveRecord(int uid, JsonObject req) {
        JsonObject file = server.attachment(parseInt(str(req, "userFile")));
        if (file == null || file.get("status").getAsInt() != 1) return fail(40021, "文件未上传");
        java.util.List<String> mine = records.computeIfAbsent(uid, k -> new java.util.ArrayList<>());
        mine.add(str(req, "cid") + "/" + str(req, "userFile"));
        return ok(obj("cid", str(req, "cid"), "count", mine.size()));
    }

    // ---------------------------------------------------------------- the class's recorded frames

    /** The next n frame slices are refused (HTTP 500). */
    public synchronized void failFrames(int n) {
        failFrames = n;
    }

    /** How many frame slices were refused so far. */
    public synchronized int framesRefused() {
        return framesRefused;
    }

    /** The frame slices uploaded for the room, in order. */
    public synchronized java.util.List<String> frames(String roomId) {
        return new java.util.ArrayList<>(frames.getOrDefault(roomId, Collections.emptyList()));
    }

    /** The room's reported upload result ("1" all up, "0" not), null if none. */
    public synchronized String framesFinished(String roomId) {
        return framesFinished.get(roomId);
    }

    /** The parts of a multipart/form-data body, by name, as text. */
    private static Map<String, String> multipart(HttpExchange ex, byte[] body) {
        Map<String, String> parts = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return parts;
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split("--" + type.substring(b + 9).replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        return parts;
    }

    // ---------------------------------------------------------------- helpers

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = obj("code", 200, "msg", "success");
        o.add("data", data);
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
            else if (v != null) o.addProperty(k, String.valueOf(v));
        }
        return o;
    }

    private static void send(HttpExchange ex, JsonObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
