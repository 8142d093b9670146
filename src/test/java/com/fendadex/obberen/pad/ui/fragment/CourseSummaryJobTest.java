package com.fendadex.obberen.pad.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import layaair.game.browser.ConchJNI;

/** Job 11: the home's page opens a course's summary (course$course_summary); the shared course packages come first. */
@RunWith(RobolectricTestRunner.class)
public class CourseSummaryJobTest {
    private BackendServer server;
    private ContainerActivity home;

    @Before
    public void setUp() throws Exception {
        // A device answers start() on a player with no source with error -38; Robolectric does so only when told.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // 1 GB free on every volume: with less than 500 MB the course download first asks to clear the cache.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // A device creates the manifest's providers at process start; Robolectric only on first use. okdownload's takes its context so.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        server = new BackendServer().start(0);
        publish("courseSdk", "index.html");
        publish("courseShare", "libs/laya.core.js");
        publish("courseVersion", "version.json");
        ServiceHosts.setStandIn(server.getBaseUrl());
        home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        idle();
        // What the end of H5Fragment's cloud animation does (the animation does not end on the JVM host).
        ((H5Fragment) home.getSupportFragmentManager().getFragments().get(0)).initLaya();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GlobalState.clearItems();
        GlobalState.courseAdapter = null;
        Field okDownload = OkDownload.class.getDeclaredField("singleton");
        okDownload.setAccessible(true);
        okDownload.set(null, null);
        OkDownloadProvider.context = null;
    }

    @Test
    public void theSummaryOpensWithTheCourseAfterItsPackagesAreFetched() throws Exception {
        page(summaryMessage());
        CourseSummaryFragment summary = shownSummary();
        assertEquals("第3课 认识时间", ((TextView) summary.getView().findViewById(R.id.tv_name_course_review)).getText().toString());
        assertTrue(summary.getLayaUrl(), summary.getLayaUrl().endsWith("index.js?course=res_77&loadResMode=1"));
        assertTrue("courseSdk unpacked", new File(StorageUtils.getCommonCourseDir(), "index.html").isFile());
        assertTrue("courseShare unpacked", new File(StorageUtils.getCommonCourseDir(), "libs/laya.core.js").isFile());
    }

    /** The home page's requestOpenView for a course's summary, with the shared packages as the course list hands them over. */
    private String summaryMessage() {
        JsonObject live = new JsonObject();
        for (String name : new String[]{"courseSdk", "courseShare", "courseVersion"}) live.add(name, server.resourceConfig(name));
        JsonObject publicConfig = new JsonObject();
        publicConfig.add("liveChapterConfig", live);
        JsonObject course = new JsonObject();
        course.addProperty("liveId", 501);
        course.addProperty("chapterName", "第3课 认识时间");
        course.addProperty("courseResourceId", "res_77");
        course.addProperty("courseCategory", "math");
        course.addProperty("courseStep", "3");
        JsonObject param = new JsonObject();
        param.add("data", course);
        param.add("publicConfig", publicConfig);
        param.add("studyInfoData", new JsonObject());
        JsonObject data = new JsonObject();
        data.addProperty("module", "course");
        data.addProperty("subModule", "course_summary");
        data.add("param", param);
        JsonObject message = new JsonObject();
        message.addProperty("action", "requestOpenView");
        message.addProperty("msgid", "m1");
        message.add("data", data);
        return message.toString();
    }

    private CourseSummaryFragment shownSummary() throws InterruptedException {
        return (CourseSummaryFragment) waitFor(CourseSummaryFragment.class);
    }

    /** The packages download on the downloader's own threads: runs the main looper until such a page is on top (at most 30 s). */
    private Fragment waitFor(Class<? extends Fragment> page) throws InterruptedException {
        for (int i = 0; i < 300 && !page.isInstance(top()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("shown: " + top(), page.isInstance(top()));
        return top();
    }

    /** The page on top (dialogs aside). */
    private Fragment top() {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i > 0; i--) if (!(fragments.get(i) instanceof DialogFragment)) return fragments.get(i);
        return fragments.get(0);
    }

    private void publish(String name, String file) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(file, (name + "\n").getBytes(StandardCharsets.UTF_8));
        server.publishResource(name, files);
    }

    /** The page's call into Java, as the Laya runtime makes it. */
    private static void page(String message) throws Exception {
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", BridgeAction.msgH5, message);
        idle();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
