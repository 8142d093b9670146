/*
 * Checks the update flow on the home page. A newer version published on the backend is offered in
 * a dialog after the page sends the enter-home action. Confirming it counts a download on the
 * server and opens the package URL. The app-store action opens a market link for this app. setUp
 * opens the home helper, starts its config, signs in, grants storage permissions, and registers
 * one activity for https and one for market links, so those view intents resolve. tearDown closes
 * the home and clears the global app config.
 */
package com.fendadex.think.mainpage.update;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.holds;
import static com.fendadex.think.mainpage.login.LoginJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.fendadex.backend.MainPageService;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.think.mainpage.login.LoginMoreJobsTest;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.fendadex.think.mainpage.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The update check when the page enters the home, its dialog, and the app-store jump. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {
    /**
     * The home helper: it owns the backend server used through home.server and receives the page
     * actions sent by openView.
     */
    private HomePage home;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        LoginMoreJobsTest.startConfig(home);
        home.signIn("13800000000", "abc123", "Ann");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A browser and an app store on the device.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        // Adds the activity to the package manager so that an ACTION_VIEW intent with an https URL
        // resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter("https"));
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        // The same for market links, which the app-store jump opens.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter("market"));
    }

    @After
    public void tearDown() throws Exception {
        home.close();
        GlobalState.setAppConfig(null);
    }

    @Test
    public void newerVersionIsOfferedAndTheStoreOpens() throws Exception {
        MainPageService service = MainPageService.of(home.server);
        // One above the app's own code, so the check sees it as newer; for example, a build at 100
        // publishes 101. Downloads are looked up on the server by this string.
        String version = String.valueOf(KLConfigs.versionCode() + 1);
        // The dialog is matched later on the title and message published here; the URL is the one
        // the confirmed download must open.
        service.publishVersion(KLConfigs.versionCode() + 1, 1, "新版本来啦", "修复了已知问题", "https://download.example/pad.apk");
        // The enter-home action, sent with empty parameters, is what starts the check.
        home.openView("enterHomePage_action", "{}");
        // Waits until both the published title and the published message appear in a shown dialog.
        assertTrue("the update dialog shows", until(() -> dialogShows("新版本来啦") && dialogShows("修复了已知问题")));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a dialog that is still showing and holds the update title gets its confirm
            // button clicked; any other dialog is left alone.
            if (d.isShowing() && holds(d.getWindow().getDecorView(), "新版本来啦")) d.findViewById(R.id.tv_message_confirm).performClick();
        }
        // The confirm reports exactly one download for this version before the opened intent is
        // read.
        assertTrue("the download is counted", until(() -> service.downloads(version) == 1));
        // getNextStartedActivity removes the intent from the queue, so the later peek only sees
        // what the store jump starts.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://download.example/pad.apk", download.getDataString());

        home.openView("jump_to_appStore", "{}");
        // Peeking leaves the intent queued, so the next line reads that same intent.
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        // The store link uses this app's own package name as the details id.
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /**
     * Builds a VIEW filter with the default category, which implicit VIEW intents carry, and one
     * data scheme.
     */
    private static IntentFilter filter(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }
}
