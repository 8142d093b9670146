package com.fendadex.obberen.pad.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fendadex.backend.BackendServer;
import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.api.ServiceHosts;
import com.fendadex.obberen.pad.helper.GlobalState;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.ui.popwin.FloatToast;
import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.activity.CommonVideoActivity;
import com.fendadex.obberen.pad.ui.laya2.ContainerActivity;
import com.hm.kids.ui.HmCourseActivity;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownload;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.time.Duration;

import layaair.game.browser.ConchJNI;

/** The H5 home's requestOpenView actions, sent as the page sends them, dispatched by H5Fragment in ContainerActivity. */
@RunWith(RobolectricTestRunner.class)
public class H5ActionJobsTest {
    /** A 1x1 PNG, as the page sends it. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    private BackendServer server;
    private ActivityController<ContainerActivity> controller;
    /** Scripts of earlier tests (the bridge keeps its last 500), told apart by identity. */
    private final Set<String> earlier = Collections.newSetFromMap(new IdentityHashMap<>());

    @Before
    public void setUp() throws Exception {
        earlier.addAll(ConchJNI.getScripts());
        // A device answers start() on a player with no source with error -38; Robolectric does so only when told.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        server = new BackendServer().start(0);
        ServiceHosts.setStandIn(server.getBaseUrl());
        controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        idle();
        // What the end of H5Fragment's cloud animation does (the animation does not end on the JVM host).
        ((H5Fragment) controller.get().getSupportFragmentManager().getFragments().get(0)).initLaya();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // The bus is static: a home left alive would take the next test's page messages too.
        controller.pause().stop().destroy();
        server.stop();
        // What the course summary's download leaves in static state.
        GlobalState.clearItems();
        GlobalState.courseAdapter = null;
        Field okDownload = OkDownload.class.getDeclaredField("singleton");
        okDownload.setAccessible(true);
        okDownload.set(null, null);
        OkDownloadProvider.context = null;
    }

    @Test
    public void courseSummaryOpensWithTheCourseAfterItsPackagesAreFetched() throws Exception {
        // 1 GB free on every volume: with less than 500 MB the course download first asks to clear the cache.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // A device creates the manifest's providers at process start; Robolectric only on first use. okdownload's takes its context so.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        publish("courseSdk", "index.html");
        publish("courseShare", "libs/laya.core.js");
        publish("courseVersion", "version.json");
        page(summaryMessage());
        CourseSummaryFragment summary = shownSummary();
        assertEquals("第3课 认识时间", ((TextView) summary.getView().findViewById(R.id.tv_name_course_review)).getText().toString());
        assertTrue(summary.getLayaUrl(), summary.getLayaUrl().endsWith("index.js?course=res_77&loadResMode=1"));
        assertTrue("courseSdk unpacked", new File(StorageUtils.getCommonCourseDir(), "index.html").isFile());
        assertTrue("courseShare unpacked", new File(StorageUtils.getCommonCourseDir(), "libs/laya.core.js").isFile());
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
    public void programViewStartsTheCourseActivityThroughARouter() throws Exception {
        assertFalse("the home's calls are all served", toastShows("接口不存在"));
        openView("open_program_view", "{}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HmCourseActivity.class.getName(), started.getComponent().getClassName());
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

    @Test
    public void saveByBase64PutsTheImageInTheAlbum() throws Exception {
        Album album = Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        page("{\"action\":\"save_and_share_by_base64\",\"data\":{\"base64\":\"" + PNG + "\",\"mode\":1}}");
        assertTrue(eventually(() -> toastShows("已保存图片至相册")));
        assertTrue(album.folder.startsWith("DCIM/"));
        assertEquals("published", Integer.valueOf(0), album.pending);
        assertEquals(1, BitmapFactory.decodeFile(album.file.getPath()).getWidth());
    }

    @Test
    public void shareByBase64SendsTheImageToWeChat() throws Exception {
        installWeChat();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        page("{\"action\":\"save_and_share_by_base64\",\"data\":{\"base64\":\"" + PNG + "\",\"mode\":3}}");
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
    }

    @Test
    public void openAppletLaunchesTheMiniProgramInWeChat() throws Exception {
        installWeChat();
        WeChat weChat = Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        openView("open_applet", "{\"appletAppid\":\"gh_123\",\"appletPath\":\"pages/index\",\"appletType\":2}");
        assertEquals(Arrays.asList("gh_123", "pages/index", "2"), Arrays.asList(weChat.asked.get("launchWXMiniprogram")).subList(1, 4));
    }

    /** WeChat on the device, signed as the WeChat SDK checks it. */
    private static void installWeChat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's provider, where the SDK asks it for things: the last arguments per request. */
    public static class WeChat extends ContentProvider {
        final Map<String, String[]> asked = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            asked.put(uri.getLastPathSegment(), args);
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device's media store, as far as a save to the album goes: one row, its file in the app's files. */
    public static class Album extends ContentProvider {
        String folder;
        Integer pending;
        File file;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            file = new File(getContext().getFilesDir(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            Uri row = ContentUris.withAppendedId(uri, 1);
            // The row's file is written through a plain stream: on the JVM host, closing a ParcelFileDescriptor needs java.io opened.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            return row;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            pending = values.getAsInteger(MediaStore.MediaColumns.IS_PENDING);
            return 1;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    /** The home page's requestOpenView for a course's summary, with the shared packages as the course list hands them over. */
    private String summaryMessage() {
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
        return message.toString();
    }

    /** The packages download on the downloader's own threads: runs the main looper until the summary is on top (at most 30 s). */
    private CourseSummaryFragment shownSummary() throws InterruptedException {
        for (int i = 0; i < 300 && !(top() instanceof CourseSummaryFragment); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue("shown: " + top(), top() instanceof CourseSummaryFragment);
        return (CourseSummaryFragment) top();
    }

    /** The page on top (dialogs aside). */
    private Fragment top() {
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i > 0; i--) if (!(fragments.get(i) instanceof DialogFragment)) return fragments.get(i);
        return fragments.get(0);
    }

    private void publish(String name, String file) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(file, (name + "\n").getBytes(StandardCharsets.UTF_8));
        server.publishResource(name, files);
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
    private String sentToPage() {
        StringBuilder out = new StringBuilder();
        for (String script : ConchJNI.getScripts()) {
            if (earlier.contains(script)) continue;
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

    /** Idles until the check holds: work on a background thread posts its outcome to the main looper. */
    private static boolean eventually(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 50 && !check.getAsBoolean(); i++) idle();
        return check.getAsBoolean();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
