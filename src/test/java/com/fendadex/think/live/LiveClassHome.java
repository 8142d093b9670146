/*
 * Helpers shared by the live-class tests. open() builds a signed-in home and applies the
 * app_config fetched from the server, and the other helpers need the server it returns.
 * courseware() sends one bridge call the way the Laya runtime does and runs the pending
 * main-thread work. liveCourseParam() publishes three course packages on the server and wraps
 * their configs with a fixed lesson into the live_course param JSON.
 */
package com.fendadex.think.live;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;

/** What the live-class tests share: the home with the user signed in and the splash's app_config applied, the page's live_course param, the courseware's calls. */
final class LiveClassHome {
    /**
     * Static helpers only; never instantiated.
     */
    private LiveClassHome() { }

    static HomePage open() throws Exception {
        HomePage home = HomePage.open();
        BackendServer server = home.server;
        home.signIn("13800000005", "abc123", "小明");
        // Grants camera, audio and storage up front, so the class screen finds them already
        // allowed and shows no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric's registerStats takes a block count, free blocks and available blocks.
        // Giving 262144 for all three reports the root file system as fully free.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // Creates OkDownload's content provider as an app start would, before any course package
        // download runs.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // What the splash applies before the home: the app_config the stand-in serves.
        HttpURLConnection config = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/aic-config/open-api/appConfig").openConnection();
        config.setRequestMethod("POST");
        // A failing response makes getInputStream throw, which fails the test's setUp.
        try (InputStream in = config.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            GlobalState.setAppConfig(new Gson().fromJson(answer.get("data"), AppConfigBean.class));
        }
        return home;
    }

    /** A call of the courseware into native, as the Laya runtime makes it. */
    static void courseware(BridgeAction action, String params) throws Exception {
        // The same static entry the runtime calls, naming the JS interface class and its
        // callJsEvent method. The idle afterwards lets the posted work finish before the caller
        // asserts.
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", action, params);
        HomePage.idle();
    }

    /** The course as the page hands it: the lesson (data), the shared packages (publicConfig), the study info. */
    static String liveCourseParam(BackendServer server, int liveId) {
        JsonObject live = new JsonObject();
        // Each package holds one file whose content is its name and a newline. For example,
        // courseSdk holds index.html containing "courseSdk\n".
        for (String[] p : new String[][]{{"courseSdk", "index.html"}, {"courseShare", "libs/laya.core.js"}, {"courseVersion", "version.json"}}) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put(p[1], (p[0] + "\n").getBytes(StandardCharsets.UTF_8));
            // Publishing first lets resourceConfig describe the package just put on the server;
            // that config goes under the package name.
            server.publishResource(p[0], files);
            live.add(p[0], server.resourceConfig(p[0]));
        }
        JsonObject publicConfig = new JsonObject();
        publicConfig.add("liveChapterConfig", live);
        JsonObject course = new JsonObject();
        // Only liveId and courseResourceId follow the argument, so 801 gives res_801. The chapter
        // name and student id stay fixed.
        course.addProperty("liveId", liveId);
        course.addProperty("liveStudentId", 88);
        course.addProperty("chapterName", "第5课 有趣的图形");
        course.addProperty("courseResourceId", "res_" + liveId);
        course.addProperty("courseType", 1);
        course.addProperty("status", 0);
        JsonObject param = new JsonObject();
        param.add("data", course);
        param.add("publicConfig", publicConfig);
        param.add("studyInfoData", new JsonObject());
        return param.toString();
    }
}
