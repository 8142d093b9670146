/*
 * Drives the app's start from the splash screen through each Activity it launches for a result,
 * until the home Activity appears, with a local backend server started for the test. The test
 * connects the service hosts to that server, stores consent, and registers the download provider,
 * disk statistics and media-player behaviour. Then `follow` builds each started Activity, idles
 * until it finishes and hands its result back to the splash before it waits for the next start.
 * `waitForStart` and `idle` cap each wait at 300 rounds of 100 ms looper time plus 50 ms of real
 * sleep. tearDown resets the static settings the test changed, so later tests in the same JVM do
 * not inherit them.
 */
package com.fendadex.think.mainpage.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.ui.fragment.H5Fragment;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start after consent: the served H5 packages are fetched (UpdateResourcesActivity),
 * then the home (ContainerActivity, H5Fragment at its root).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashToHomeTest {
    /**
     * Assigned inside the test rather than in setUp, so tearDown stops it only if the test got as
     * far as starting it.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // Drops the app config held in GlobalState so the next test starts without it.
        GlobalState.setAppConfig(null);
        AppPrefs.setAgreePrivacy(false); // the stored consent outlives the test in this JVM
    }

    @Test
    public void theStartUpdatesTheH5PackagesAndReachesTheHome() throws Exception {
        server = new BackendServer().start(0);
        // Sets the boot ad on the server before the splash runs.
        server.setBootAd(null, "", 0);
        // Points the app's service hosts at this server's base URL, so the requests made during
        // the start reach it.
        ServiceHosts.setStandIn(server.getBaseUrl());
        // Consent is stored up front, matching the start after consent that this test covers.
        AppPrefs.setAgreePrivacy(true);
        // The H5 package fetch goes through OkDownload, whose content provider has to be set up by
        // hand under Robolectric.
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        // Reports 100000 blocks on the root filesystem, all free and available, so free-space
        // checks during the fetch see room.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // Every media player created from here on emulates invalid-state behaviour instead of the
        // shadow's default.
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));

        List<String> screens = new ArrayList<>();
        // setup() takes the splash through create, start and resume; follow then records the
        // simple name of each screen reached from it.
        Activity home = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), screens);
        // Any other Activity started on the way would add its name to the list and break this
        // equality.
        assertEquals(List.of("UpdateResourcesActivity", "ContainerActivity"), screens);
        assertTrue(((ContainerActivity) home).getTopFragment() instanceof H5Fragment);
        // the start refreshes the token, signed in or not: a fresh install is told of no expired login
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Dialogs without this content view return null here, and the null check lets them
            // pass.
            android.widget.TextView content = shown.findViewById(com.fendadex.obberen.pad.R.id.iv_dialog_content);
            assertFalse("no login-expired dialog", content != null && content.getText().toString().contains("登录信息已过期"));
        }
    }

    /** Follows the Activities the app starts from the given one, handing results back, until the home; returns it. */
    private static Activity follow(Activity from, List<String> screens) throws Exception {
        ShadowActivity.IntentForResult next = waitForStart(from);
        // Builds the Activity named by the started intent's explicit component and passes it that
        // same intent, so it sees the extras the app sent.
        Activity started = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                .asSubclass(Activity.class), next.intent).setup().get();
        screens.add(started.getClass().getSimpleName());
        // The home is returned at once without waiting for it to finish, and this ends the
        // recursion.
        if (started instanceof ContainerActivity) return started;
        // Idles at most 300 rounds, about 30 s of looper time and 15 s of real sleep; if the
        // screen never finishes, its result is passed back as it stands.
        for (int i = 0; i < 300 && !started.isFinishing(); i++) idle();
        // Delivers the finished screen's result code and data to the splash under the request code
        // it used, as the framework would on return.
        shadowOf(from).callOnActivityResult(next.requestCode, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        // Recursing on the same splash treats each later screen as started by the splash, not by
        // the screen that just finished.
        return follow(from, screens);
    }

    /**
     * Each poll consumes one started-for-result entry. Entries without an explicit component are
     * skipped. If nothing qualifies within 300 idle rounds, it throws AssertionError.
     */
    private static ShadowActivity.IntentForResult waitForStart(Activity from) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) return next;
            idle();
        }
        throw new AssertionError("nothing started from " + from);
    }

    private static void idle() throws InterruptedException {
        // Advances the main looper's clock by 100 ms and runs whatever was posted within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(50); // the boot ad's wait (8 s) runs on real time
    }
}
