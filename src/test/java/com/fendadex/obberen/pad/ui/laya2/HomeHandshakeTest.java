/*
 * Plays the H5 page against a real app start: a local BackendServer is started, the app's service
 * hosts are pointed at it, and ContainerActivity is built from its start intent. The page's side
 * is played by ask, which sends a JSON message through ConchJNI.callJava and polls, through
 * waitFor, the scripts native has run since, decoding each nativeCallJSB64 payload until one
 * carries the same msgid. The test first waits for the page to be loaded (a new setHref script),
 * then checks that initH5 is answered with initNative and that requestData is proxied to the
 * server and answered with responseData. The server is stopped after each test.
 */
package com.fendadex.obberen.pad.ui.laya2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendadex.backend.BackendServer;
import com.fendadex.js.JSInterface;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import layaair.game.browser.ConchJNI;

/** The home: the page's initH5 is answered with initNative, its requestData is proxied to the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeHandshakeTest {
    private BackendServer server;

    @After
    public void tearDown() {
        // Null when the test failed before the server was started, so teardown must not assume
        // one.
        if (server != null) server.stop();
    }

    @Test
    public void thePageIsAnsweredThroughTheLayaBridge() throws Exception {
        server = new BackendServer().start(0);
        // Set before the activity is built, so every request the home sends on setup already goes
        // to this server.
        ServiceHosts.setStandIn(server.getBaseUrl());
        // Without this, Robolectric would not answer start() on a player with no source with an
        // error as a device does.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ContainerActivity home = Robolectric.buildActivity(ContainerActivity.class,
                ContainerActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Taken after setup, so only scripts run from here on count as the page loading.
        Set<String> earlier = scriptsSoFar();
        // waitFor stops only on a non-null result, so the false case is mapped to null to keep it
        // polling.
        waitFor(() -> ConchJNI.getScripts().stream().anyMatch(s -> !earlier.contains(s) && s.contains("setHref")) ? true : null);
        assertTrue("the home's root is the H5 page", home.getTopFragment() instanceof H5Fragment);

        // The page's opening call; native must answer with the same msgid "h1".
        JsonObject initNative = ask("initH5", "h1", new JsonObject());
        assertEquals("initNative", initNative.get("action").getAsString());
        JsonObject data = initNative.getAsJsonObject("data");
        assertEquals("Android", data.get("platform").getAsString());
        // Native reports the installed package's versionName, so the expected value is read from
        // the package manager, not written here.
        assertEquals(home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName, data.get("version").getAsString());
        assertTrue(data.get("appWidth").getAsInt() > 0);
        assertNotNull(data.get("device_type"));

        JsonObject request = new JsonObject();
        // The domain is the server's own base URL, so native's proxied call reaches this server.
        request.addProperty("domain", server.getBaseUrl());
        request.addProperty("path", "/api_index.php/index/check_device/checkDeviceStatus");
        JsonObject param = new JsonObject();
        param.addProperty("device_id", "pad-1");
        request.add("param", param);
        JsonObject response = ask("requestData", "r1", request);
        assertEquals("responseData", response.get("action").getAsString());
        // The server's JSON reply comes back whole under data.param, with its own code and data.
        JsonObject answer = response.getAsJsonObject("data").getAsJsonObject("param");
        assertEquals(200, answer.get("code").getAsInt());
        assertEquals(0, answer.getAsJsonObject("data").get("isForce").getAsInt());
    }

    /** Plays the page: sends a message into native and waits for native's answer with the same msgid. */
    private static JsonObject ask(String action, String msgid, JsonObject data) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("action", action);
        message.addProperty("msgid", msgid);
        message.add("data", data);
        // Snapshot taken before sending, so an earlier answer that happens to reuse this msgid is
        // never taken as this one's.
        Set<String> before = scriptsSoFar();
        ConchJNI.callJava(JSInterface.class.getName(), "callJsEvent", BridgeAction.msgH5, message.toString());
        return waitFor(() -> {
            for (String script : ConchJNI.getScripts()) {
                if (before.contains(script)) continue;
                // Captures the Base64 text between the quotes of nativeCallJSB64('…').
                Matcher m = Pattern.compile("nativeCallJSB64\\('([^']*)'\\)").matcher(script);
                if (!m.find()) continue;
                // The payload is UTF-8 JSON; it is parsed into an object before its msgid is read.
                JsonObject sent = JsonParser.parseString(new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8)).getAsJsonObject();
                // Messages without a msgid, or with another one, are skipped.
                if (sent.has("msgid") && msgid.equals(sent.get("msgid").getAsString())) return sent;
            }
            // Null makes waitFor idle the looper and poll again.
            return null;
        });
    }

    /** The bridge keeps only its last 500 scripts (earlier tests' too), so new ones are told apart by identity, not by count. */
    private static Set<String> scriptsSoFar() {
        Set<String> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        seen.addAll(ConchJNI.getScripts());
        return seen;
    }

    private static <T> T waitFor(Supplier<T> done) throws InterruptedException {
        // At most 200 rounds: each advances the main looper by 100 ms and sleeps 20 ms, so giving
        // up takes about 20 s of looper time and about 4 s of wall time.
        for (int i = 0; i < 200; i++) {
            T result = done.get();
            if (result != null) return result;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // An AssertionError, so a missing answer fails the test rather than leaving it hanging.
        throw new AssertionError("timed out");
    }
}
