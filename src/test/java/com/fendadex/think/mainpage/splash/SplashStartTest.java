package com.fendadex.think.mainpage.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The start: privacy consent, then app_config from the server, or the bundled copy when it fails. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    private BackendServer server;
    private ActivityController<SplashActivity> splash;
    private HttpServer answer;

    @After
    public void tearDown() {
        // the splash goes on with its start (token, ad, H5 packages) after the config arrives: it
        // is destroyed first, so its streams end before the server and the config go
        if (splash != null) splash.pause().stop().destroy();
        if (server != null) server.stop();
        if (answer != null) answer.stop(0);
        GlobalState.setAppConfig(null);
    }

    @Test
    public void agreeingToPrivacyFetchesTheServersAppConfig() throws Exception {
        server = new BackendServer().start(0);
        ServiceHosts.setStandIn(server.getBaseUrl());
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(AppPrefs.isAgreePrivacy());
        assertNull("no app_config before consent", GlobalState.getAppConfig());

        Dialog privacy = ShadowDialog.getShownDialogs().get(0);
        View agree = privacy.findViewById(privacy.getContext().getResources()
                .getIdentifier("btn_privacy_agree", "id", privacy.getContext().getPackageName()));
        assertTrue(agree.performClick());
        waitFor(() -> GlobalState.getAppConfig() != null);

        assertTrue(AppPrefs.isAgreePrivacy());
        assertEquals(server.getBaseUrl(), GlobalState.getAppConfig().getCdn_host());
        assertTrue("the answer is cached for the fallback", AppPrefs.getAppConfigRelease().contains(server.getBaseUrl()));
    }

    @Test
    public void withTheServerDownTheBundledConfigIsUsed() throws Exception {
        ServiceHosts.setStandIn("http://127.0.0.1:1/");
        AppPrefs.setAgreePrivacy(true);
        assertStartTakesTheBundledConfig();
    }

    /** An H5 update above app_config's size limit (50 MB) asks first: its message's part from the line break on (the size) is coloured. */
    @Test
    public void anUpdateAboveTheSizeLimitAsksFirstWithTheSizeColoured() throws Exception {
        server = new BackendServer().start(0);
        server.setBootAd(null, "", 0);
        byte[] noise = new byte[51 * 1024 * 1024]; // random bytes don't shrink in the zip
        new java.util.Random(1).nextBytes(noise);
        server.publishResource("student_h5_res", java.util.Map.of("big.bin", noise));
        ServiceHosts.setStandIn(server.getBaseUrl());
        AppPrefs.setAgreePrivacy(true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        java.util.function.Supplier<android.widget.TextView> message = () -> ShadowDialog.getShownDialogs().stream()
                .map(d -> (android.widget.TextView) d.findViewById(com.fendadex.obberen.pad.R.id.iv_dialog_content))
                .filter(v -> v != null && v.getText().toString().contains("MB")).findFirst().orElse(null);
        waitFor(() -> message.get() != null);

        android.text.Spanned text = (android.text.Spanned) message.get().getText();
        int lineBreak = text.toString().indexOf('\n');
        assertTrue(text.toString(), lineBreak > 0 && text.toString().substring(lineBreak).contains("MB"));
        android.text.style.ForegroundColorSpan[] coloured = text.getSpans(0, text.length(), android.text.style.ForegroundColorSpan.class);
        assertEquals(1, coloured.length);
        assertEquals(lineBreak, text.getSpanStart(coloured[0]));
        assertEquals(text.length(), text.getSpanEnd(coloured[0]));
    }

    /** app_config answered without data: the start takes the bundled copy, as with the server down, and caches no empty answer. */
    @Test
    public void anAnswerWithoutDataFallsBackToTheBundledConfig() throws Exception {
        answerAppConfig("{\"code\":200,\"msg\":\"success\",\"data\":null}");
        assertStartTakesTheBundledConfig();
    }

    /** An app_config with no module_config and no H5 packages: nothing to update, the start goes on to the home. */
    @Test
    public void aConfigWithoutModulesOrPackagesGoesOnToTheHome() throws Exception {
        answerAppConfig("{\"code\":200,\"msg\":\"success\",\"data\":{\"type\":2,\"res_list\":[]}}");
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        boolean[] home = {false};
        waitFor(() -> {
            for (Intent next; !home[0] && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                home[0] = ContainerActivity.class.getName().equals(next.getComponent().getClassName());
            }
            return home[0];
        });
    }

    /** With no cached answer, the start applies the bundled app_config and caches it. */
    private void assertStartTakesTheBundledConfig() throws InterruptedException {
        AppPrefs.setAppConfigRelease("");
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> GlobalState.getAppConfig() != null);

        assertNotNull(GlobalState.getAppConfig().getRes_list());
        assertTrue("the bundled copy is cached", AppPrefs.getAppConfigRelease().contains("student_h5_script"));
    }

    /** Points the hosts at a server that answers app_config with the given body and every other request with 404; consent given. */
    private void answerAppConfig(String body) throws IOException {
        answer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            boolean config = ex.getRequestURI().getPath().endsWith("/appConfig");
            ex.sendResponseHeaders(config ? 200 : 404, config ? bytes.length : -1);
            if (config) ex.getResponseBody().write(bytes);
            ex.close();
        });
        answer.start();
        ServiceHosts.setStandIn("http://127.0.0.1:" + answer.getAddress().getPort() + "/");
        AppPrefs.setAgreePrivacy(true);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
