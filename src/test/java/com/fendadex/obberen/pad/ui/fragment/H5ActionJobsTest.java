package com.fendadex.obberen.pad.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.activity.CommonVideoActivity;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import layaair.game.browser.ConchJNI;

/** The H5 home's requestOpenView actions, sent as the page sends them, dispatched by H5Fragment in ContainerActivity. */
@RunWith(RobolectricTestRunner.class)
public class H5ActionJobsTest {
    /** A 1x1 PNG, as the page sends it. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    private BackendServer server;
    private ContainerActivity home;

    @Before
    public void setUp() throws Exception {
        // A device answers start() on a player with no source with error -38; Robolectric does so only when told.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        server = new BackendServer().start(0);
        ServiceHosts.setStandIn(server.getBaseUrl());
        home = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        idle();
        // What the end of H5Fragment's cloud animation does (the animation does not end on the JVM host).
        ((H5Fragment) home.getSupportFragmentManager().getFragments().get(0)).initLaya();
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void speedReportShowsTheListeningQualityDialog() throws Exception {
        openView("look_speed_report", "{\"speed\":3,\"numAll\":4}");
        assertTrue("CourseProgressDialog shows 75%", dialogShows("75%"));
    }

    @Test
    public void openVideoStartsTheVideoActivityWithTheUrl() throws Exception {
        openView("open_video", "{\"videoUrl\":\"http://video.test/a.mp4\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://video.test/a.mp4", started.getStringExtra("params_url"));
        Robolectric.buildActivity(CommonVideoActivity.class, started).setup();
    }

    @Test
    public void anUnknownModuleStaysInThePage() throws Exception {
        openView("no_such_view", "{}");
        assertTrue(sentToPage().contains("\"action\":\"requestOpenViewResult\""));
        assertTrue("answered as an H5 view", sentToPage().contains("\"type\":\"H5\""));
        assertTrue("no shutdown of the page", !sentToPage().contains("action_shutdown_h5_ui"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void eyeProtectSwitchesTheOverlayAndKeepsTheSetting() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openView("eye_protect", "{}");
        View eyeSwitch = shownView(R.id.sb_switch);
        eyeSwitch.performClick();
        assertTrue(AppPrefs.isEyeshield());
        assertTrue("blue-light overlay on", FloatToast.getInstance(RuntimeEnvironment.getApplication()).isShow());
        eyeSwitch.performClick();
        assertFalse(AppPrefs.isEyeshield());
        assertFalse("overlay off", FloatToast.getInstance(RuntimeEnvironment.getApplication()).isShow());
    }

    @Test
    public void shareByBase64WithoutWeChatSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        page("{\"action\":\"save_and_share_by_base64\",\"data\":{\"base64\":\"" + PNG + "\",\"mode\":2}}");
        assertTrue("no WeChat on the device", toastShows("未安装微信"));
    }

    private void openView(String module, String param) throws Exception {
        page("{\"action\":\"requestOpenView\",\"msgid\":\"m1\",\"data\":{\"module\":\"" + module + "\",\"param\":" + param + "}}");
    }

    /** The page's call into Java, as the Laya runtime makes it. */
    private static void page(String message) throws Exception {
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", BridgeAction.msgH5, message);
        idle();
    }

    /** What native sent back to the page (karen.native.nativeCallJSB64, decoded). */
    private static String sentToPage() {
        StringBuilder out = new StringBuilder();
        for (String script : ConchJNI.getScripts()) {
            int start = script.indexOf("nativeCallJSB64('");
            if (start >= 0) {
                String b64 = script.substring(start + 17, script.lastIndexOf("')"));
                out.append(new String(Base64.decode(b64, Base64.DEFAULT), StandardCharsets.UTF_8)).append('\n');
            }
        }
        return out.toString();
    }

    private static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text)) return true;
        }
        return false;
    }

    private static View shownView(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
            if (view != null) return view;
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    private static boolean toastShows(String text) {
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null && holds(toast.getView(), text)) return true;
        }
        return false;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
