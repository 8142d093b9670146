/*
 * Drives the shared downloader against a local JDK HttpServer that serves a fixed body under /res/
 * and answers 404 for any path ending in missing.zip. setUp starts the server, registers
 * okdownload's provider, initialises the downloader and attaches a listener. The listener records
 * callback order in events, finished actions in completed and error codes in errors, and tearDown
 * detaches it. Each test queues a batch with a target directory, calls start, then polls with
 * runUntil until enough completions or errors have arrived.
 */
package com.fendadex.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fendadex.downloader.action.DownloadAction;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The downloader that fetches the H5 resources and course packages: batches, files and error codes. */
@RunWith(RobolectricTestRunner.class)
public class OkDownloaderTest {
    /**
     * The body every request except missing.zip gets; downloaded files are compared byte for byte
     * against it.
     */
    private static final byte[] ZIP = "PK resource bytes".getBytes();
    private HttpServer server;
    private String base;
    private final List<String> events = new ArrayList<>();
    private final List<DownloadAction> completed = new ArrayList<>();
    private final List<DownloadErrorCode> errors = new ArrayList<>();
    /**
     * Only onProgress records nothing; the other callbacks log their kind and URL, so
     * events.get(0) shows which callback came first.
     */
    private final DownloadListener listener = new DownloadListener() {
        @Override public void onProgress(DownloadAction action, float progress, long speed) { }
        @Override public void onCancel(DownloadAction action) { events.add("cancel " + action.url); }
        @Override public void onComplete(DownloadAction action) { events.add("complete " + action.url); completed.add(action); }
        @Override public void onStart(DownloadAction action) { events.add("start " + action.url); }
        @Override public void onError(DownloadAction action, DownloadErrorCode code) { events.add("error " + action.url); errors.add(code); }
    };
    private Downloader downloader;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port; base is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/res/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("missing.zip")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().add("Content-Type", "application/zip");
                // A length of -1 tells HttpServer that no body follows, which must agree with the
                // write being skipped below for HEAD requests.
                exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : ZIP.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    if (!"HEAD".equals(exchange.getRequestMethod())) out.write(ZIP);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Android creates the manifest's providers at process start; Robolectric, the host, on request
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        // The downloader comes from DownloaderProvider.getInstance, so the listener added here is
        // removed in tearDown to keep it from hearing later tests.
        downloader = DownloaderProvider.getInstance();
        downloader.init(app);
        downloader.addListener(listener);
    }

    @After
    public void tearDown() {
        downloader.removeListener(listener);
        server.stop(0);
    }

    /**
     * Idles the main looper every 20 ms so anything posted there runs while download threads work.
     * It stops once completed plus errors reach count or 20 seconds pass. A timeout returns
     * quietly and leaves the assertions to report what arrived.
     */
    private void runUntil(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (completed.size() + errors.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle delivers anything posted after the count was reached or the time ran out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsTheBatchIntoItsDirectory() throws Exception {
        File dir = Files.createTempDirectory("h5res").toFile();
        String url = base + "/res/h5_home.zip";
        // The saved file is expected under the URL's last path segment, h5_home.zip here, as the
        // checks below look for it.
        downloader.addToQueue(Collections.singleton(new DownloadAction(url)), dir);
        downloader.start();
        runUntil(1);

        assertEquals(events.toString(), 1, completed.size());
        assertEquals("start " + url, events.get(0));
        File file = new File(dir, "h5_home.zip");
        assertTrue(file.getPath(), file.isFile());
        assertArrayEquals(ZIP, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aBatchWithANonHttpUrlIsRefusedWhole() throws Exception {
        File dir = Files.createTempDirectory("h5res").toFile();
        java.util.Set<DownloadAction> batch = new java.util.LinkedHashSet<>();
        batch.add(new DownloadAction(base + "/res/ok.zip"));
        // The ftp URL makes addToQueue reject the whole batch at once with code 4000, before start
        // is called. runUntil(2) then gives any stray download time to show up; with nothing
        // arriving it runs until its 20-second limit.
        batch.add(new DownloadAction("ftp://127.0.0.1/res/bad.zip"));
        downloader.addToQueue(batch, dir);

        assertEquals(1, errors.size());
        assertEquals(4000, errors.get(0).getCode());
        downloader.start();
        runUntil(2);
        assertTrue(events.toString(), completed.isEmpty());
        assertTrue(!new File(dir, "ok.zip").exists());
    }

    @Test
    public void aSingleFileDownloadReportsSuccess() throws Exception {
        File dir = Files.createTempDirectory("single").toFile();
        List<String> ends = new ArrayList<>();
        // Goes through the DownloadManager delegate with its own callback rather than the queued
        // downloader and its listener.
        com.fendadex.common.download.manager.DownloadManager.getInstance().getDelegate().download(base + "/res/video.mp4", dir.getPath(), "",
                new com.fendadex.common.download.callback.DownloadCallback<Object>() {
                    @Override public void onSuccess(Object o) { ends.add("success"); }
                    @Override public void onProgress(Object o, long current, long total) { }
                    @Override public void onError(Throwable t, Object o) { ends.add("error " + t); }
                });
        // Polls until the callback has recorded success or error, so the file read below only
        // happens once the download has ended.
        com.fendadex.obberen.pad.ui.fragment.HomePage.eventually(() -> !ends.isEmpty());
        assertEquals("[success]", ends.toString());
        assertArrayEquals(ZIP, Files.readAllBytes(new File(dir, "video.mp4").toPath()));
    }

    @Test
    public void aFailedDownloadReportsTheNetworkErrorCode() throws Exception {
        File dir = Files.createTempDirectory("h5res").toFile();
        // The server answers missing.zip with 404, which the listener is expected to receive as
        // error code 4001.
        downloader.addToQueue(Collections.singleton(new DownloadAction(base + "/res/missing.zip")), dir);
        downloader.start();
        runUntil(1);

        assertEquals(events.toString(), 1, errors.size());
        DownloadErrorCode code = errors.get(0);
        assertNotNull(code);
        assertEquals(4001, code.getCode());
    }
}
