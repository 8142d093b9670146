package com.fendadex.think.mainpage.device;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import com.blankj.utilcode.util.NetworkUtils;
import com.fendadex.backend.SupportService;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.other.WebPagesJobTest;
import com.google.gson.JsonObject;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;

/** The device check from the home (device_testing): network, camera, speaker, microphone, the report sent to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCheckJobTest.StandInNetwork.class, instrumentedPackages = "com.blankj.utilcode.util")
public class DeviceCheckJobTest {
    /** blankj's availability check pings a fixed address; here it reaches the backend stand-in instead. */
    @Implements(NetworkUtils.class)
    public static class StandInNetwork {
        static URI standIn;

        @Implementation
        protected static boolean isAvailable() {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(standIn.getHost(), standIn.getPort()), 2000);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** A tablet where the RTC engine can't be made (its library fails to load). */
    @Implements(RtcEngine.class)
    public static class NoRtcEngine {
        @Implementation
        protected static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
            throw new IllegalStateException("the RTC library did not load");
        }
    }

    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        home.signIn("13800000026", "abc123", "Ann");
        StandInNetwork.standIn = URI.create(home.server.getBaseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        RtcEngine.setLastmileQuality(0);
        home.close();
    }

    @Test
    public void deviceCheckRunsToItsReport() throws Exception {
        RtcEngine.setLastmileQuality(1); // the last-mile probe measures an excellent line
        DeviceTestActivity check = runToReport(R.string.check_net_state_1);

        View report = check.findViewById(R.id.vs_device_test_content_6);
        assertTrue(report.isShown());
        assertEquals(View.VISIBLE, report.findViewById(R.id.checkresult_succes).getVisibility());
        assertEquals(check.getString(R.string.check_report_net_success), ((TextView) report.findViewById(R.id.tv_device_test_network)).getText().toString());
        assertEquals(check.getString(R.string.all_right), ((Button) report.findViewById(R.id.btn_device_test_confirm)).getText().toString());

        // The report reached the stand-in, all passed.
        String device = DeviceIdUtil.getDeviceId(check);
        assertTrue(eventually(() -> SupportService.of(home.server).deviceReport(device) != null));
        JsonObject sent = SupportService.of(home.server).deviceReport(device);
        assertEquals("1", sent.get("result").getAsString());
        assertEquals("1", sent.get("network_status").getAsString());
        assertEquals("1", sent.get("user_checked_camera").getAsString());
        assertEquals("1", sent.get("user_checked_mic").getAsString());

        // Confirm can be reached: scrolled into view it shows whole, and a tap there leaves the check.
        View confirm = report.findViewById(R.id.btn_device_test_confirm);
        confirm.requestRectangleOnScreen(new Rect(0, 0, confirm.getWidth(), confirm.getHeight()), true);
        Rect seen = new Rect();
        assertTrue(confirm.getGlobalVisibleRect(seen) && seen.height() == confirm.getHeight());
        HomePage.tapOn(confirm);
        idle();
        assertTrue(check.isFinishing());
    }

    @Test
    public void badLineFailsTheReportWhichChecksAgain() throws Exception {
        RtcEngine.setLastmileQuality(5); // a very bad line
        DeviceTestActivity check = runToReport(R.string.check_net_state_3);

        View report = check.findViewById(R.id.vs_device_test_content_6);
        assertEquals(View.VISIBLE, report.findViewById(R.id.checkresult_fail).getVisibility());
        assertEquals(check.getString(R.string.check_report_net_fail_tips), ((TextView) report.findViewById(R.id.tv_device_test_network_tips)).getText().toString());
        assertEquals(check.getString(R.string.check_report_video_success), ((TextView) report.findViewById(R.id.tv_device_test_video)).getText().toString());
        String device = DeviceIdUtil.getDeviceId(check);
        assertTrue(eventually(() -> SupportService.of(home.server).deviceReport(device) != null));
        assertEquals("0", SupportService.of(home.server).deviceReport(device).get("result").getAsString());
        assertEquals("3", SupportService.of(home.server).deviceReport(device).get("network_status").getAsString());

        // "Check again" starts over from the network step.
        Button again = report.findViewById(R.id.btn_device_test_confirm);
        assertEquals(check.getString(R.string.device_test_result_recheck), again.getText().toString());
        again.performClick();
        idle();
        assertTrue(check.findViewById(R.id.vs_device_test_content_1).isShown());
        assertFalse(report.isShown());
    }

    @Test
    @Config(shadows = NoRtcEngine.class, instrumentedPackages = "io.agora.rtc")
    public void checkWithoutAnRtcEngineStillRunsToItsReport() throws Exception {
        // Without an engine no line is measured: the network step ends on its timer as not measured.
        DeviceTestActivity check = runToReport(R.string.check_net_state_0);

        View report = check.findViewById(R.id.vs_device_test_content_6);
        assertTrue(report.isShown());
        assertEquals(View.VISIBLE, report.findViewById(R.id.checkresult_fail).getVisibility());
        assertEquals(check.getString(R.string.check_report_video_success), ((TextView) report.findViewById(R.id.tv_device_test_video)).getText().toString());
        String device = DeviceIdUtil.getDeviceId(check);
        assertTrue(eventually(() -> SupportService.of(home.server).deviceReport(device) != null));
        assertEquals("0", SupportService.of(home.server).deviceReport(device).get("network_status").getAsString());
    }

    private static void waitShown(View v) throws InterruptedException {
        for (int i = 0; i < 150 && !v.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * Opens the check from the home's device_testing, waits for the network step's level (the words
     * given), then answers yes to camera, speaker and microphone: the check is on its report.
     */
    private DeviceTestActivity runToReport(int networkLevelWords) throws Exception {
        home.openView("device_testing", "{}");
        ((Button) shownView(R.id.btn_device_test_start)).performClick();
        idle(); // the dialog closes (and lets its engine go) before the check's screen comes up
        DeviceTestActivity check = WebPagesJobTest.started(DeviceTestActivity.class);

        // The network step probes for about six seconds, then shows its level.
        TextView tips = check.findViewById(R.id.tv_tips);
        waitShown(tips);
        assertEquals(check.getString(networkLevelWords), tips.getText().toString());
        check.findViewById(R.id.bt_next).performClick();

        // Camera (the system's own check counts it present), speaker, then the microphone (its recorder has reported a level).
        clickShown(check, R.id.vs_device_test_content_3, R.id.btn_device_test_enable);
        clickShown(check, R.id.vs_device_test_content_4, R.id.btn_device_test_enable);
        clickShown(check, R.id.vs_device_test_content_5, R.id.btn_device_test_enable);
        return check;
    }

    /** Clicks a step's button once it shows (1.5 s after the step). */
    private static void clickShown(DeviceTestActivity check, int stub, int button) throws Exception {
        View b = check.findViewById(stub).findViewById(button);
        assertNotNull(b);
        assertTrue(eventually(b::isShown));
        b.performClick();
        idle();
    }
}
