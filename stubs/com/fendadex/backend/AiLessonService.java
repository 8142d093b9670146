// Stand-in for the AI lessons' endpoints of the edu host: the review lesson's answers and finish
// (review/*), the recorded lesson's checkpoints (record/submitPassData, deleteStudyRecord) and the
// make-up lesson's log and report (missed_lesson/*). BackendServer hands it each request; it
// answers from its own in-memory state (what one call saves, the next reads), in the app's
// envelope {"code":200,"msg":...,"data":...,"time":seconds}.
package com.fendadex.backend;

import static com.fendadex.backend.BackendServer.fail;
import static com.fendadex.backend.BackendServer.obj;
import static com.fendadex.backend.BackendServer.ok;
import static com.fendadex.backend.BackendServer.str;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public final class AiLessonService {
    private static final Map<BackendServer, AiLessonService> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String REVIEW = "api_index.php/index/review/";
    private static final String MISSED = "api_index.php/index/missed_lesson/";
    /** Stars a question's first right answer earns. */
    static final int STARS_PER_RIGHT = 1;

    private final BackendServer server;
    /** Review answers by user and subject: question index -> {answer, timeLong, answerImgId}. */
    private final Map<String, TreeMap<Integer, JsonObject>> reviews = new HashMap<>();
    /** Review finishes by user and subject: {finishCount, userReviewLogId, totalTime}. */
    private final Map<String, JsonObject> finishes = new HashMap<>();
    private int nextLogId = 1;
    /** Recorded lessons' checkpoints passed, by user and camp chapter: the highest level reached. */
    private final Map<String, Integer> passes = new HashMap<>();
    /** Make-up lessons' logs by report id: {uid, liveId, remedialTeachChapterId, operNum, learningTime, finished}. */
    private final Map<String, JsonObject> makeUps = new HashMap<>();

    private AiLessonService(BackendServer server) {
        this.server = server;
    }

    public static AiLessonService of(BackendServer server) {
        return BY_SERVER.computeIfAbsent(server, AiLessonService::new);
    }

    /** Serves the request when it is one of this part's; false otherwise. */
    public synchronized boolean serve(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (!"POST".equals(method)) return false;
        JsonObject req = BackendServer.parseRequest(ex, body);
        String uid = String.valueOf(server.uidOf(ex));
        JsonObject answer = answer(path, req, uid);
        if (answer == null) return false;
        answer.addProperty("time", System.currentTimeMillis() / 1000);
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        return true;
    }

    private JsonObject answer(String path, JsonObject req, String uid) {
        switch (path) {
            case REVIEW + "setAnswer": {
                // A question's first right answer earns its stars; a later one, a wrong one or a skip (2) none.
                TreeMap<Integer, JsonObject> sheet = reviews.computeIfAbsent(uid + "/" + num(req, "subjectId"), k -> new TreeMap<>());
                JsonObject a = sheet.computeIfAbsent(num(req, "questionIndex"), k -> obj("answer", 0));
                boolean scores = num(req, "answer") == 1 && num(a, "answer") != 1;
                if (num(a, "answer") != 1) a.addProperty("answer", num(req, "answer"));
                a.addProperty("timeLong", num(req, "timeLong"));
                a.addProperty("answerImgId", num(req, "answerImgId"));
                return ok(obj("subjectId", num(req, "subjectId"), "questionIndex", num(req, "questionIndex"),
                        "answer", num(req, "answer"), "timeLong", num(req, "timeLong"),
                        "getScoreStatus", scores ? 1 : 0, "getScoreNum", scores ? STARS_PER_RIGHT : 0));
            }
            case REVIEW + "setReviewFinishTimeLong":
            case REVIEW + "setReviewFinish": {
                JsonObject f = finishes.computeIfAbsent(uid + "/" + num(req, "subjectId"), k -> obj("finishCount", 0, "totalTime", 0));
                if (path.endsWith("TimeLong")) f.addProperty("totalTime", num(f, "totalTime") + num(req, "totalTime"));
                f.addProperty("finishCount", num(f, "finishCount") + 1);
                f.addProperty("userReviewLogId", nextLogId++);
                TreeMap<Integer, JsonObject> sheet = reviews.getOrDefault(uid + "/" + num(req, "subjectId"), new TreeMap<>());
                int right = 0;
                for (JsonObject a : sheet.values()) if (num(a, "answer") == 1) right++;
                return ok(obj("subjectId", num(req, "subjectId"), "finishCount", num(f, "finishCount"),
                        "userReviewLogId", num(f, "userReviewLogId"), "getScoreNum", right * STARS_PER_RIGHT,
                        "getScoreStatus", right > 0 ? 1 : 0));
            }
            case "api_index.php/index/record/submitPassData": {
                // A checkpoint passed: the chapter keeps the highest level reached.
                int level = passes.merge(uid + "/" + str(req, "campChapterId"), num(req, "level"), Math::max);
                return ok(obj("campChapterId", str(req, "campChapterId"), "level", level, "clickNum", num(req, "clickNum")));
            }
            case "api_index.php/index/record/deleteStudyRecord": {
                // The lesson played anew: the chapter's checkpoints passed are dropped.
                Integer level = passes.remove(uid + "/" + str(req, "recordId"));
                return ok(obj("recordId", num(req, "recordId"), "deleted", level == null ? 0 : 1));
            }
            case MISSED + "addReportInfo": {
                // The lesson's start (type 1, a form naming the lesson) opens its log; a finish (a body
                // naming the log's reportId) adds its actions and time to it.
                JsonObject log = makeUps.get(str(req, "reportId"));
                if (log == null || !uid.equals(str(log, "uid"))) {
                    if (!req.has("liveId")) return fail(40004, "报告不存在");
                    log = obj("uid", uid, "liveId", num(req, "liveId"), "remedialTeachChapterId", num(req, "remedialTeachChapterId"),
                            "operNum", 0, "learningTime", 0, "finished", 0);
                    makeUps.put(String.valueOf(nextLogId++), log);
                }
                if ("2".equals(str(req, "type"))) {
                    log.addProperty("operNum", num(log, "operNum") + num(req, "operNum"));
                    log.addProperty("learningTime", num(log, "learningTime") + num(req, "learningTime"));
                    log.addProperty("finished", 1);
                }
                return ok(obj("reportId", idOf(log)));
            }
            case MISSED + "getReport": {
                JsonObject log = makeUps.get(str(req, "reportId"));
                if (log == null || !uid.equals(str(log, "uid"))) return fail(40004, "报告不存在");
                int learned = 0, seconds = 0;
                for (JsonObject l : makeUps.values()) {
                    if (!uid.equals(str(l, "uid")) || num(l, "finished") == 0) continue;
                    learned++;
                    seconds += num(l, "learningTime");
                }
                return ok(obj("chapterName", "第" + num(log, "remedialTeachChapterId") + "讲", "campChapterId", 0, "isFirstFinish", 0,
                        "operNum", num(log, "operNum"), "studyNum", 1, "studyTotal", learned, "starNum", 0, "starTotal", "0",
                        "learningTime", num(log, "learningTime") / 60 + "分钟", "learningTimeTotal", seconds / 60 + "分钟",
                        "shareUrl", server.getBaseUrl() + "/share/record-report?reportId=" + idOf(log)));
            }
            default:
                return null;
        }
    }

    private String idOf(JsonObject log) {
        for (Map.Entry<String, JsonObject> e : makeUps.entrySet()) if (e.getValue() == log) return e.getKey();
        return null;
    }

    private static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
