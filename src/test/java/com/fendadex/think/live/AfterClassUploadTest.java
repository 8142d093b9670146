package com.fendadex.think.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fendadex.backend.BackendServer;
import com.fendadex.backend.LiveService;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.LoginBean;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import layaair.game.browser.ConchJNI;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Job 8: after a live class its recording (the courseware frames) is zipped and uploaded, and the server saves the record (a failed upload: AfterClassUploadRetryTest). */
@RunWith(RobolectricTestRunner.class)
public class AfterClassUploadTest {
    HomePage home;
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        server = home.server;
        // The native socket's library doesn't load on the JVM host: the server turns the native socket off for this user.
        server.switchModule(server.addUser("13800000005", "abc123", "小明"), "iOSLiveNativeSocket", 0);
        RouterServices.getLoginService().saveUserBean(ApiService.getInstance().getLoginApi()
                .login(new LoginBean("13800000005", "abc123", 86, "pad-1")).blockingFirst());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // What the splash applies before the home: the app_config the stand-in serves.
        HttpURLConnection config = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/aic-config/open-api/appConfig").openConnection();
        config.setRequestMethod("POST");
        try (InputStream in = config.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            GlobalState.setAppConfig(new Gson().fromJson(answer.get("data"), AppConfigBean.class));
        }
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void theClassRecordingIsUploadedAfterLeaving() throws Exception {
        int uid = recordAndLeaveClass();
        // The recording is closed, zipped (named by room and user), signed and put to the storage, and the server saves the record.
        String cosPath = "playback_record/playback_801/playback_student/playback_room_801_" + uid + ".zip";
        assertTrue("uploaded and recorded", HomePage.eventually(() -> !LiveService.of(server).records(uid).isEmpty()));
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.getUpload(cosPath)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals("{\"frameData\":{\"1\":[{\"page\":1}],\"2\":[{\"page\":2}],\"3\":[{\"page\":3}]}}",
                entries.get("playback_room_801/playback_student.json"));
        assertTrue(LiveService.of(server).records(uid).get(0).startsWith("801/"));
        // Once the server has it, the local zip is removed.
        assertTrue(HomePage.eventually(() -> !new File(StorageUtils.getResourceDir(), "liveCourseDir/zip/playback_room_801_" + uid + ".zip").exists()));
    }

    /** Enters class 801, lets the courseware record three frames and leaves by the menu; the user's id. */
    int recordAndLeaveClass() throws Exception {
        LiveService.of(server).scheduleClass(801, "第8课 时钟", "cw_801", -60);
        home.openView("live_course", liveCourseParam(801));
        LiveClassFragment live = home.shown(LiveClassFragment.class);
        View menuClose = live.getActivity().getWindow().getDecorView().findViewById(R.id.iv_video_close);
        // The courseware records the class: ready, then its frames (each a time key and its actions).
        courseware(BridgeAction.sendPlaybackDataToNative, "{\"args\":{\"type\":\"playbackRecord\",\"action\":\"ready\"}}");
        for (int i = 1; i <= 3; i++) {
            courseware(BridgeAction.sendPlaybackDataToNative, "{\"args\":{\"type\":\"playbackRecord\",\"action\":\"sendData\",\"frameData\":{\"" + i + "\":[{\"page\":" + i + "}]}}}");
        }
        menuClose.performClick();
        assertTrue("left the class", HomePage.eventually(() -> !live.isAdded()));
        HomePage.idle();
        HomePage.idle();
        return Integer.parseInt(RouterServices.getLoginService().getUid());
    }

    /** A call of the courseware into native, as the Laya runtime makes it. */
    private static void courseware(BridgeAction action, String params) throws Exception {
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", action, params);
        HomePage.idle();
    }

    /** The course as the page hands it: the lesson (data), the shared packages (publicConfig), the study info. */
    private String liveCourseParam(int liveId) {
        JsonObject live = new JsonObject();
        for (String[] p : new String[][]{{"courseSdk", "index.html"}, {"courseShare", "libs/laya.core.js"}, {"courseVersion", "version.json"}}) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put(p[1], (p[0] + "\n").getBytes(StandardCharsets.UTF_8));
            server.publishResource(p[0], files);
            live.add(p[0], server.resourceConfig(p[0]));
        }
        JsonObject publicConfig = new JsonObject();
        publicConfig.add("liveChapterConfig", live);
        JsonObject course = new JsonObject();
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
