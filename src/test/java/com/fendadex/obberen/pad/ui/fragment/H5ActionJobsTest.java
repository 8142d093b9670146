/*
 * Each test opens the home page (HomePage.open) with its local backend and sends one message as
 * the page would. It then checks the effect: a shown fragment, dialog or toast, a started intent,
 * a reply to the page, or what the app hands a device provider. Album and WeChat are content
 * providers registered per test to record what the app writes or asks; installWeChat makes WeChat
 * appear installed. setUp keeps the home's BackendServer so publish can serve course packages, and
 * tearDown closes the home.
 */
package com.fendadex.obberen.pad.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.dialogShows;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.idle;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.shownView;
import static com.fendadex.obberen.pad.ui.fragment.HomePage.toastShows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;


import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.fendadex.obberen.pad.ui.activity.CommonVideoActivity;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;


/** The H5 home's requestOpenView actions, sent as the page sends them, dispatched by H5Fragment in ContainerActivity. */
@RunWith(RobolectricTestRunner.class)
public class H5ActionJobsTest {
    /** A 1x1 PNG, as the page sends it. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    /**
     * The opened home page; its helpers send messages and read back what the app sent to the page.
     */
    private HomePage home;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        home = HomePage.open();
        // The home's own backend, so the packages published here are the ones the course request
        // fetches.
        server = home.server;
    }

    @After
    public void tearDown() throws Exception {
        home.close();
    }

    @Test
    public void courseSummaryOpensWithTheCourseAfterItsPackagesAreFetched() throws Exception {
        // 1 GB free on every volume: with less than 500 MB the course download first asks to clear the cache.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // A device creates the manifest's providers at process start; Robolectric only on first use. okdownload's takes its context so.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        // Each package holds one file whose content is its own name; only where the files land is
        // checked, not their content.
        publish("courseSdk", "index.html");
        publish("courseShare", "libs/laya.core.js");
        publish("courseVersion", "version.json");
        // The message must be built after publish, since summaryMessage reads each package's
        // resourceConfig from the server.
        page(summaryMessage());
        CourseSummaryFragment summary = shownSummary();
        assertEquals("第3课 认识时间", ((TextView) summary.getView().findViewById(R.id.tv_name_course_review)).getText().toString());
        // course=res_77 comes from the message's courseResourceId.
        assertTrue(summary.getLayaUrl(), summary.getLayaUrl().endsWith("index.js?course=res_77&loadResMode=1"));
        // The unpacked files show that the packages were fetched before the summary opened.
        assertTrue("courseSdk unpacked", new File(StorageUtils.getCommonCourseDir(), "index.html").isFile());
        assertTrue("courseShare unpacked", new File(StorageUtils.getCommonCourseDir(), "libs/laya.core.js").isFile());
    }

    @Test
    public void speedReportShowsTheListeningQualityDialog() throws Exception {
        // speed 3 of numAll 4 gives 3 / 4 = 75%, the figure the dialog is expected to show.
        openView("look_speed_report", "{\"speed\":3,\"numAll\":4}");
        assertTrue("CourseProgressDialog shows 75%", dialogShows("75%"));
    }

    @Test
    public void openVideoStartsTheVideoActivityWithTheUrl() throws Exception {
        openView("open_video", "{\"videoUrl\":\"http://video.test/a.mp4\"}");
        // getNextStartedActivity removes the intent it returns from the queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://video.test/a.mp4", started.getStringExtra("params_url"));
        // Building the activity from that intent checks that it starts with the extras it was
        // given.
        Robolectric.buildActivity(CommonVideoActivity.class, started).setup();
    }

    @Test
    public void anUnknownModuleStaysInThePage() throws Exception {
        openView("no_such_view", "{}");
        assertTrue(sentToPage().contains("\"action\":\"requestOpenViewResult\""));
        assertTrue("answered as an H5 view", sentToPage().contains("\"type\":\"H5\""));
        assertTrue("no shutdown of the page", !sentToPage().contains("action_shutdown_h5_ui"));
        // Null means no activity start was queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void eyeProtectSwitchesTheOverlayAndKeepsTheSetting() throws Exception {
        // With the overlay permission granted, switching on can show the FloatToast overlay.
        ShadowSettings.setCanDrawOverlays(true);
        openView("eye_protect", "{}");
        View eyeSwitch = shownView(R.id.sb_switch);
        // getWidth is in pixels, so 200 is scaled by density: the bar must be wider than 200 dp on
        // the emulated screen.
        assertTrue("a finger slides along the strength", shownView(R.id.sb_progress).getWidth() > 200 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
        eyeSwitch.performClick();
        assertTrue(AppPrefs.isEyeshield());
        assertTrue("blue-light overlay on", FloatToast.getInstance(RuntimeEnvironment.getApplication()).isShow());
        // dragAcross moves from one end of the bar to the other, and 8 is the level that drag must
        // reach.
        HomePage.dragAcross(shownView(R.id.sb_progress));
        assertEquals("a finger drags the strength end to end", 8, AppPrefs.getEyeshieldLevel());
        eyeSwitch.performClick();
        assertFalse(AppPrefs.isEyeshield());
        assertFalse("overlay off", FloatToast.getInstance(RuntimeEnvironment.getApplication()).isShow());
        // Switching on again shows the overlay once more, at the level kept from the drag.
        eyeSwitch.performClick();
        assertTrue("the strongest level shows again", FloatToast.getInstance(RuntimeEnvironment.getApplication()).isShow());
    }

    @Test
    public void shareByBase64WithoutWeChatSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // mode 2 shares; with no WeChat package installed, the app reports this by toast.
        page("{\"action\":\"save_and_share_by_base64\",\"data\":{\"base64\":\"" + PNG + "\",\"mode\":2}}");
        assertTrue("no WeChat on the device", toastShows("未安装微信"));
    }

    @Test
    public void saveByBase64PutsTheImageInTheAlbum() throws Exception {
        // Registered under the media store's authority, so the app's MediaStore inserts and
        // updates reach Album.
        Album album = Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        page("{\"action\":\"save_and_share_by_base64\",\"data\":{\"base64\":\"" + PNG + "\",\"mode\":1}}");
        // eventually polls, so a toast shown after page returns is still seen.
        assertTrue(eventually(() -> toastShows("已保存图片至相册")));
        assertTrue(album.folder.startsWith("DCIM/"));
        // IS_PENDING set back to 0 means the app finished writing and published the row.
        assertEquals("published", Integer.valueOf(0), album.pending);
        // Decoding the written file to a width of 1 shows the PNG bytes arrived whole.
        assertEquals(1, BitmapFactory.decodeFile(album.file.getPath()).getWidth());
    }

    @Test
    public void shareByBase64SendsTheImageToWeChat() throws Exception {
        installWeChat();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // mode 3 sends the image to WeChat, here to the timeline scene.
        page("{\"action\":\"save_and_share_by_base64\",\"data\":{\"base64\":\"" + PNG + "\",\"mode\":3}}");
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        // Rebuilding the request from the intent's extras reads it as the receiving side would.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }

    @Test
    public void openAppletLaunchesTheMiniProgramInWeChat() throws Exception {
        installWeChat();
        // The SDK reaches WeChat through this provider authority, and the provider records each
        // request's arguments.
        WeChat weChat = Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        openView("open_applet", "{\"appletAppid\":\"gh_123\",\"appletPath\":\"pages/index\",\"appletType\":2}");
        // Elements 1 to 3 of the launch request's arguments are the appid, the path and the type
        // as text; element 0 is not checked.
        assertEquals(Arrays.asList("gh_123", "pages/index", "2"), Arrays.asList(weChat.asked.get("launchWXMiniprogram")).subList(1, 4));
    }

    /** WeChat on the device, signed as the WeChat SDK checks it. */
    private static void installWeChat() throws Exception {
        // The SDK's private expected signature is read by reflection, so the installed package
        // carries whatever value the SDK checks.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Installing through the shadow package manager makes the package visible to the SDK's
        // lookup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's provider, where the SDK asks it for things: the last arguments per request. */
    public static class WeChat extends ContentProvider {
        /**
         * Keyed by the URI's last path segment, so a repeated request replaces the earlier
         * arguments.
         */
        final Map<String, String[]> asked = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            asked.put(uri.getLastPathSegment(), args);
            // Null answers every query with no rows; the tests only read asked.
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device's media store, as far as a save to the album goes: one row, its file in the app's files. */
    public static class Album extends ContentProvider {
        /**
         * Set by insert and update, then read by the test once the save has finished.
         */
        String folder;
        Integer pending;
        File file;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            // The file sits in the app's files directory under the display name the app chose, so
            // the test can decode it afterwards.
            file = new File(getContext().getFilesDir(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Every insert gets row id 1; Album keeps just one row.
            Uri row = ContentUris.withAppendedId(uri, 1);
            // The row's file is written through a plain stream: on the JVM host, closing a ParcelFileDescriptor needs java.io opened.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    // The supplier cannot throw the checked exception, so it is wrapped in an
                    // AssertionError that fails the test.
                    throw new AssertionError(e);
                }
            });
            return row;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Records the app's IS_PENDING change; returning 1 reports one row updated.
            pending = values.getAsInteger(MediaStore.MediaColumns.IS_PENDING);
            return 1;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // Answers with the file recorded by insert, so a query only works after an insert.
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    /** The home page's requestOpenView for a course's summary, with the shared packages as the course list hands them over. */
    private String summaryMessage() {
        // The three shared packages are keyed by name under publicConfig.liveChapterConfig, each
        // described as the server serves it.
        JsonObject live = new JsonObject();
        for (String name : new String[]{"courseSdk", "courseShare", "courseVersion"}) live.add(name, server.resourceConfig(name));
        JsonObject publicConfig = new JsonObject();
        publicConfig.add("liveChapterConfig", live);
        JsonObject course = new JsonObject();
        course.addProperty("liveId", 501);
        course.addProperty("chapterName", "第3课 认识时间");
        course.addProperty("courseResourceId", "res_77");
        course.addProperty("courseCategory", "math");
        course.addProperty("courseStep", "3");
        JsonObject param = new JsonObject();
        param.add("data", course);
        param.add("publicConfig", publicConfig);
        param.add("studyInfoData", new JsonObject());
        JsonObject data = new JsonObject();
        data.addProperty("module", "course");
        data.addProperty("subModule", "course_summary");
        data.add("param", param);
        JsonObject message = new JsonObject();
        message.addProperty("action", "requestOpenView");
        message.addProperty("msgid", "m1");
        message.add("data", data);
        // Shape: {action, msgid, data:{module:"course", subModule:"course_summary", param:{data,
        // publicConfig, studyInfoData}}}.
        return message.toString();
    }

    private CourseSummaryFragment shownSummary() throws InterruptedException {
        return home.shown(CourseSummaryFragment.class);
    }

    private void publish(String name, String file) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        // The file's content is the package name plus a newline, in UTF-8.
        files.put(file, (name + "\n").getBytes(StandardCharsets.UTF_8));
        // From here on the server serves the package under name.
        server.publishResource(name, files);
    }

    private void openView(String module, String param) throws Exception {
        home.openView(module, param);
    }

    private static void page(String message) throws Exception {
        HomePage.page(message);
    }

    private String sentToPage() {
        return home.sentToPage();
    }
}
