/*
 * Exercises the programming course's client code against a local backend: the taskbar store's link
 * status and active state, homework created for scratch nodes, and the log upload. setUp starts
 * the server, points the service hosts at it, and writes the lesson JSON to a temporary file whose
 * path the store reads. Observables are turned into values by await, and listener results are
 * polled by waitFor. Both idle the main looper for up to 300 rounds.
 */
package com.hm.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.net.server.LogUploadService;
import com.fendadex.obberen.pad.upload.UploadListener;
import com.hm.kids.taskbar.ConfigDataModel;
import com.hm.kids.taskbar.HmTaskbarStore;
import com.hm.kids.taskbar.ServerApi;
import com.hm.kids.taskbar.bean.HomeWorkRespEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

/** The programming course against the code service stand-in: the taskbar links, the homework, the log upload. */
@RunWith(RobolectricTestRunner.class)
public class CodeServiceJobsTest {
    /**
     * Tag node 1 with children 11 (video), 12 (scratch with its own workCode) and 13 (scratch
     * whose extendId points at node 12).
     */
    private static final String LESSON = "{\"lessonCode\":\"L1\",\"workName\":\"demo\",\"data\":["
            + "{\"nodeId\":1,\"nodeType\":\"tag\",\"parentNodeId\":0},"
            + "{\"nodeId\":11,\"nodeType\":\"video\",\"parentNodeId\":1},"
            + "{\"nodeId\":12,\"nodeType\":\"scratch\",\"parentNodeId\":1,\"nodeData\":{\"workCode\":\"w-12\"}},"
            + "{\"nodeId\":13,\"nodeType\":\"scratch\",\"parentNodeId\":1,\"nodeData\":{\"extendId\":12}}]}";

    /**
     * JUnit's rule creates a fresh folder for each test and deletes it afterwards, so each test
     * gets its own lesson file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private String lesson;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        ServiceHosts.setStandIn(server.getBaseUrl());
        File f = tmp.newFile("lesson.json");
        Files.write(f.toPath(), LESSON.getBytes(StandardCharsets.UTF_8));
        lesson = f.getPath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLinkStatusReportedInASectionUnlocksThatNodeOnTheNextLoad() throws Exception {
        HmTaskbarStore store = new HmTaskbarStore();
        // Reports location 301 to the server first; 301 is the section the later load marks
        // against and the section the homework is created in.
        await(new ServerApi().updateSectionLocation(7, 301));
        ConfigDataModel model = await(store.loadConfig(lesson));
        // Reports link status 4 for node 11 to the server.
        await(store.updateLinkStatus(model, 55, 11, 4));

        // Loading with section 301 merges the server's state: node 11 comes back active with
        // status 4, while node 12, never reported, stays inactive.
        ConfigDataModel merged = await(store.loadConfigAndMarkActiveState(lesson, 301));
        assertTrue(merged.nodeIdMap.get(11).isActiveState());
        assertEquals(4, merged.nodeIdMap.get(11).getLinkStatus());
        assertFalse(merged.nodeIdMap.get(12).isActiveState());
    }

    @Test
    public void aScratchNodeCarryingAnotherGetsThatNodesWork() throws Exception {
        HmTaskbarStore store = new HmTaskbarStore();
        await(new ServerApi().updateSectionLocation(7, 301));
        ConfigDataModel model = await(store.loadConfig(lesson));

        // Node 12 has its own workCode, so its work keeps w-12 and carries no other work.
        HomeWorkRespEntity.DataEntity first = await(store.createHomeWork(model.nodeIdMap.get(12), model.localLessonConfig, null, 55));
        // Node 13 has no workCode but points at 12; its code is the lesson code plus its node id
        // (L1-13), and it carries node 12's work.
        HomeWorkRespEntity.DataEntity carrying = await(store.createHomeWork(model.nodeIdMap.get(13), model.localLessonConfig, null, 55));
        assertEquals("w-12", first.getWorkCode());
        assertEquals(Integer.valueOf(301), first.getSectionId());
        assertNull(first.getCarryWorkPath());
        assertEquals("L1-13", carrying.getWorkCode());
        // The carried path is the server's /work/ URL for the first work's id, with the .sb3
        // extension.
        assertEquals(server.getBaseUrl() + "/work/" + first.getWorkId() + ".sb3", carrying.getCarryWorkPath());
    }

    @Test
    public void logUploadSucceedsWithTheFileAndFailsWhenItIsEmpty() throws Exception {
        File log = tmp.newFile("logs.zip");
        // A non-empty file that starts with the zip local-header signature PK\3\4.
        Files.write(log.toPath(), new byte[]{'P', 'K', 3, 4, 0, 1});
        // On success the id is the file name, and the URL is the upload URL with the name
        // appended.
        assertEquals("ok:logs.zip " + LogUploadService.UPLOAD_URL + "logs.zip", upload(log));
        // An empty file goes to onFail, with a message that ends in a newline.
        assertEquals("fail:empty file\n", upload(tmp.newFile("empty.zip")));
    }

    /**
     * Returns the outcome as "ok:id url" or "fail:message"; progress updates are ignored.
     */
    private static String upload(File file) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        new LogUploadService().upload(file, new UploadListener() {
            @Override public void onProgress(float progress) { }
            @Override public void onFail(String errorMsg) { result.set("fail:" + errorMsg); }
            @Override public void onSuccess(String id, String ossUrl) { result.set("ok:" + id + " " + ossUrl); }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static <T> T await(Observable<T> source) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        // Values and errors both go into one reference. An Observable that completes without a
        // value leaves it null, so waitFor times out.
        source.subscribe(result::set, result::set);
        waitFor(() -> result.get() != null);
        // An error is rethrown as an assertion failure with the original as its cause.
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 100 ms looper time and 20 ms of real sleep, about 30 s of posted
        // work and 6 s of wall time for background threads.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a result that arrives on the last round still
        // passes and a miss fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
