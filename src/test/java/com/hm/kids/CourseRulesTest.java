/*
 * Checks three rules the programming course relies on, with a local backend server. The taskbar
 * store unlocks skipped links once a later one is reached. The course cache keeps only the newest
 * courses and deletes the rest with their resource records. The Egret message handler routes each
 * page message by protocol and forwards every message to the web service. Each test builds its own
 * files, stores and services; setUp only starts the server and points the service hosts at it.
 * await and waitFor work as in the code service test.
 */
package com.hm.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.fendadex.backend.BackendServer;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.rx.bus.EventBus;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.bean.ResourceBean;
import com.fendadex.obberen.pad.bean.ResourceBeanDoKV;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.navigator.MmkvStore;
import com.hm.kids.bean.HmEgretDownloadCourse;
import com.hm.kids.egret.HmCourseHandler;
import com.hm.kids.egret.HmEgretMessageHandler;
import com.hm.kids.manager.cache.HmLocalResourceManager;
import com.hm.kids.manager.cache.HmStrategyCourse;
import com.hm.kids.manager.download.HmCourseDownloadTask;
import com.hm.kids.service.HmLocalMainClient;
import com.hm.kids.service.HmRemoteWebServer;
import com.hm.kids.taskbar.ConfigDataModel;
import com.hm.kids.taskbar.HmTaskbarStore;
import com.hm.kids.taskbar.ServerApi;
import com.hm.kids.utils.HmGsonUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

/** The rules the programming course rests on: the taskbar's link state, the course cache, the Egret message routing. */
@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {
    /**
     * Tag node 1 with children in order: video 11, interaction 12, video 13, scratch 14.
     */
    private static final String LESSON = "{\"lessonCode\":\"L1\",\"data\":[{\"nodeId\":1,\"nodeType\":\"tag\",\"parentNodeId\":0},"
            + "{\"nodeId\":11,\"nodeType\":\"video\",\"parentNodeId\":1},{\"nodeId\":12,\"nodeType\":\"interaction\",\"parentNodeId\":1},"
            + "{\"nodeId\":13,\"nodeType\":\"video\",\"parentNodeId\":1},{\"nodeId\":14,\"nodeType\":\"scratch\",\"parentNodeId\":1}]}";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        ServiceHosts.setStandIn(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reachingALaterLinkFinishesTheSkippedOnesBeforeItInOneBatch() throws Exception {
        // Written into the app's files dir as index.json, the path the store loads from.
        File lesson = new File(RuntimeEnvironment.getApplication().getFilesDir(), "index.json");
        Files.write(lesson.toPath(), LESSON.getBytes(StandardCharsets.UTF_8));
        HmTaskbarStore store = new HmTaskbarStore();
        // Section 301 is the location the second load marks against.
        await(new ServerApi().updateSectionLocation(55, 301));
        ConfigDataModel model = await(store.loadConfig(lesson.getPath()));
        // Node 13 is marked active only in the local model; it is the later link that has been
        // reached.
        model.nodeIdMap.get(13).setActiveState(true);

        // Unlocks the nodes before 13 for 77; nodes 11 and 12 turn active in the model and are
        // reported to the server together.
        store.checkAndUnlockNodeBeforeLastActive(model, model.nodeIdMap.get(13), 77);
        // Waits until both skipped nodes are active in the model.
        waitFor(() -> model.nodeIdMap.get(11).isActiveState() && model.nodeIdMap.get(12).isActiveState());

        // A fresh load from the same file takes the statuses from the server: 4 for both skipped
        // nodes, while 14, after 13, stays locked.
        ConfigDataModel next = await(store.loadConfigAndMarkActiveState(lesson.getPath(), 301));
        assertEquals(4, next.nodeIdMap.get(11).getLinkStatus());
        assertEquals(4, next.nodeIdMap.get(12).getLinkStatus());
        assertFalse("a link never reached is not unlocked", next.nodeIdMap.get(14).isActiveState());
    }

    @Test
    public void theCacheKeepsTheSixNewestCoursesAndForgetsTheOlder() throws Exception {
        // Seven courses, c1 to c7, each with its own zip and a shared lib zip, recorded in order,
        // so c1 is the oldest.
        for (int i = 1; i <= 7; i++) {
            // Parses the same 100133 download message the page sends.
            HmEgretDownloadCourse course = HmGsonUtils.jsonToBean("{\"protocol\":100133,\"data\":{\"urlArray\":["
                    + "{\"fileID\":\"c" + i + "\",\"url\":\"https://cdn.example/c" + i + ".zip\",\"type\":1,\"version\":\"1\"},"
                    + "{\"fileID\":\"lib\",\"url\":\"https://cdn.example/lib.zip\",\"type\":2,\"version\":\"1\"}]}}", HmEgretDownloadCourse.class);
            // Turns the message into the resource configs a download would save, which covers the
            // course zip and the lib zip here.
            ArrayList<ResourceConfigBean> list = HmCourseDownloadTask.generateDownloadList(course);
            // What a finished download leaves: the unpacked course and its resource records.
            File config = new File(StorageUtils.getCourseCodeDir() + "/kids/course/c" + i + "/config/index.json");
            // mkdirs returns false for a folder that already exists, so the assertion also checks
            // that each course folder is new.
            assertTrue(config.getParentFile().mkdirs() && config.createNewFile());
            // Adds each resource config to the stored bean, creating the bean on first use, then
            // stores it back, so the records build up across courses.
            ResourceBean bean = ResourceBeanDoKV.newInstance().getResourceBean();
            if (bean == null) bean = new ResourceBean();
            for (ResourceConfigBean item : list) bean.saveResourceConfig(item.getChapterConfigEnum(), item.getResourceKey(), item);
            ResourceBeanDoKV.newInstance().setResourceBean(bean);
            // Adds the course and its resources to the cache's list of recorded courses.
            HmLocalResourceManager.execute(new HmStrategyCourse.Record(course, list));
        }
        // Cleaning keeps six of the seven recorded courses and drops the oldest, c1.
        HmLocalResourceManager.execute(new HmStrategyCourse.Clean());

        // The kept folders are stored under the strategy's key as a JSON array, oldest first.
        String records = MmkvStore.getInstance().defaultStore().getString(HmStrategyCourse.KEY_COURSE_TARGET_DIRS, "");
        assertEquals("[\"/kids/course/c2\",\"/kids/course/c3\",\"/kids/course/c4\",\"/kids/course/c5\",\"/kids/course/c6\",\"/kids/course/c7\"]", records);
        // c1's config folder is gone, while c2's file remains.
        assertFalse(new File(StorageUtils.getCourseCodeDir() + "/kids/course/c1/config").exists());
        assertTrue(new File(StorageUtils.getCourseCodeDir() + "/kids/course/c2/config/index.json").exists());
        ResourceBean left = ResourceBeanDoKV.newInstance().getResourceBean();
        // c1's zip record is removed, while the lib zip, shared by the kept courses, stays.
        assertNull(left.getResourceConfig(ChapterConfigEnum.PUBLIC_LIVE, "https://cdn.example/c1.zip"));
        assertNotNull(left.getResourceConfig(ChapterConfigEnum.PUBLIC_LIVE, "https://cdn.example/c2.zip"));
        assertNotNull(left.getResourceConfig(ChapterConfigEnum.PUBLIC_LIVE, "https://cdn.example/lib.zip"));
    }

    @Test
    public void eachPageMessageGoesWhereItsProtocolSaysAndAllOnToTheEditorsProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The web service is created directly and its binder registered, so binding to its
        // component returns this instance's binder.
        HmRemoteWebServer web = Robolectric.buildService(HmRemoteWebServer.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HmRemoteWebServer.class), web.onBind(null));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> toWeb = new ArrayList<>();
        // Collects what the service publishes on its forward-to-web bus key, subscribed against
        // the activity.
        EventBus.getInstance().subscribe(activity, HmRemoteWebServer.BUS_KEY_EGRET_FORWARD_TO_WEB, (EventBus.EventListener<String>) toWeb::add);
        EgretNativeAndroid egret = new EgretNativeAndroid(activity);
        HmEgretMessageHandler handler = new HmEgretMessageHandler(activity, egret);
        List<String> toPage = new ArrayList<>();
        // Replies sent back to the page collect in toPage; a download request hands its first file
        // id to download.
        handler.setMessageCallback(toPage::add);
        AtomicReference<String> download = new AtomicReference<>();
        handler.setDownloadResourceCallBack((s, course) -> download.set(course.getData().getUrlArray().get(0).getFileID()));
        // The local client binds to the registered service; the idle that follows runs the
        // connection callbacks.
        handler.setupLocalMainClient(HmLocalMainClient.with(activity).create());
        shadowOf(Looper.getMainLooper()).idle();
        // lib is a real file under lib1 in the common lib folder. outside is that folder's parent,
        // where x.mp3 is created.
        File lib = new File(HmCourseHandler.getCommonLibDir(), "lib1/sound.mp3");
        File outside = new File(HmCourseHandler.getCommonLibDir()).getParentFile().getCanonicalFile();
        assertTrue(lib.getParentFile().mkdirs() && lib.createNewFile() && new File(outside, "x.mp3").createNewFile());

        // Six page calls in order: course info, sound, a lib file inside the folder, a lib path
        // leaving it, a download and an unknown protocol.
        egret.callNativeInterface("webCall", "{\"protocol\":100000,\"data\":{\"x\":1}}");
        egret.callNativeInterface("webCall", "{\"protocol\":100126}");
        egret.callNativeInterface("webCall", "{\"protocol\":100117,\"data\":{\"type\":2,\"fileID\":\"lib1\",\"filePath\":\"sound.mp3\",\"url\":\"https://cdn.example/sound.mp3\"}}");
        // lib1/../../x.mp3 goes up past lib1 and past the common lib folder, landing on the x.mp3
        // created in its parent.
        egret.callNativeInterface("webCall", "{\"protocol\":100117,\"data\":{\"type\":2,\"fileID\":\"lib1\",\"filePath\":\"../../x.mp3\",\"url\":\"https://cdn.example/x.mp3\"}}");
        egret.callNativeInterface("webCall", "{\"protocol\":100133,\"data\":{\"urlArray\":[{\"fileID\":\"c9\",\"type\":1}]}}");
        egret.callNativeInterface("webCall", "{\"protocol\":123456}");
        // Runs the replies and forwards posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // Protocol 100000 is answered with course info that starts with ossRoot; the page's own
        // data is not echoed back.
        assertTrue("the course info, not the page's data", toPage.get(0).startsWith("{\"protocol\":100000,\"data\":{\"ossRoot\":") && !toPage.get(0).contains("\"x\""));
        // Protocol 100126 gets an empty url with soundType 0.
        assertTrue(toPage.get(1), toPage.get(1).contains("\"url\":\"\",\"soundType\":0"));
        assertTrue(toPage.get(2), toPage.get(2).contains("\"url\":\"file://" + lib.getCanonicalPath() + "\""));
        assertEquals("a path leaving the folder keeps the page's url", "{\"protocol\":100117,\"data\":{\"type\":2,\"fileID\":\"lib1\",\"filePath\":\"../../x.mp3\",\"url\":\"https://cdn.example/x.mp3\"}}", toPage.get(3));
        // Four replies in total: the download and the unknown protocol get none.
        assertEquals(4, toPage.size());
        // The download callback received c9, taken from the 100133 message.
        assertEquals("c9", download.get());
        // All six messages reach the web side, the unknown one last and unchanged.
        assertEquals(6, toWeb.size());
        assertEquals("{\"protocol\":123456}", toWeb.get(5));
    }

    /**
     * Returns the first value or error of the Observable; a completion with no value leaves
     * nothing, so waitFor times out.
     */
    private static <T> T await(Observable<T> source) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        source.subscribe(result::set, result::set);
        waitFor(() -> result.get() != null);
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /**
     * Waits at most about 30 s of looper time and 6 s of real time, then asserts the condition one
     * final time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
