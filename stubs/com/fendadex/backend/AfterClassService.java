// Stand-in for the after-class endpoints of the app's servers (playback, preview, review, homework,
// challenges, little teacher, the sprite home). BackendServer hands it each request; it answers from its
// own in-memory state, each answer computed from the request: what one call saves, the next reads.
// The envelope is the app's {"code":200,"msg":...,"data":...,"time":seconds}.
package com.fendadex.backend;

import static com.fendadex.backend.BackendServer.fail;
import static com.fendadex.backend.BackendServer.obj;
import static com.fendadex.backend.BackendServer.ok;
import static com.fendadex.backend.BackendServer.str;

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
import java.util.TreeMap;
import java.util.WeakHashMap;

public final class AfterClassService {
    private static final Map<BackendServer, AfterClassService> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    /** A homework as the teacher set it: its questions are levels 1..questions. */
    static final class Homework {
        final int onlineWorkId, questions; final String name, courseResourceId;
        /** The challenge questions that follow the homework's own (levels questions+1..questions+challenges). */
        int challenges;
        Homework(int onlineWorkId, String name, String courseResourceId, int questions) {
            this.onlineWorkId = onlineWorkId; this.name = name; this.courseResourceId = courseResourceId; this.questions = questions;
        }
    }

    /** One user's work on one homework: the answers by level (1 right), the answer images, the finishes. */
    static final class Work {
        final int id, uid; final Homework homework; int liveId, type;
        final Map<Integer, Integer> answers = new TreeMap<>();
        final Map<Integer, Long> times = new HashMap<>();
        final Map<Integer, Integer> images = new HashMap<>();
        final List<Integer> accuracies = new ArrayList<>();
        long firstFinish;
        /** Whether a finish got the challenge's score (every challenge question right). */
        boolean scored;
        Work(int id, int uid, Homework homework) { this.id = id; this.uid = uid; this.homework = homework; }
    }

    /** An attachment the app announced (notifySaveAttachment): its COS path, whether the upload was reported done. */
    static final class Attachment {
        final int id; final String path; boolean uploaded;
        Attachment(int id, String path) { this.id = id; this.path = path; }
    }

    /** The backend's attachment of this id (its COS path, uploaded when reported done and stored), or null. */
    private Attachment attachment(int id) {
        JsonObject a = server.attachment(id);
        if (a == null) return null;
        Attachment at = new Attachment(id, a.get("path").getAsString());
        at.uploaded = a.get("status").getAsInt() == 1;
        return at;
    }

    /** How far (ms) the student's and the teacher's recordings start after the courseware's clock. */
    public static final int PLAYBACK_STUDENT_OFFSET = 1000, PLAYBACK_TEACHER_OFFSET = 800;

    private final BackendServer server;
    private final Map<Integer, Homework> homeworks = new HashMap<>();
    private final List<Work> works = new ArrayList<>();
    private int nextId = 1;
    /** Previews by user: liveId -> {answered pages, right answers, seconds, reviewed 0/1}. */
    private final Map<Integer, Map<Integer, long[]>> previews = new HashMap<>();
    /** Challenge attempts by log id: the user, the test, the answers by question, the images by question. */
    static final class Challenge {
        final int logId, uid, testId;
        final Map<Integer, Integer> answers = new TreeMap<>(), images = new HashMap<>();
        Challenge(int logId, int uid, int testId) { this.logId = logId; this.uid = uid; this.testId = testId; }
    }
    private final Map<Integer, Challenge> challenges = new HashMap<>();
    /** Exercise-park and daily-practice attempts by log id ("park:"/"daily:" + their test in testKey). */
    private final Map<Integer, Challenge> parks = new HashMap<>();
    private final Map<Integer, String> parkTests = new HashMap<>();
    /** The best stars a user got on a park test: uid -> test key -> stars. */
    private final Map<Integer, Map<String, Integer>> bestStars = new HashMap<>();
    /** Files the after-class pages download (playback packages and videos), by path. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Sets a homework (its course package is published as the course summary's are). */
    public synchronized void addHomework(int onlineWorkId, String name, String courseResourceId, int questions) {
        homeworks.put(onlineWorkId, new Homework(onlineWorkId, name, courseResourceId, questions));
    }

    /** Sets a homework with a challenge: its challenge questions follow its own. */
    public synchronized void addHomework(int onlineWorkId, String name, String courseResourceId, int questions, int challenges) {
        addHomework(onlineWorkId, name, courseResourceId, questions);
        homeworks.get(onlineWorkId).challenges = challenges;
    }

    /** The answer image (its uploaded bytes) a user's work holds for a level, or null. */
    public synchronized byte[] answerImage(int uid, int onlineWorkId, int level) {
        for (Work w : works) {
            if (w.uid == uid && w.homework.onlineWorkId == onlineWorkId && w.images.containsKey(level)) {
                return server.getUpload(attachment(w.images.get(level)).path);
            }
        }
        return null;
    }

    /** A user's little-teacher work on a class: the deadline, the video, the teacher's review and comment. */
    static final class LittleTeacher {
        final int id; long limitTime; String videoUrl = "", coverUrl = "", commenter = "", comment = ""; int uploadStatus, verifyStatus, commentResult, read;
        LittleTeacher(int id, long limitTime) { this.id = id; this.limitTime = limitTime; }
    }
    /** uid -> liveId -> the little-teacher work. */
    private final Map<Integer, Map<Integer, LittleTeacher>> littleTeachers = new HashMap<>();

    private LittleTeacher littleTeacher(int uid, int liveId, long now) {
        // The explanation is due 48 hours after it is first opened.
        return littleTeachers.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(liveId, k -> new LittleTeacher(nextId++, now + 48 * 3600));
    }

    /** The teacher's side: a video the user uploaded for the class is reviewed (passed) and commented (result 1 passed, 2 not). */
    public synchronized void reviewLittleTeacher(int uid, int liveId, String videoUrl, String teacher, String comment, int result) {
        LittleTeacher lt = littleTeacher(uid, liveId, System.currentTimeMillis() / 1000);
        lt.videoUrl = videoUrl;
        lt.uploadStatus = 1;
        lt.verifyStatus = 2;
        lt.commenter = teacher;
        lt.comment = comment;
        lt.commentResult = result;
    }

    /** The sprite scene reports per user: {type, sceneId, seconds} in order. */
    private final Map<Integer, List<int[]>> sceneTimes = new HashMap<>();

    private AfterClassService(BackendServer server) {
        this.server = server;
    }

    public static AfterClassService of(BackendServer server) {
        return BY_SERVER.computeIfAbsent(server, AfterClassService::new);
    }

    /** A user's preview of a class: {answered pages, right answers, time, review status}, or null. */
    public synchronized long[] preview(int uid, int liveId) {
        Map<Integer, long[]> mine = previews.get(uid);
        return mine == null ? null : mine.get(liveId);
    }

    /** The answer image (its uploaded bytes) of a challenge attempt's question, or null. */
    public synchronized byte[] challengeImage(int logId, int question) {
        Challenge c = challenges.get(logId);
        Integer image = c == null ? null : c.images.get(question);
        return image == null ? null : server.getUpload(attachment(image).path);
    }

    /** A challenge attempt's answers by question (1 right), or null. */
    public synchronized Map<Integer, Integer> challengeAnswers(int logId) {
        Challenge c = challenges.get(logId);
        return c == null ? null : new TreeMap<>(c.answers);
    }

    /** The answer image (its uploaded bytes) of a park or daily-practice attempt's question, or null. */
    public synchronized byte[] parkImage(int logId, int question) {
        Challenge c = parks.get(logId);
        Integer image = c == null ? null : c.images.get(question);
        return image == null ? null : server.getUpload(attachment(image).path);
    }

    /** The sprite scene reports of a user: {type (1 entered, 2 left), sceneId, server time}. */
    public synchronized List<int[]> sceneTimes(int uid) {
        return new ArrayList<>(sceneTimes.getOrDefault(uid, Collections.emptyList()));
    }

    public synchronized boolean serve(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if (("GET".equals(method) || "HEAD".equals(method)) && files.containsKey(path)) {
            byte[] file = files.get(path);
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if ("HEAD".equals(method)) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
                ex.sendResponseHeaders(200, -1);
                return true;
            }
            ex.sendResponseHeaders(200, file.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file);
            }
            return true;
        }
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
        Integer uid = server.uidOf(ex);
        switch (path) {
            case "api_index.php/sprite/index/setSceneTime": {
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                sceneTimes.computeIfAbsent(uid, k -> new ArrayList<>()).add(new int[]{num(req, "type"), num(req, "sceneId"), (int) now});
                return ok(obj("type", num(req, "type"), "sceneId", num(req, "sceneId")));
            }
            case "api/aic-homework/open-api/v1/online-work/onlineWorkDetail": {
                Homework h = homeworks.get(num(req, "onlineWorkId"));
                if (h == null) return fail(404, "作业不存在");
                Work w = uid == null ? null : findWork(uid, h.onlineWorkId);
                JsonObject detail = ok(obj("name", h.name, "onlineWorkId", h.onlineWorkId, "onlineWorkStatus", w != null && w.firstFinish > 0 ? 1 : 0,
                        "gameUrl", "index.html?course=" + h.courseResourceId, "answerApi", "api/aic-homework/open-api/v1/online-work/answerQuestion",
                        "courseConfig", obj("liveChapterConfig", obj("thisConfig", coursePackage(h.courseResourceId + "_hw"),
                                "publicConfig", obj("courseSdk", coursePackage("courseSdk"), "courseShare", coursePackage("courseShare"),
                                        "courseVersion", coursePackage("courseVersion"))))));
                if (h.challenges > 0) {
                    boolean scored = w != null && w.scored;
                    detail.getAsJsonObject("data").add("challenge", obj("unlock", true, "isFirst", !scored, "finishPercent", 0, "startNum", 0,
                            "startIndex", h.questions + 1, "pageNum", h.challenges, "getScore", scored ? 1 : 0));
                }
                return detail;
            }
            case "api/aic-homework/open-api/v1/online-work/answerQuestion": {
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                Homework h = homeworks.get(num(req, "onlineWorkId"));
                int level = num(req, "level");
                if (h == null || level < 1 || level > h.questions + h.challenges) return fail(40010, "题目不存在");
                Work w = findWork(uid, h.onlineWorkId);
                if (w == null) works.add(w = new Work(nextId++, uid, h));
                w.liveId = num(req, "liveId");
                w.type = num(req, "type");
                w.answers.put(level, num(req, "status") == 1 ? 1 : 0);
                w.times.put(level, (long) num(req, "time"));
                return ok(obj("userOnlineWorkId", w.id));
            }
            case "api/aic-homework/open-api/v1/online-work/setAnswerImg": {
                Work w = null;
                for (Work each : works) if (each.id == num(req, "userOnlineWorkId") && uid != null && each.uid == uid) w = each;
                Attachment a = attachment(num(req, "answerImgId"));
                if (w == null) return fail(40012, "作答记录不存在");
                if (a == null || !a.uploaded) return fail(40011, "图片未上传");
                w.images.put(num(req, "level"), a.id);
                return ok(obj("userOnlineWorkId", w.id, "level", num(req, "level")));
            }
            case "api/aic-homework/open-api/v1/online-work/setUserOnlineWorkStatus": {
                // The homework of this live class is done: its accuracy is the share of all its questions answered right.
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                Work w = null;
                for (Work each : works) if (each.uid == uid && each.liveId == num(req, "liveId")) w = each;
                if (w == null) return fail(40012, "作答记录不存在");
                int right = 0;
                for (int level = 1; level <= w.homework.questions; level++) right += w.answers.getOrDefault(level, 0);
                w.accuracies.add(right * 100 / w.homework.questions);
                int challengeRight = 0;
                for (int level = w.homework.questions + 1; level <= w.homework.questions + w.homework.challenges; level++) challengeRight += w.answers.getOrDefault(level, 0);
                if (w.homework.challenges > 0 && challengeRight == w.homework.challenges) w.scored = true;
                if (w.firstFinish == 0) w.firstFinish = now;
                return ok(obj("onlineWorkStatus", 1, "accuracy", w.accuracies.get(w.accuracies.size() - 1)));
            }
            case "api_index.php/index/online_work/userOnlineWorkFinishInfo": {
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                Work w = findWork(uid, num(req, "onlineWorkId"));
                if (w == null || w.accuracies.isEmpty()) return fail(40013, "作业未完成");
                return ok(result(w));
            }
            case "api_index.php/index/record/playBackInfo": {
                // A class's recording: the courseware, both videos and the student's frame data, made on the first ask.
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                String cid = str(req, "cid");
                if (cid.isEmpty()) return fail(40020, "回放不存在");
                String dir = "video/class/pb_" + cid + "/";
                if (!files.containsKey(dir + "course.zip")) {
                    files.put(dir + "course.zip", zip("index.js", "// playback courseware " + cid));
                    files.put(dir + "userFile.zip", zip("playback_" + cid + "/playback_student.json", "{\"room\":\"" + cid + "\",\"frames\":[]}"));
                    files.put(dir + "student.mp4", ("student " + cid).getBytes(StandardCharsets.UTF_8));
                    files.put(dir + "teacher.mp4", ("teacher " + cid).getBytes(StandardCharsets.UTF_8));
                }
                String base = server.getBaseUrl() + "/" + dir;
                return ok(obj("cdn", new JsonArray(), "version", "1_0_1", "urlCourse", base + "course.zip",
                        "urlCourseSdk", str(coursePackage("courseSdk"), "url"), "urlCourseShare", str(coursePackage("courseShare"), "url"),
                        "urlCourseVersion", str(coursePackage("courseVersion"), "url"), "userFile", base + "userFile.zip",
                        "userMD5", BackendServer.md5(files.get(dir + "userFile.zip")), "studentUrlAv", base + "student.mp4",
                        "teacherUrlAv", base + "teacher.mp4", "dtAvGame", 0, "recordTimeDifference", 0,
                        "studentOffset", PLAYBACK_STUDENT_OFFSET, "teacherOffset", PLAYBACK_TEACHER_OFFSET));
            }
            case "api_index.php/index/my/getCoursewarePreview": {
                // The preview pages of a chapter: one Laya courseware page (answered in the page) per chapter.
                // The whole body is the bean (no envelope data object of its own): {code, msg, data: [pages]}.
                int chapterId = num(req, "chapterId");
                JsonArray pages = new JsonArray();
                pages.add(obj("chapterId", chapterId, "type", 1, "title", "预习 " + chapterId, "curriculumID", str(req, "liveId"),
                        "gameUrl", "index.html?course=preview_" + chapterId, "coursewareCode", "preview_" + chapterId));
                return ok(pages);
            }
            case "api_index.php/student/live/pushPrepareAttach": {
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                long[] p = previews.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(num(req, "liveId"), k -> new long[4]);
                p[0] = num(req, "prepareAnswerNum");
                p[1] = num(req, "prepareCorrectNum");
                p[2] = num(req, "prepareAnswerTime");
                return ok(obj("liveId", num(req, "liveId")));
            }
            case "api_index.php/index/my/prepareLessons": {
                // A recorded lesson's preview opened (its camp chapter): marked as prepared, as the review status.
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                previews.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(num(req, "live_id"), k -> new long[4])[3] = 1;
                return ok(obj("liveId", num(req, "live_id"), "prepareStatus", 1));
            }
            case "api_index.php/index/my/updateReviewStatus": {
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                previews.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(num(req, "liveId"), k -> new long[4])[3] = 1;
                return ok(obj("liveId", num(req, "liveId"), "reviewStatus", 1));
            }
            case "api_index.php/student/young_challenge/answerQuestion": {
                // An attempt's answers; the first answer opens the attempt (its log id).
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                Challenge c = challenges.get(num(req, "logId"));
                if (c == null || c.uid != uid) {
                    c = new Challenge(nextId++, uid, num(req, "testId"));
                    challenges.put(c.logId, c);
                }
                c.answers.put(num(req, "questionIndex"), num(req, "answer") == 1 ? 1 : 0);
                return ok(obj("logId", c.logId, "questionIndex", num(req, "questionIndex")));
            }
            case "api_index.php/student/young_challenge/setAnswerImg": {
                Challenge c = challenges.get(num(req, "logId"));
                Attachment a = attachment(num(req, "answerImgId"));
                if (c == null || uid == null || c.uid != uid) return fail(40012, "作答记录不存在");
                if (a == null || !a.uploaded) return fail(40011, "图片未上传");
                c.images.put(num(req, "questionIndex"), a.id);
                return ok(obj("logId", c.logId));
            }
            case "api_index.php/student/young_challenge/setChallengeFinish": {
                // The attempt's result: a star for each question answered right, the accuracy over those answered.
                Challenge c = challenges.get(num(req, "logId"));
                if (c == null || uid == null || c.uid != uid) return fail(40012, "作答记录不存在");
                int right = 0;
                for (int a : c.answers.values()) right += a;
                JsonArray questions = new JsonArray();
                c.answers.forEach((q, a) -> questions.add(obj("questionIndex", q, "status", a)));
                return ok(obj("logId", c.logId, "playId", num(req, "playId"), "testId", c.testId, "startNum", right,
                        "trueCount", right, "accuracy", c.answers.isEmpty() ? 0 : right * 100 / c.answers.size(), "questionList", questions));
            }
            case "api_index.php/student/Carnie_online_work/answerCarnieQuestion":
            case "api_index.php/student/Carnie_Daily_Work/answerQuestion": {
                // A park (test cnId) or daily-practice (chapter and step) answer; the first opens the attempt.
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                String test = path.contains("Daily") ? "daily:" + num(req, "chapterId") + "_" + num(req, "step") : "park:" + num(req, "cnId");
                Challenge c = parks.get(num(req, "logId"));
                if (c == null || c.uid != uid || !test.equals(parkTests.get(c.logId))) {
                    c = new Challenge(nextId++, uid, num(req, "cnId"));
                    parks.put(c.logId, c);
                    parkTests.put(c.logId, test);
                }
                c.answers.put(num(req, "questionIndex"), num(req, "answer") == 1 ? 1 : 0);
                return ok(obj("logId", c.logId, "questionIndex", num(req, "questionIndex")));
            }
            case "api_index.php/student/Carnie_online_work/answerCarnieQuestionImg":
            case "api_index.php/student/Carnie_Daily_Work/answerImage": {
                Challenge c = parks.get(num(req, "logId"));
                Attachment a = attachment(num(req, "answerImgId"));
                if (c == null || uid == null || c.uid != uid) return fail(40012, "作答记录不存在");
                if (a == null || !a.uploaded) return fail(40011, "图片未上传");
                c.images.put(num(req, "questionIndex"), a.id);
                return ok(obj("logId", c.logId));
            }
            case "api_index.php/student/Carnie_online_work/finishAnswer":
            case "api_index.php/student/Carnie_Daily_Work/finishAnswer": {
                // A star for each right answer (three at most); star is the best of the user's attempts at that test.
                Challenge c = parks.get(num(req, "logId"));
                if (c == null || uid == null || c.uid != uid) return fail(40012, "作答记录不存在");
                int right = 0;
                for (int a : c.answers.values()) right += a;
                int stars = Math.min(3, right);
                int best = bestStars.computeIfAbsent(uid, k -> new HashMap<>()).merge(parkTests.get(c.logId), stars, Math::max);
                return ok(obj("logId", c.logId, "currStar", stars, "star", best,
                        "accuracy", (c.answers.isEmpty() ? 0 : right * 100 / c.answers.size()) + "%"));
            }
            case "api_index.php/student/little_teacher/getLittleTeacherDetailV2": {
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                LittleTeacher lt = littleTeacher(uid, num(req, "liveId"), now);
                // Titled with the class's chapter, as the live class has it.
                return ok(obj("subjectName", "数学", "chapterName", LiveService.of(server).chapterName(num(req, "liveId")), "uploadStatus", lt.uploadStatus, "limitTime", lt.limitTime, "littleTeacherVideoTimeLongLimit", 180,
                        "videoUrl", lt.videoUrl, "videoImgUrl", lt.coverUrl, "verifyStatus", lt.verifyStatus, "ifComment", lt.commentResult > 0,
                        "commentResult", lt.commentResult, "commentId", lt.id, "commenter", lt.commenter, "commentText", lt.comment,
                        "shareUrl", server.getBaseUrl() + "/share/little_teacher/" + lt.id));
            }
            case "api_index.php/student/little_teacher/uploadLittleTeacher": {
                // The user's video (and its cover) for the class: waiting for review.
                if (uid == null) return fail(401, "登录已过期，请重新登录");
                if (str(req, "videoUrl").isEmpty()) return fail(40030, "视频未上传");
                LittleTeacher lt = littleTeacher(uid, num(req, "liveId"), now);
                lt.videoUrl = str(req, "videoUrl");
                lt.coverUrl = str(req, "coverUrl");
                lt.uploadStatus = 1;
                lt.verifyStatus = 1;
                lt.commentResult = 0;
                return ok(obj("liveId", num(req, "liveId"), "uploadStatus", 1));
            }
            case "api_index.php/student/little_teacher/readComment": {
                for (Map<Integer, LittleTeacher> mine : littleTeachers.values()) {
                    for (LittleTeacher lt : mine.values()) if (lt.id == num(req, "commentId")) lt.read = 1;
                }
                return ok(obj("commentId", num(req, "commentId")));
            }
            case "api_index.php/student/live/chapterLevelList": {
                // A chapter's links: the class (link 1) and its little-teacher explanation (link 13) at level 3.
                int chapterId = num(req, "chapterId");
                JsonArray list = new JsonArray();
                list.add(obj("chapterId", chapterId, "level", "1", "linkType", "1"));
                list.add(obj("chapterId", chapterId, "level", "3", "linkType", "13"));
                return ok(obj("list", list));
            }
            default:
                return null;
        }
    }

    private static byte[] zip(String name, String text) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private Work findWork(int uid, int onlineWorkId) {
        for (Work w : works) if (w.uid == uid && w.homework.onlineWorkId == onlineWorkId) return w;
        return null;
    }

    /** HomeworkResultBean: the last finish's accuracy, the one before, the average, each question's answer and image. */
    private JsonObject result(Work w) {
        int n = w.accuracies.size(), last = w.accuracies.get(n - 1), sum = 0, right = 0;
        for (int a : w.accuracies) sum += a;
        long seconds = 0;
        for (long t : w.times.values()) seconds += t;
        JsonArray questions = new JsonArray();
        for (int level = 1; level <= w.homework.questions; level++) {
            Integer status = w.answers.get(level);
            right += status == null ? 0 : status;
            Integer image = w.images.get(level);
            questions.add(obj("onlineWorkId", w.homework.onlineWorkId, "status", status == null ? 0 : status,
                    "answerImg", image == null ? "" : server.getBaseUrl() + "/" + attachment(image).path, "title", w.homework.name));
        }
        JsonObject challenge = null;
        if (w.homework.challenges > 0) {
            // The challenge: a star for each of its questions right; its score only when all are right.
            int stars = 0, answered = 0;
            long challengeSeconds = 0;
            JsonArray challengeQuestions = new JsonArray();
            for (int level = w.homework.questions + 1; level <= w.homework.questions + w.homework.challenges; level++) {
                Integer status = w.answers.get(level);
                if (status != null) answered++;
                challengeSeconds += w.times.getOrDefault(level, 0L);
                stars += status == null ? 0 : status;
                challengeQuestions.add(obj("onlineWorkId", w.homework.onlineWorkId, "status", status == null ? 0 : status, "title", w.homework.name));
            }
            boolean all = stars == w.homework.challenges;
            int accuracy = stars * 100 / w.homework.challenges;
            // Its time, and the share of the children it beats (over when finished, finish when not): here its accuracy.
            challenge = obj("accuracy", accuracy, "finishChallenge", answered == w.homework.challenges ? 1 : 0,
                    "getScore", all ? 1 : 0, "startNum", stars, "questionList", challengeQuestions,
                    "time", String.format("%02d:%02d", challengeSeconds / 60, challengeSeconds % 60),
                    "over", accuracy + "%", "finish", accuracy + "%");
        }
        JsonObject result = obj("name", w.homework.name, "liveId", w.liveId, "accuracy", last, "trueCount", right,
                "errorCount", w.homework.questions - right, "finishCount", n, "avgAccuracy", (sum / n) + "%",
                "lastAccuracy", n > 1 ? w.accuracies.get(n - 2) + "%" : "", "firstFinishTime", w.firstFinish,
                "time", String.format("%02d:%02d", seconds / 60, seconds % 60),
                "message", last == 100 ? "全部答对，真棒！" : last >= 60 ? "不错哦，再接再厉！" : "继续加油！", "questionList", questions);
        if (challenge != null) result.add("challenge", challenge);
        return result;
    }

    /** A course package as the course list hands it over, published (a small zip) the first time it is asked for. */
    private JsonObject coursePackage(String name) {
        try {
            return server.resourceConfig(name);
        } catch (NullPointerException notYet) {
            Map<String, byte[]> files = new java.util.LinkedHashMap<>();
            files.put(name.endsWith("_hw") ? "index.js" : name + ".js", null);
            server.publishResource(name, files);
            return server.resourceConfig(name);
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
}
