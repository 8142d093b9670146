// Stand-in for the programming course's code service (com.hm.kids: HmCodeApi's ICodeService, the wdCode
// version file and the CDN speed-test file it names) and for the log upload server (LogUploadService,
// POST /upfile/). BackendServer hands it each request first; it answers the endpoints the course's code
// calls from its own in-memory state (the published game package, the learners' sections and links,
// the homework works, the uploaded logs), each answer computed from the request. The code service's
// answers use its envelope {"code":0,"message":...,"success":true,"data":...}; any other code is a refusal.
package com.fendadex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CodeService {
    private static final Map<BackendServer, CodeService> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    /** Where the course's game packages and their version file lie (HmEgretViewModel). */
    private static final String CODE_DIR = "s/platform/interactive/common/interactiveTemplate/wdProj/wdCode/";
    private static final String SPEED_TEST_FILE = "s/code/nettest.bin";
    private static final String COURSE_DIR = "s/code/course/";

    static final class Section {
        int learnerId, studyStatus, nodeId;
        long locatedAt;
        /** The learner's links (nodes) of this section by node id, as subLink/list answers them. */
        final Map<Integer, JsonObject> links = new LinkedHashMap<>();
    }

    static final class Work {
        final String id, token, workCode; final int learnerLinkId, childLinkId; final Integer sectionId;
        Work(String id, String token, String workCode, int learnerLinkId, int childLinkId, Integer sectionId) {
            this.id = id; this.token = token; this.workCode = workCode;
            this.learnerLinkId = learnerLinkId; this.childLinkId = childLinkId; this.sectionId = sectionId;
        }
    }

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Section> sections = new HashMap<>();
    /** The section each caller (by its Authorization header) last reported being in. */
    private final Map<String, Integer> currentSection = new HashMap<>();
    private final List<Work> works = new ArrayList<>();
    private final Map<String, byte[]> logs = new HashMap<>();
    private final byte[] speedTestFile = new byte[64 * 1024];
    private String gameVersion, gameMd5;
    private byte[] gameZip;
    private int gamePublished;

    private CodeService(BackendServer server) {
        this.server = server;
        random.nextBytes(speedTestFile);
        publishGame("1.5.0.1");
    }

    /** The code service of a backend stand-in (made on first use). */
    public static CodeService of(BackendServer server) {
        return BY_SERVER.computeIfAbsent(server, CodeService::new);
    }

    /**
     * Publishes a game package: a real zip naming its version. The version file lists its version and
     * md5 from then on, and the zip is served where the course downloads it. Returns the md5.
     */
    public synchronized String publishGame(String version) {
        // The course unpacks it into its base/<version> folder and starts <version>/main_<version>_ansi.js.
        gameVersion = version;
        gameZip = zip(version + "/main_" + version + "_ansi.js", "// game " + version + "\n");
        server.putFile(CODE_DIR + version + ".zip", gameZip);
        gameMd5 = BackendServer.md5(gameZip);
        gamePublished++;
        return gameMd5;
    }

    /**
     * Publishes a course package (a zip of its files, names and contents in pairs, e.g. "config/index.json"
     * and the lesson config) served at the URL returned; the course downloads it when its page asks.
     * Returns {url, md5}.
     */
    public synchronized String[] publishCourse(String fileId, String... files) {
        byte[] pack = zip(files);
        server.putFile(COURSE_DIR + fileId + ".zip", pack);
        return new String[]{server.getBaseUrl() + "/" + COURSE_DIR + fileId + ".zip", BackendServer.md5(pack)};
    }

    private static byte[] zip(String... files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry(files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Serves the request when it is one of the code service's or the log upload's; false otherwise. */
    public synchronized boolean serve(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if ("POST".equals(method) && path.equals("upfile/")) {
            uploadLog(ex, body);
        } else if ("GET".equals(method) && path.equals(CODE_DIR + "version[1.5.0].json")) {
            send(ex, 200, "application/json;charset=UTF-8", obj("code", 0, "msg", "success", "g_v", gameVersion,
                    "md5", gameMd5, "size", gameZip.length, "entry_v", gameVersion, "c_v", String.valueOf(gamePublished)));

        } else if ("GET".equals(method) && path.equals(SPEED_TEST_FILE)) {
            send(ex, 200, "application/octet-stream", speedTestFile);
        } else if (path.startsWith("v1/app/")) {
            String caller = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonElement req = "GET".equals(method) ? query(ex.getRequestURI().getRawQuery())
                    : text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            JsonObject answer = answer(path.substring("v1/app/".length()), caller, req);
            if (answer == null) return false;
            send(ex, 200, "application/json;charset=UTF-8", answer);
        } else {
            return false;
        }
        return true;
    }

    private JsonObject answer(String path, String caller, JsonElement request) {
        JsonObject req = request.isJsonObject() ? request.getAsJsonObject() : new JsonObject();
        switch (path) {
            case "common/config": {
                // The stand-in is the code host's one CDN mirror: its host without the port, which the
                // clients' stand-in interceptor sends back here; the speed test fetches the test file.
                String host = URI.create(server.getBaseUrl()).getHost();
                JsonArray mirrors = new JsonArray();
                mirrors.add(host);
                JsonArray cdn = new JsonArray();
                cdn.add(obj("key", host, "value", mirrors));
                return ok(obj("dnsEnable", false, "cdn", cdn, "cdnCodeComTestUrl", obj("value", "/" + SPEED_TEST_FILE)));
            }
            case "subLink/list": {
                Section s = sections.get(num(req, "learnerSectionId"));
                JsonArray links = new JsonArray();
                if (s != null) s.links.values().forEach(links::add);
                return ok(links);
            }
            case "learnerLink/learnerLinkLocation":
                if (req.has("nodeId")) {
                    Section s = enter(caller, req);
                    s.nodeId = num(req, "nodeId");
                    return ok(obj("nodeId", s.nodeId));
                } else {
                    Section s = sections.get(num(req, "learnerSectionId"));
                    // 0 names no node: the course then starts the tag's first node.
                    return ok(obj("nodeId", s == null ? 0 : s.nodeId));
                }
            case "course/learnerSectionLocation": {
                Section s = enter(caller, req);
                s.locatedAt = req.has("timeStamp") ? req.get("timeStamp").getAsLong() : System.currentTimeMillis();
                return ok(obj("learnerSectionId", num(req, "learnerSectionId"), "timeStamp", s.locatedAt));
            }
            case "section/updateSectionStatus": {
                Section s = enter(caller, req);
                s.studyStatus = num(req, "studyStatus");
                return ok(obj("learnerSectionId", num(req, "learnerSectionId"), "studyStatus", s.studyStatus));
            }
            case "section/updateLinkStatus": {
                Section s = sections.get(currentSection.get(caller));
                return s == null ? fail(2001, "没有正在学习的讲次") : ok(updateLink(s, req));
            }
            case "common/offLineContinue": {
                // Each entry is a request made while offline: code 1002 is updateLinkStatus with its body
                // as JSON text. All are checked before any is applied.
                Section s = sections.get(currentSection.get(caller));
                if (s == null) return fail(2001, "没有正在学习的讲次");
                JsonArray entries = request.isJsonArray() ? request.getAsJsonArray() : new JsonArray();
                for (JsonElement e : entries) {
                    if (num(e.getAsJsonObject(), "code") != 1002) return fail(2003, "不支持的离线请求: " + e);
                }
                JsonArray applied = new JsonArray();
                for (JsonElement e : entries) {
                    JsonObject entry = e.getAsJsonObject();
                    applied.add(updateLink(s, JsonParser.parseString(entry.get("data").getAsString()).getAsJsonObject()));
                }
                return ok(applied);
            }
            case "homework":
                return createHomework(caller, req);
            default:
                return null;
        }
    }

    /** The section the request names, made the caller's current one. */
    private Section enter(String caller, JsonObject req) {
        int id = num(req, "learnerSectionId");
        Section s = sections.computeIfAbsent(id, k -> new Section());
        if (req.has("learnerId")) s.learnerId = num(req, "learnerId");
        currentSection.put(caller, id);
        return s;
    }

    /** A link's new status; the skip, questions and last-node values are kept when not sent. */
    private JsonObject updateLink(Section s, JsonObject req) {
        int nodeId = num(req, "nodeId");
        JsonObject link = s.links.computeIfAbsent(nodeId, k -> obj("linkId", nodeId));
        link.addProperty("linkStatus", num(req, "linkStatus"));
        for (String k : new String[]{"userSkipNode", "questions", "lastNode"}) {
            if (req.has(k) && !req.get(k).isJsonNull()) link.add(k, req.get(k));
        }
        return link;
    }

    /**
     * The work of a scratch node for a learner link: the same work again when it exists, else a new one
     * with its own upload token. A carried child link hands on the URL of that link's work.
     */
    private JsonObject createHomework(String caller, JsonObject req) {
        String workCode = req.has("workCode") ? req.get("workCode").getAsString() : "";
        if (workCode.isEmpty()) return fail(2002, "作业编码不能为空");
        int learnerLinkId = num(req, "learnerLinkId"), childLinkId = num(req, "childLinkId");
        Work work = findWork(learnerLinkId, childLinkId);
        if (work == null) {
            work = new Work(String.valueOf(100001 + works.size()), Long.toHexString(random.nextLong()), workCode,
                    learnerLinkId, childLinkId, currentSection.get(caller));
            works.add(work);
        }
        JsonObject data = obj("workId", work.id, "token", work.token, "workCode", work.workCode, "sectionId", work.sectionId);
        Work carried = req.has("carryChildLinkId") ? findWork(learnerLinkId, num(req, "carryChildLinkId")) : null;
        if (carried != null) data.addProperty("carryWorkPath", server.getBaseUrl() + "/work/" + carried.id + ".sb3");
        return ok(data);
    }

    private Work findWork(int learnerLinkId, int childLinkId) {
        for (Work w : works) if (w.learnerLinkId == learnerLinkId && w.childLinkId == childLinkId) return w;
        return null;
    }

    /** The multipart part "file" is stored under its file name; the app counts only "save file ok\n". */
    private void uploadLog(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        // ISO-8859-1 keeps one char a byte, so the part's bytes come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String name = null;
        byte[] content = null;
        for (String part : b < 0 ? new String[0] : text.split(java.util.regex.Pattern.quote("--" + type.substring(b + 9).replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            int fn = part.indexOf("filename=\"");
            if (head < 0 || fn < 0 || fn > head || !part.substring(0, head).contains("name=\"file\"")) continue;
            name = part.substring(fn + 10, part.indexOf('"', fn + 10));
            content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        }
        String answer;
        if (name == null) {
            answer = "no file\n";
        } else if (content.length == 0) {
            answer = "empty file\n";
        } else {
            logs.put(name, content);
            System.out.println("[backend] log " + name + " stored, " + content.length + " bytes");
            answer = "save file ok\n";
        }
        send(ex, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject ok(JsonElement data) {
        JsonObject o = obj("code", 0, "message", "success", "success", true, "traceId", Long.toHexString(random.nextLong()));
        o.add("data", data);
        return o;
    }

    private JsonObject fail(int code, String message) {
        return obj("code", code, "message", message, "success", false, "traceId", Long.toHexString(random.nextLong()));
    }

    private static JsonObject query(String raw) throws UnsupportedEncodingException {
        JsonObject q = new JsonObject();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.addProperty(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : Integer.parseInt(e.getAsString().trim());
        } catch (NumberFormatException n) {
            return 0;
        }
    }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values; null left out). */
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

    private static void send(HttpExchange ex, int status, String type, JsonObject json) throws IOException {
        send(ex, status, type, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
