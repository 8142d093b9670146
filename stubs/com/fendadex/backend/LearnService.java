// Stand-in for the learning endpoints of the edu host: evaluations (answers, answer images, resets,
// the grade/phase, stage, topic and camp reports, the answer state), the OSS signature the answer
// images are uploaded with, and the AI recorded, review, make-up, boutique lessons and camp reports
// (the camp report's share poster and the camp's certificate, QR images of what they say), and the
// WeChat customer service's QR code.
// BackendServer hands it each request; it answers from its own in-memory state (what one call saves,
// the reports read), in the app's envelope {"code":200,"msg":...,"data":...,"time":seconds}.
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
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public final class LearnService {
    private static final Map<BackendServer, LearnService> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    private static final String EVA = "api_index.php/index/evaluation_center/";

    private final BackendServer server;
    /** Answers by user and evaluation: question index -> {answer 1/0, timeLong, answerImgId}. */
    private final Map<String, TreeMap<Integer, JsonObject>> answers = new HashMap<>();
    /** Attachments signed for upload by id: {path, status 0 signed / 1 uploaded}. */
    private final Map<String, Integer> openedCourseware = new HashMap<>();
    /** Study records by user and camp: chapter (relation) id -> {studyNum, starNum, operNum, learningTime, passLevel}. */
    private final Map<String, TreeMap<String, JsonObject>> studies = new HashMap<>();

    /** Lesson reports by id (given at a lesson's first log): {user, camp, lesson}. */
    private final Map<String, String[]> reports = new HashMap<>();
    /** The camp's evaluation by user and camp: the one its report was last asked with (the camp report names both). */
    private final Map<String, String> campEvaluations = new HashMap<>();

    private LearnService(BackendServer server) {
        this.server = server;
    }

    public static LearnService of(BackendServer server) {
        return BY_SERVER.computeIfAbsent(server, LearnService::new);
    }

    /** Serves the request when it is one of this part's; false otherwise. */
    public synchronized boolean serve(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if ("PUT".equals(method)) return false; // uploads: a file's bytes, no fields
        if ("GET".equals(method) && path.matches("share/camp-report/\\d+/\\d+\\.png")) {
            // The camp report's share poster: the QR code of what the report says.
            String[] userCamp = path.replaceAll("\\D+", " ").trim().split(" ");
            send(ex, "image/png", SupportService.qr(poster(studyCert(obj("userId", userCamp[0], "campId", userCamp[1])))));
            return true;
        }
        if ("GET".equals(method) && path.equals("certificate")) {
            // The camp's certificate, once it is open: the QR code of what it says.
            JsonObject q = request(ex, new byte[0]);
            JsonObject cert = studyCert(obj("userId", str(q, "userId"), "campId", str(q, "campId")));
            if (num(cert, "finishCampCourse") != 1) return false;
            send(ex, "image/png", SupportService.qr(str(cert, "cateName") + " 结业证书 学完" + num(cert, "studyTotal") + "课 "
                    + str(cert, "starTotal") + "颗星 学习" + str(cert, "learningTimeTotal")));
            return true;
        }
        if ("GET".equals(method) && path.matches("wechat-service/\\d+\\.png")) {
            // The WeChat customer service's QR code, made for the user it names.
            send(ex, "image/png", SupportService.qr("微信客服 用户" + path.replaceAll("\\D", "")));
            return true;
        }
        JsonObject req = request(ex, body);
        String uid = java.util.Objects.toString(server.uidOf(ex), null);
        if (uid != null && str(req, "userId").isEmpty()) req.addProperty("userId", uid);
        JsonObject answer = answer(path, req);
        if (answer == null) return false;
        answer.addProperty("time", System.currentTimeMillis() / 1000);
        send(ex, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** A 200 answer of this type. */
    private static void send(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String path, JsonObject req) {
        switch (path) {
            case EVA + "openCourseware":
                openedCourseware.merge(str(req, "userId") + "/" + str(req, "evaId"), 1, Integer::sum);
                return ok(obj("evaId", num(req, "evaId")));
            case EVA + "setevaluationanswer":
            case "api_index.php/student/evaluate/answerCorrect": {
                TreeMap<Integer, JsonObject> sheet = sheet(req);
                JsonObject a = sheet.computeIfAbsent(num(req, "questionIndex"), k -> new JsonObject());
                a.addProperty("answer", bool(req, "answer") ? 1 : 0);
                a.addProperty("timeLong", num(req, "timeLong"));
                a.addProperty("answerTimes", num(a, "answerTimes") + 1);
                return ok(obj("questionIndex", num(req, "questionIndex"), "answerTimes", num(a, "answerTimes")));
            }
            case "api/aic-evaluation/open-api/v1/evaluation_answer/student/setEvaluationChineseAnswer": {
                JsonObject a = sheet(req).computeIfAbsent(num(req, "questionIndex"), k -> new JsonObject());
                a.addProperty("answer", num(req, "answer") == 1 ? 1 : 0);
                a.addProperty("timeLong", num(req, "timeLong"));
                return ok(obj("questionIndex", num(req, "questionIndex")));
            }
            case EVA + "setAnswerImg":
            case "api/aic-evaluation/open-api/v1/evaluation_answer/student/setAnswerImg": {
                JsonObject file = server.attachment(num(req, "answerImgId"));
                if (file == null || num(file, "status") != 1) return fail(40010, "图片未上传");
                JsonObject a = sheet(req).computeIfAbsent(num(req, "questionIndex"), k -> new JsonObject());
                a.addProperty("answerImgUrl", server.getBaseUrl() + "/" + str(file, "path"));
                return ok(obj("questionIndex", num(req, "questionIndex"), "answerImgUrl", str(a, "answerImgUrl")));
            }
            case EVA + "resetEvaluation":
                answers.remove(str(req, "userId") + "/" + str(req, "evaId"));
                return ok(obj("evaId", num(req, "evaId")));
            case EVA + "updateStageEvaExitSnap":
                return ok(obj("evaId", num(req, "evaId")));
            case EVA + "getGradeEvaluationDetail":
            case EVA + "getPhaseEvaluationDetail":
                return ok(gradeReport(sheet(req)));
            case EVA + "getStageEvaluationDetail":
                return ok(stageReport(sheet(req)));
            case EVA + "getSubjectEvaluationDetail":
            case EVA + "getGraduateEvaluationDetail":
            case EVA + "getLiveGraduateEvaluationDetail":
                return ok(topicReport(sheet(req), num(req, "evaId")));
            case "api_index.php/student/evaluate/pullDetail":
                return ok(topicState(sheet(req)));
            case "api_index.php/index/record/addStudyInfo": {
                // A log naming its report (the lesson's finish) adds to that lesson's log.
                String[] of = reports.get(str(req, "reportId"));
                if (of == null || !of[0].equals(str(req, "userId"))) of = new String[]{str(req, "userId"), str(req, "campId"), str(req, "relationId")};
                JsonObject c = chapters(of[0], of[1]).computeIfAbsent(of[2], k -> new JsonObject());
                c.addProperty("studyNum", Math.max(num(c, "studyNum"), num(req, "studyNum")));
                c.addProperty("starNum", Math.max(num(c, "starNum"), num(req, "starNum")));
                c.addProperty("operNum", num(c, "operNum") + num(req, "operNum"));
                c.addProperty("learningTime", num(c, "learningTime") + num(req, "learningTime"));
                if ("1".equals(str(req, "type")) && !c.has("startTime")) c.addProperty("startTime", System.currentTimeMillis() / 1000);
                // A finished log (type 2): the lesson's first one for this user asks the report for the rating first.
                if ("2".equals(str(req, "type"))) c.addProperty("isFirstFinish", c.has("isFirstFinish") ? 0 : 1);
                if (!c.has("reportId")) {
                    String id = String.valueOf(1000 + reports.size());
                    c.addProperty("reportId", id);
                    reports.put(id, of);
                }
                return ok(obj("relationId", str(req, "relationId"), "studyNum", num(c, "studyNum"), "starNum", num(c, "starNum"), "reportId", str(c, "reportId")));
            }
            case "api_index.php/index/record/getStudyReport":
                return reports.containsKey(str(req, "reportId")) && reports.get(str(req, "reportId"))[0].equals(str(req, "userId"))
                        ? ok(studyReport(reports.get(str(req, "reportId")), str(req, "reportId"))) : fail(40004, "报告不存在");
            case "api_index.php/index/record/setRecordPrepareStatus":
                return ok(obj("campChapterId", str(req, "campChapterId"), "prepareStatus", 1));
            case "api_index.php/index/record/getStudyCert":
                return ok(studyCert(req));
            case "api_index.php/index/record/getUserIsSubscribe":
                return ok(obj("qrcodeUrl", server.getBaseUrl() + "/wechat-service/" + str(req, "userId") + ".png"));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- evaluation reports

    private TreeMap<Integer, JsonObject> sheet(JsonObject req) {
        String user = str(req, "userId").isEmpty() ? str(req, "studentId") : str(req, "userId");
        String eva = str(req, "evaId").isEmpty() ? str(req, "evaluationId") : str(req, "evaId");
        return answers.computeIfAbsent(user + "/" + eva, k -> new TreeMap<>());
    }

    /** Each answered question counts 100/n points; the score is the sum of the right ones. */
    private static float points(TreeMap<Integer, JsonObject> sheet) {
        return sheet.isEmpty() ? 0 : 100f / sheet.size();
    }

    private static int right(TreeMap<Integer, JsonObject> sheet) {
        int n = 0;
        for (JsonObject a : sheet.values()) n += num(a, "answer");
        return n;
    }

    private static int seconds(TreeMap<Integer, JsonObject> sheet) {
        int n = 0;
        for (JsonObject a : sheet.values()) n += num(a, "timeLong");
        return n;
    }

    /** Answer time as the reports show it, "h:m:s". */
    private static String hms(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String score(TreeMap<Integer, JsonObject> sheet) {
        return String.valueOf(Math.round(points(sheet) * right(sheet)));
    }

    private static int rate(TreeMap<Integer, JsonObject> sheet) {
        return sheet.isEmpty() ? 0 : Math.round(100f * right(sheet) / sheet.size());
    }

    /** One answer per question: right or not, its points, time, image. */
    private JsonArray answerInfo(TreeMap<Integer, JsonObject> sheet, boolean withIndex) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : sheet.entrySet()) {
            JsonObject a = e.getValue();
            JsonObject info = obj("answer", num(a, "answer"), "score", num(a, "answer") * points(sheet), "timeLong", num(a, "timeLong"),
                    "targetPointName", "第" + e.getKey() + "题", "answerImgUrl", str(a, "answerImgUrl"), "trueImgUrl", "",
                    "answerDesc", num(a, "answer") == 1 ? "回答正确" : "回答错误", "guideVideoPath", "");
            if (withIndex) info.addProperty("questionIndex", e.getKey());
            list.add(info);
        }
        return list;
    }

    /** Target points: one per question, its points got of its points; answered right it is strong (goodStatus 1), else to improve (upStatus 1). */
    private JsonArray targetPoints(TreeMap<Integer, JsonObject> sheet) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : sheet.entrySet()) {
            int right = num(e.getValue(), "answer");
            list.add(obj("name", "第" + e.getKey() + "题", "maxScore", points(sheet), "score", right * points(sheet), "goodStatus", right, "upStatus", 1 - right));
        }
        return list;
    }

    /**
     * The answer details' table: a header, then one row per question, its points and the cells the
     * report marks: the time it was answered right in (the range holding its time) or 答错. None
     * before an answer.
     */
    private JsonArray scoreRows(TreeMap<Integer, JsonObject> sheet) {
        JsonArray rows = new JsonArray();
        if (!sheet.isEmpty()) rows.add(row("题目", "30秒内答对", "31-60秒答对", "60秒后答对", "答错"));
        for (Map.Entry<Integer, JsonObject> e : sheet.entrySet()) {
            rows.add(row("第" + e.getKey() + "题 " + pointsText(points(sheet)) + "分", "0-30秒", "31-60秒",
                    "61-" + Math.max(3600, num(e.getValue(), "timeLong")) + "秒", "答错"));
        }
        return rows;
    }

    /** The knowledge grasp: per question its module (the evaluation) and the module's, the question's and the got points. */
    private JsonArray scoreDetail(TreeMap<Integer, JsonObject> sheet) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : sheet.entrySet()) {
            list.add(obj("a", "测评", "b", "第" + e.getKey() + "题", "c", "100", "d", pointsText(num(e.getValue(), "answer") * points(sheet)),
                    "e", pointsText(points(sheet))));
        }
        return list;
    }

    private static JsonArray row(String... cells) {
        JsonArray row = new JsonArray();
        for (String cell : cells) row.add(cell);
        return row;
    }

    /** Points as the reports write them: 50, 33.3. */
    private static String pointsText(float points) {
        return new java.text.DecimalFormat("0.#").format(points);
    }

    private JsonObject gradeReport(TreeMap<Integer, JsonObject> sheet) {
        // The knowledge grasp, numbered from 1: status 1 mastered (answered right), 2 not mastered.
        JsonArray ability = new JsonArray();
        int i = 0;
        for (Map.Entry<Integer, JsonObject> e : sheet.entrySet()) {
            ability.add(obj("index", ++i, "status", num(e.getValue(), "answer") == 1 ? 1 : 2, "targetPointName", "第" + e.getKey() + "题"));
        }
        int rate = rate(sheet);
        return obj("score", score(sheet), "trueCount", right(sheet), "falseCount", sheet.size() - right(sheet),
                "trueRate", rate, "trueRateString", String.valueOf(rate), "timeLongSum", hms(seconds(sheet)),
                "step", "L1", "evaStep", "L1", "studentTypeName", rate >= 60 ? "进阶型" : "基础型",
                "learningTip", rate == 100 ? "全部答对" : "还有" + (sheet.size() - right(sheet)) + "题需要巩固",
                "goodLearningTip", "", "badLearningTip", "", "recommendDesc", "", "recommendEva", obj("id", -1, "status", -1), "qrcodePath", "", "activityUrl", "",
                "answerInfo", answerInfo(sheet, false), "abilityTable", ability,
                "abilityAnalyseTable", obj("info", targetPoints(sheet)), "targetPointAnalyseTable", obj("info", targetPoints(sheet)),
                "scoreTable", sheet.isEmpty() ? new JsonObject() : obj("table1", scoreRows(sheet)),
                "demoInfo", obj("subscribeStatus", 0, "attendStatus", 0, "content", "", "coverUrl", "", "isMatching", 0, "startTime", "", "target", ""));
    }

    private JsonObject stageReport(TreeMap<Integer, JsonObject> sheet) {
        JsonArray ability = targetPoints(sheet);
        return obj("score", score(sheet), "trueCount", right(sheet), "falseCount", sheet.size() - right(sheet),
                "correctRate", rate(sheet), "timeLongSum", hms(seconds(sheet)), "step", "L1",
                "learningTip", "", "best", 100, "over", rate(sheet), "strive", 60,
                "answerInfo", answerInfo(sheet, true), "abilityAnalyseTable", ability,
                "contentModel", new JsonArray(), "stageReview", new JsonArray(), "nextStageSubject", new JsonArray(),
                "nextStage", obj("subjectNumber", String.valueOf(sheet.size() - right(sheet)), "courseNumber", "0", "liveNumber", "0", "content", "L2"));
    }

    /** The topic (and camp) report: head figures, the answer grid, the radar's points, points got and still to get. */
    private JsonObject topicReport(TreeMap<Integer, JsonObject> sheet, int evaId) {
        JsonArray got = new JsonArray(), unGot = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : sheet.entrySet()) {
            JsonArray names = new JsonArray();
            names.add("第" + e.getKey() + "题");
            (num(e.getValue(), "answer") == 1 ? got : unGot).add(obj("name", "第" + e.getKey() + "题", "title", "第" + e.getKey() + "题",
                    "coursewareName", "测评", "pointName", names, "index", String.valueOf(e.getKey()), "targetPointName", "第" + e.getKey() + "题"));
        }
        int rate = rate(sheet);
        return obj("name", "测评报告", "title", "测评报告", "score", score(sheet), "level", rate >= 90 ? "A" : rate >= 60 ? "B" : "C",
                "trueCount", right(sheet), "falseCount", sheet.size() - right(sheet), "trueP", String.valueOf(rate),
                "timeLongSum", hms(seconds(sheet)), "learningTip", unGot.size() == 0 ? "全部掌握" : unGot.size() + "个知识点待巩固",
                "answerInfo", answerInfo(sheet, false), "firstTargetPointArr", obj("info", targetPoints(sheet)),
                "gotPoint", got, "unGotPoint", unGot, "growUpImg", "", "scoreTable", scoreRows(sheet), "scoreDetail", scoreDetail(sheet),
                "chineseReportUrl", server.getBaseUrl() + "/report/chinese?evaId=" + evaId, "reportGenerateStatus", 1);
    }

    /** The topic-state report (its JSON keys as the page's bean names them): figures, the answers, the stage's content. */
    private JsonObject topicState(TreeMap<Integer, JsonObject> sheet) {
        JsonArray answered = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : sheet.entrySet()) {
            int right = num(e.getValue(), "answer");
            answered.add(obj("question_index", String.valueOf(e.getKey()), "is_correct", right, "status", right == 1 ? 1 : 2,
                    "answer_url", str(e.getValue(), "answerImgUrl"), "answer_desc", right == 1 ? "回答正确" : "回答错误"));
        }
        int seconds = seconds(sheet), rate = rate(sheet);
        JsonObject stage = obj("name", "L1", "description", "", "ability", new JsonArray(), "cn_names", "");
        return obj("advice", rate == 100 ? "" : "还有" + (sheet.size() - right(sheet)) + "题需要巩固", "cur_stpe", 1, "is_child", "0",
                "user_info", obj("evaluation_name", "专题测评", "accuracy_rate", rate, "original_accuracy_rate", rate, "is_first", 1,
                        "answer_minute", String.valueOf(seconds / 60), "answer_second", String.valueOf(seconds % 60),
                        "correct_num", String.valueOf(right(sheet)), "incorrect_num", String.valueOf(sheet.size() - right(sheet))),
                "answser_info", answered, "knowledge_info", new JsonArray(), "expression_info", new JsonArray(), "badge_info", new JsonArray(),
                "content", obj("cur", stage, "next", stage),
                "homework", obj("status", 0, "finish_num", 0, "finish_question_num", 0, "true_p", 0, "time", new JsonArray(), "rank", new JsonArray()));
    }

    // ---------------------------------------------------------------- recorded courses and camps

    private TreeMap<String, JsonObject> chapters(String user, String camp) {
        return studies.computeIfAbsent(user + "/" + camp, k -> new TreeMap<>());
    }

    /** One lesson's report: its stars, actions and time, with the camp's totals and its lessons. */
    private JsonObject studyReport(String[] key, String reportId) {
        TreeMap<String, JsonObject> lessons = chapters(key[0], key[1]);
        JsonObject c = lessons.get(key[2]);
        int learned = 0, stars = 0, seconds = 0;
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> e : lessons.entrySet()) {
            if (num(e.getValue(), "studyNum") > 0) learned++;
            stars += num(e.getValue(), "starNum");
            seconds += num(e.getValue(), "learningTime");
            list.add(obj("chapterName", "第" + e.getKey() + "课", "courseResourceId", e.getKey(), "lockStatus", 0,
                    "studyStatus", num(e.getValue(), "starNum") > 0 ? 2 : 1));
        }
        return obj("campId", id(key[1]), "campChapterId", id(key[2]), "chapterId", id(key[2]),
                "chapterName", "第" + key[2] + "课", "newRole", 0, "isFirstFinish", num(c, "isFirstFinish"), "starNum", num(c, "starNum"), "operNum", num(c, "operNum"),
                "learningTime", num(c, "learningTime") / 60 + "分钟", "studyNum", num(c, "studyNum"), "studyTotal", learned,
                "starTotal", String.valueOf(stars), "learningTimeTotal", seconds / 60 + "分钟", "onlineWorkId", 0,
                "finishP", lessons.isEmpty() ? 0 : 100f * learned / lessons.size(), "chapterList", list,
                "shareUrl", server.getBaseUrl() + "/share/record-report?reportId=" + reportId);
    }

    /**
     * The camp's certificate: its study totals (medals: lessons learned, stars, actions, time; one
     * medal per lesson), the lessons' log and the camp evaluation's results. The camp report asks
     * with a type (the camp being the type and the evaluation the campId sent), which names the
     * camp's evaluation; asked by the camp alone (the medals, the achievement center), the results
     * are those of the evaluation last named for the camp, none before.
     */
    private JsonObject studyCert(JsonObject req) {
        boolean report = req.has("type");
        String user = str(req, "userId"), camp = report ? str(req, "type") : str(req, "campId");
        if (report) campEvaluations.put(user + "/" + camp, str(req, "campId"));
        String eva = campEvaluations.get(user + "/" + camp);
        TreeMap<String, JsonObject> lessons = chapters(user, camp);
        int learned = 0, through = 0, stars = 0, actions = 0, seconds = 0;
        JsonArray medals = new JsonArray(), log = new JsonArray();
        for (Map.Entry<String, JsonObject> e : lessons.entrySet()) {
            JsonObject c = e.getValue();
            if (num(c, "studyNum") > 0) learned++;
            if (num(c, "starNum") > 0) through++;
            stars += num(c, "starNum");
            actions += num(c, "operNum");
            seconds += num(c, "learningTime");
            medals.add(obj("chapterName", "第" + e.getKey() + "课", "studyTime", num(c, "learningTime") / 60 + "分钟"));
            // The lesson's start as the page shows it, a date.
            log.add(obj("chapterName", "第" + e.getKey() + "课", "startTime", c.has("startTime") ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.get("startTime").getAsLong() * 1000)) : "",
                    "studyStatus", num(c, "starNum") > 0 ? 2 : 1, "lockStatus", 0));
        }
        String time = seconds / 60 + "分钟";
        JsonObject cert = topicReport(eva == null ? new TreeMap<>() : sheet(obj("userId", user, "evaId", eva)), eva == null ? 0 : id(eva));
        if (eva == null) cert.addProperty("learningTip", "还没有做结业测评");
        cert.addProperty("cateName", "第" + camp + "期训练营");
        cert.addProperty("studyTotal", learned);
        cert.addProperty("starTotal", String.valueOf(stars));
        cert.addProperty("readTotal", String.valueOf(actions));
        cert.addProperty("learningTimeTotal", time);
        cert.add("chapterList", medals);
        cert.add("studyLog", log);
        // 1: every lesson begun has been learned through (it has its stars); the certificate opens then.
        boolean finished = learned > 0 && through == lessons.size();
        cert.addProperty("finishCampCourse", finished ? 1 : 0);
        cert.addProperty("encourage", finished ? "已学完全部" + through + "课，继续保持！"
                : lessons.isEmpty() ? "开始学第一课吧！" : "还有" + (lessons.size() - through) + "课没学完，加油！");
        cert.addProperty("shareUrl", server.getBaseUrl() + "/share/camp-report/" + user + "/" + camp + ".png");
        cert.addProperty("growUpImg", finished ? server.getBaseUrl() + "/certificate?campId=" + camp + "&userId=" + user : "");
        cert.add("expression", obj("learn", learned, "score", stars, "operation", actions, "learnLong", String.format("%d:%02d", seconds / 60, seconds % 60), "workTime", 0));
        return cert;
    }

    /** What the camp report's share poster says: the camp, the evaluation's score, the lessons learned, the stars. */
    private static String poster(JsonObject cert) {
        return str(cert, "cateName") + " 测评" + str(cert, "score") + "分 学完" + num(cert, "studyTotal") + "课 " + str(cert, "starTotal") + "颗星";
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject request(HttpExchange ex, byte[] body) {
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
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static int num(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(str(o, key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int id(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(JsonObject o, String key) {
        String v = str(o, key);
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }
}
