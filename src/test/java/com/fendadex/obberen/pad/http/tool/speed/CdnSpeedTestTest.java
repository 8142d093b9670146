/*
 * Runs the speed test against three configured hosts, all routed by ServiceHosts.setStandIn to one
 * local server. The server answers by the X-Origin-Host header: down.test has its connection
 * closed, slow.test waits 600 ms before the probe and fast.test gets it at once. The test steps
 * the main looper until a result is published. tearDown clears the app config and stops the server
 * so later tests do not inherit them.
 */
package com.fendadex.obberen.pad.http.tool.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The CDN speed test the home starts (SpeedTestManager.startSpeedTest): each CDN host app_config lists
 * is timed on the probe file, the fastest becomes the chosen host and one that can't be reached ranks
 * last. The backend stand-in setting sends every host to one local server, which tells them apart by
 * the X-Origin-Host header the setting adds.
 */
@RunWith(RobolectricTestRunner.class)
public class CdnSpeedTestTest {
    private HttpServer server;

    @After
    public void tearDown() {
        GlobalState.setAppConfig(null);
        if (server != null) server.stop(0);
    }

    @Test
    public void theFastestHostIsChosenAndAnUnreachableOneRanksLast() throws Exception {
        // A 256 KB probe body, the same for every host, so only the 600 ms delay separates
        // slow.test from fast.test.
        byte[] probe = new byte[256 * 1024];
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // By default handlers run one exchange at a time on the server's dispatcher thread. With a
        // pool, slow.test's sleep does not hold back the fast.test answer, which would otherwise
        // blur the ranking.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String host = ex.getRequestHeaders().getFirst("X-Origin-Host");
            if ("down.test".equals(host)) {
                // Closing before sendResponseHeaders leaves the client without a response, which
                // must end up as this host's error.
                ex.close(); // the connection drops unanswered
                return;
            }
            if ("slow.test".equals(host)) sleep(600);
            ex.sendResponseHeaders(200, probe.length);
            ex.getResponseBody().write(probe);
            ex.close();
        });
        server.start();
        ServiceHosts.setStandIn("http://127.0.0.1:" + server.getAddress().getPort());
        GlobalState.setAppConfig(speedTestConfig("https://down.test", "https://slow.test", "https://fast.test"));

        SpeedTestManager.startSpeedTest();
        // Up to 300 rounds: each runs main-thread work due within the next 50 ms of looper time
        // and sleeps 20 ms of real time for the network threads, about 6 s of real waiting at
        // most.
        for (int i = 0; i < 300 && SpeedTestManager.getCurrentResult() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        assertEquals("https://fast.test", SpeedTestManager.getCurrentHost());
        List<String> ranked = new ArrayList<>();
        for (CdnTestResult.HostResult r : SpeedTestManager.getCurrentResult().getResults()) ranked.add(r.getHost());
        assertEquals(Arrays.asList("https://fast.test", "https://slow.test", "https://down.test"), ranked);
        // Index 1 is slow.test, which answered late but carries no error; index 2 is down.test,
        // which carries one.
        assertNull(SpeedTestManager.getCurrentResult().getResults().get(1).getError());
        assertNotNull(SpeedTestManager.getCurrentResult().getResults().get(2).getError());
    }

    /** app_config's speed test settings: switch on, the probe file, the game CDN hosts to time. */
    private static AppConfigBean speedTestConfig(String... hosts) {
        AppConfigBean.ListValueConfig cdns = new AppConfigBean.ListValueConfig();
        cdns.setName("game-oss");
        cdns.setValue(Arrays.asList(hosts));
        AppConfigBean.ListValueConfig probe = new AppConfigBean.ListValueConfig();
        probe.setValue(Arrays.asList("speed/probe.bin"));
        AppConfigBean.ModuleConfigBean module = new AppConfigBean.ModuleConfigBean();
        module.setTest_CDN(new AppConfigBean.IntValueConfig(1));
        module.setGame_oss_probe_speed(probe);
        module.setCdn_game(cdns);
        // The same host list fills both CDN host settings of the module config.
        module.setCdn_gameOSS_test(cdns);
        AppConfigBean config = new AppConfigBean();
        config.setModule_config(module);
        return config;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag the catch cleared, so the thread's interruption is not
            // lost.
            Thread.currentThread().interrupt();
        }
    }
}
