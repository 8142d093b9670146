package com.fendadex.think.mainpage.device;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;


import com.fendadex.backend.SupportService;
import com.fendadex.common.dialog.BaseDialogFragment;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;
import com.fendadex.obberen.pad.http.tool.speed.CdnTestResult;
import com.fendadex.obberen.pad.http.tool.speed.SpeedTestManager;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.obberen.pad.ui.popwin.ChatWindow;
import com.fendadex.think.AfterClassPages;
import com.fendadex.think.live.LiveClassTest;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.other.WebPagesJobTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;

/**
 * The device check's parts the server's app_config switches on: the CDN speed test started with
 * the check (each CDN host timed on the probe file, the fastest sent with the report), the edu ping, and
 * after a failed check the help desk's QR and helpline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCheckJobTest.StandInNetwork.class, instrumentedPackages = "com.blankj.utilcode.util")
public class DeviceCheckMoreJobTest {
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000026", "abc123", "Ann");
        DeviceCheckJobTest.StandInNetwork.standIn = URI.create(home.server.getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AfterClassPages.loadAppConfig(home);
        // The dialogs' repeat check is static and the host's clock starts again with each test: the last test's check dialog is forgotten.
        Field lastTag = BaseDialogFragment.class.getDeclaredField("lastTag");
        lastTag.setAccessible(true);
        lastTag.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        RtcEngine.setLastmileQuality(0);
        home.close();
    }

    @Test
    public void cdnSpeedAndEduPingGoIntoTheReport() throws Exception {
        RtcEngine.setLastmileQuality(1);
        home.openView("device_testing", "{}");
        SupportService support = SupportService.of(home.server);
        // The check's speed test times both of the stand-in's CDN hosts on its probe file.
        assertTrue(eventually(() -> SpeedTestManager.getCurrentResult() != null));
        CdnTestResult speed = SpeedTestManager.getCurrentResult();
        assertEquals(2, support.probeDownloads());
        assertEquals(2, speed.getResults().size());
        for (CdnTestResult.HostResult r : speed.getResults()) {
            assertEquals(null, r.getError());
            assertEquals(512, r.getPackageLen());
            assertTrue(r.getSpeed() > 0);
        }

        DeviceTestActivity check = runCheck();
        // The report carries the chosen CDN and each host's time; the edu host answered the ping.
        String device = DeviceIdUtil.getDeviceId(check);
        assertTrue(eventually(() -> support.deviceReport(device) != null));
        JsonObject sent = support.deviceReport(device);
        assertEquals("1", sent.get("result").getAsString());
        assertEquals("1", sent.get("edu_conn").getAsString());
        assertEquals(speed.getFirstHost(), sent.get("cdn").getAsString());
        JsonObject times = JsonParser.parseString(sent.get("cdn_check").getAsString()).getAsJsonObject();
        assertEquals(2, times.size());
        assertTrue(times.has(home.server.getBaseUrl()));

        // A second check within two hours keeps that result (debug builds test again).
        check.findViewById(R.id.btn_device_test_confirm).performClick();
        home.openView("device_testing", "{}");
        idle();
        assertEquals(KLConfigs.isDebug() ? 4 : 2, support.probeDownloads());
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
    }

    @Test
    public void failedCheckOffersTheHelpDeskQrAndHelpline() throws Exception {
        RtcEngine.setLastmileQuality(5); // a very bad line fails the check
        home.openView("device_testing", "{}");
        DeviceTestActivity check = runCheck();
        View report = check.findViewById(R.id.vs_device_test_content_6);
        assertEquals(View.VISIBLE, report.findViewById(R.id.checkresult_fail).getVisibility());

        // The help desk's QR: the server's image, shown in the QR dialog.
        View qrHelp = check.findViewById(R.id.device_qr_help);
        assertTrue(eventually(qrHelp::isShown));
        qrHelp.performClick();
        idle();
        assertNotNull(shownView(R.id.iv_qrCode));
        assertNotNull(shownView(R.id.btn_device_download));
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();

        // The helpline: once the parent taps the numbers asked for, a help ticket is opened and the chat shows.
        View help = report.findViewById(R.id.iv_help);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        idle();
        LiveClassTest.tapTheNumbersAsked();
        idle();
        int uid = Integer.parseInt(RouterServices.getLoginService().getUid());
        assertTrue(eventually(() -> DeviceIdUtil.getDeviceId(check).equals(SupportService.of(home.server).helpTicket(uid))));
        assertTrue(eventually(() -> chatLoaded().startsWith(home.server.getBaseUrl() + "/chat/h5?type=13&partnerid=" + uid)));
    }

    /** Starts the check from the home's dialog and passes its camera, speaker and microphone steps; returns on the report. */
    private static DeviceTestActivity runCheck() throws Exception {
        ((Button) shownView(R.id.btn_device_test_start)).performClick();
        idle();
        DeviceTestActivity check = WebPagesJobTest.started(DeviceTestActivity.class);
        View tips = check.findViewById(R.id.tv_tips);
        for (int i = 0; i < 150 && (tips == null || !tips.isShown()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            tips = check.findViewById(R.id.tv_tips);
        }
        check.findViewById(R.id.bt_next).performClick();
        for (int stub : new int[]{R.id.vs_device_test_content_3, R.id.vs_device_test_content_4, R.id.vs_device_test_content_5}) {
            View b = check.findViewById(stub).findViewById(R.id.btn_device_test_enable);
            assertTrue(eventually(b::isShown));
            b.performClick();
            idle();
        }
        assertTrue(check.findViewById(R.id.vs_device_test_content_6).isShown());
        return check;
    }

    private static String chatLoaded() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ChatWindow && d.isShowing()) {
                WebView web = ((ChatWindow) d).getWebView();
                if (web != null && shadowOf(web).getLastLoadedUrl() != null) return shadowOf(web).getLastLoadedUrl();
            }
        }
        return "";
    }
}
