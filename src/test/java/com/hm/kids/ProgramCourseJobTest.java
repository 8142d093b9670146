package com.hm.kids;

import static com.fendadex.obberen.pad.ui.fragment.HomePage.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.app.Dialog;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import com.airbnb.lottie.LottieAnimationView;
import com.fendadex.backend.CodeService;
import com.fendadex.obberen.pad.helper2.StorageUtils;
import com.fendadex.obberen.pad.navigator.MmkvStore;
import com.fendadex.obberen.pad.ui.fragment.HomePage;
import com.hm.kids.dialog.HmCloudCoverDialog;
import com.hm.kids.manager.cache.HmStrategyCourse;
import com.hm.kids.music.HmMusicAgentV2;
import com.hm.kids.service.HmRemoteWebServer;
import com.hm.kids.taskbar.HmVideoProgressMain;
import com.hm.kids.ui.HmCourseActivity;
import com.hm.kids.webview.HmScratchBridge;
import com.hm.kids.webview.HmWebViewActivity;
import com.hm.kids.webview.HmWebViewRouteItem;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The programming course from the home's open_program_view; the test plays the course's Egret page. */
@RunWith(RobolectricTestRunner.class)
public class ProgramCourseJobTest {
    static final String LESSON = "{\"lessonCode\":\"L1\",\"workName\":\"demo\",\"data\":["
            + "{\"nodeId\":1,\"nodeType\":\"tag\",\"nodeName\":\"认识角色\",\"parentNodeId\":0},"
            + "{\"nodeId\":11,\"nodeType\":\"video\",\"nodeName\":\"看一看\",\"parentNodeId\":1,\"nextNodeId\":[12],\"nodeData\":{\"url\":\"intro.mp4\"}},"
            + "{\"nodeId\":12,\"nodeType\":\"scratch\",\"nodeName\":\"做一做\",\"parentNodeId\":1,\"nextNodeId\":[],\"nodeData\":{\"workCode\":\"w-12\",\"url\":\"task.sb3\"}}]}";

    private HomePage home;
    private ActivityController<HmCourseActivity> course;
    private int seen;

    @Before
    public void setUp() throws Exception {
        // A device with 1 GB free, so the course downloads without asking to clear the cache.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        // A device creates the manifest's providers at process start, and binds a service when asked;
        // Robolectric does either only when told.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        HmRemoteWebServer web = Robolectric.buildService(HmRemoteWebServer.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HmRemoteWebServer.class), web.onBind(null));
        home = HomePage.open();
    }

    @After
    public void tearDown() throws Exception {
        if (course != null) course.pause().stop().destroy();
        home.close();
    }

    @Test
    public void programViewOpensTheCourseWhichStartsItsGameAndAnswersItsPage() throws Exception {
        home.signIn("13800000001", "abc123", "小明");
        home.openView("open_program_view", "{}");
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        course = Robolectric.buildActivity(HmCourseActivity.class, started).setup();

        // The version file read, the game package downloaded and unpacked, the engine given its main script.
        assertTrue(eventually(() -> sent().contains("excJs:file://")));
        String dir = StorageUtils.getCourseCodeDir() + "/kids/game/base/1.5.0.1/";
        assertTrue(sent().contains("excJs:file://" + dir + "|1.5.0.1|"));
        assertTrue(new File(dir + "1.5.0.1/main_1.5.0.1_ansi.js").isFile());

        // The page: its cloud off, the user, a request proxied to the code service, its preview.
        page("{\"protocol\":100139,\"data\":{\"aniType\":1,\"operType\":2}}", "");
        assertTrue(page("{\"protocol\":100001}", "\"userId\"").contains("\"userId\":\"10001\",\"userNickName\":\"小明\""));
        String proxied = page("{\"protocol\":100130,\"data\":{\"httpID\":7,\"path\":\"/v1/app/course/learnerSectionLocation\","
                + "\"requestType\":\"POST\",\"param\":{\"learnerId\":55,\"learnerSectionId\":301,\"timeStamp\":1700000000}}}", "httpID");
        assertTrue(proxied, proxied.contains("\"httpID\":7") && proxied.contains("\"learnerSectionId\":301,\"timeStamp\":1700000000"));
        page("{\"protocol\":100161,\"data\":{\"courseID\":\"c301\",\"courseName\":\"认识角色\",\"courseCategory\":\"0\"}}", "");

        // The course package downloaded, unpacked into the course folder and recorded for the cache.
        String[] pack = CodeService.of(home.server).publishCourse("c301", "config/index.json", LESSON, "video/intro.mp4", "mp4",
                "audio/bg.mp3", "bg", "audio/click.mp3", "click");
        String opened = page("{\"protocol\":100133,\"data\":{\"uid\":1,\"urlArray\":[{\"fileID\":\"c301\",\"url\":\"" + pack[0]
                + "\",\"md5\":\"" + pack[1] + "\",\"type\":1,\"version\":\"1\"}]}}", "\"result\":1");
        assertTrue(opened, opened.contains("\"protocol\":100133,\"data\":{\"result\":1"));
        assertTrue(new File(StorageUtils.getCourseCodeDir() + "/kids/course/c301/config/index.json").isFile());
        assertEquals("[\"/kids/course/c301\"]", MmkvStore.getInstance().defaultStore().getString(HmStrategyCourse.KEY_COURSE_TARGET_DIRS, ""));

        // Music and sound from the course folder: the background track loops, pauses, resumes and stops;
        // the effect plays once and the page is told it ended.
        String audio = StorageUtils.getCourseCodeDir() + "/kids/course/c301/audio/";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(course.get(), Uri.fromFile(new File(audio + "bg.mp3"))), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio + "click.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        String bg = "{\"protocol\":100126,\"data\":{\"soundType\":1,\"type\":1,\"url\":\"bg\",\"filePath\":\"c301/audio/bg.mp3\",\"loops\":0,\"operType\":";
        page(bg + "1}}", "");
        Map<String, HmMusicAgentV2> tracks = field(course.get(), "mBgMusicMap");
        HmMusicAgentV2 track = tracks.get("bg");
        assertTrue(track.getMediaPlayer().isPlaying() && track.getMediaPlayer().isLooping());
        page(bg + "2}}", "");
        assertEquals(HmMusicAgentV2.State.PAUSE, track.getPlayState());
        page(bg + "4}}", "");
        MediaPlayer player = track.getMediaPlayer();
        assertTrue(player.isPlaying());
        page(bg + "3}}", "");
        assertTrue(tracks.isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        String effect = page("{\"protocol\":100126,\"data\":{\"soundType\":0,\"type\":1,\"url\":\"click\",\"filePath\":\"c301/audio/click.mp3\",\"loops\":1,\"operType\":1}}", "100127");
        assertTrue(effect, effect.contains("{\"protocol\":100127,\"data\":{\"url\":\"click\",\"soundType\":0}}"));
        // A track the course folder lacks is answered at once as ended, with the reason.
        String missing = page(bg.replace("bg.mp3", "none.mp3") + "1}}", "100127");
        assertTrue(missing, missing.contains("\"url\":\"bg\",\"soundType\":1,\"errorMsg\":\"MP3文件不存在\""));
        // An effect the folder holds but the player can't open is answered as ended as well.
        assertTrue(new File(audio + "bad.mp3").createNewFile());
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio + "bad.mp3"), new IOException("setDataSource failed."));
        String bad = page("{\"protocol\":100126,\"data\":{\"soundType\":0,\"type\":1,\"url\":\"bad\",\"filePath\":\"c301/audio/bad.mp3\",\"loops\":1,\"operType\":1}}", "100127");
        assertTrue(bad, bad.contains("{\"protocol\":100127,\"data\":{\"url\":\"bad\",\"soundType\":0}}"));

        // The taskbar: the lesson's config, then the page opens tag 1: its first node (a video) plays.
        page("{\"protocol\":100149,\"data\":{\"type\":1,\"configRoot\":\"c301\",\"learnerId\":55,\"learnerSectionId\":301,\"studyStatus\":0}}", "");
        String node = page("{\"protocol\":100151,\"data\":{\"operType\":2,\"tagId\":1,\"learnerLinkId\":77}}", "100150");
        assertTrue(node, node.contains("{\"protocol\":100150,\"data\":{\"operType\":2,\"tagId\":1"));
        assertTrue("the video's progress bar", ((HmVideoProgressMain) field(course.get(), "hmVideoProgressMain")).isShowing());
        // Its sound icon opens the volume panel at the device's volume, and leaves that volume as it was.
        AudioManager sound = (AudioManager) course.get().getSystemService(Context.AUDIO_SERVICE);
        sound.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        click(((PopupWindow) field(field(course.get(), "hmVideoProgressMain"), "popVideoProgress")).getContentView().findViewById(R.id.iv_sound));
        assertEquals(7, sound.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A tap on the taskbar's switch opens its menu: the tag's links.
        PopupWindow taskbarSwitch = field(field(course.get(), "taskbarDirector"), "popSwitch");
        click(taskbarSwitch.getContentView().findViewById(R.id.hm_ivTaskbarSwitch));
        assertTrue(HomePage.dialogShows("认识角色"));

        // The user presses back: no cloud stays over the page.
        HmCloudCoverDialog cloud = field(course.get(), "mCoverDialog");
        course.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        course.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        HomePage.idle();
        assertFalse(cloud.isShowing());

        // The video's end: the link quit, the scratch node brings its cloud, and once the cloud has closed over
        // the page the editor opens with the work the code service made.
        page("{\"protocol\":100151,\"data\":{\"operType\":3,\"is_skip\":2}}", "");
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertSame(cloud, ShadowDialog.getLatestDialog());
        assertTrue(((LottieAnimationView) cloud.findViewById(R.id.hmDialogCloudAnim)).getComposition() != null);
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HmWebViewActivity.class.getName(), editor.getComponent().getClassName());
        HmWebViewRouteItem item = (HmWebViewRouteItem) editor.getSerializableExtra("KEY_ROUTE_ITEM");
        assertTrue(item.getUrl(), item.getUrl().contains("id=100001"));

        // The Scratch editor loads the work; its page submits and closes; the course goes on (the lesson's end).
        ActivityController<HmWebViewActivity> web = Robolectric.buildActivity(HmWebViewActivity.class, editor).setup();
        HomePage.idle();
        WebView view = (WebView) ((ViewGroup) web.get().findViewById(R.id.hm_fl_temp_container)).getChildAt(0);
        assertEquals(item.getUrl(), shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, item.getUrl());
        ((HmScratchBridge) shadowOf(view).getJavascriptInterface("native"))
                .call("{\"action\":\"exitEditor\",\"data\":{\"type\":\"submit\",\"interaction_passOrNot\":1}}");
        assertTrue(eventually(() -> web.get().isFinishing()));
        shadowOf(course.get()).receiveResult(editor, shadowOf(web.get()).getResultCode(), shadowOf(web.get()).getResultIntent());
        String next = answered("\"operType\":1,");
        assertTrue(next, next.contains("{\"protocol\":100134,\"data\":{\"operType\":1}}"));
        assertTrue(next, next.contains("{\"protocol\":100150,\"data\":{\"operType\":1,\"tagId\":1"));
        web.pause().stop().destroy();

        // The page's eye-protect asks for the overlay permission first; its cache view clears the course packages.
        page("{\"protocol\":100132}", "");
        assertTrue(HomePage.dialogShows("权限开启提醒"));
        page("{\"protocol\":100136}", "");
        assertTrue(HomePage.dialogShows("清理缓存"));
        click(find("确认清理"));
        answered("缓存已清理");
        assertFalse(new File(StorageUtils.getCourseCodeDir() + "/kids/course/c301/config/index.json").exists());
    }

    @Test
    public void theCourseRestartedAfterABlackScreenPausesAndResumesWithItsMusicReleased() throws Exception {
        home.signIn("13800000001", "abc123", "小明");
        home.openView("open_program_view", "{}");
        assertTrue(eventually(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        course = Robolectric.buildActivity(HmCourseActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertTrue(eventually(() -> sent().contains("excJs:file://")));

        // The course's background track plays; the page then reports a black screen, the user confirms
        // and the game restarts, its music released.
        File bg = new File(StorageUtils.getCourseCodeDir() + "/kids/course/c301/audio/bg.mp3");
        assertTrue(bg.getParentFile().mkdirs() && bg.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(course.get(), Uri.fromFile(bg)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Map<String, HmMusicAgentV2> tracks = field(course.get(), "mBgMusicMap");
        page("{\"protocol\":100126,\"data\":{\"soundType\":1,\"type\":1,\"url\":\"bg\",\"filePath\":\"c301/audio/bg.mp3\",\"loops\":0,\"operType\":1}}", "");
        assertTrue(tracks.get("bg").getMediaPlayer().isPlaying());
        page("{\"protocol\":100148,\"data\":{\"operType\":2,\"frameRate\":60}}", "100148");
        click(find("好的，马上去"));
        assertTrue(tracks.isEmpty());

        // The user leaves the course and comes back.
        course.pause().resume();
        assertEquals(Lifecycle.State.RESUMED, course.get().getLifecycle().getCurrentState());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static View find(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View found = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) return found;
        }
        throw new AssertionError("no dialog shows " + text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(View view) throws InterruptedException {
        assertTrue(view.performClick());
        HomePage.idle();
    }

    /** The page's message to native; what native sent the page since the last one, once it holds the text expected. */
    private String page(String message, String expected) throws Exception {
        egret().callNativeInterface("webCall", message);
        return answered(expected);
    }

    /** What native sent the page since the last look, once it holds the text expected. */
    private String answered(String expected) throws Exception {
        HomePage.idle();
        eventually(() -> since().contains(expected));
        String since = since();
        seen = egret().getSentMessages().size();
        return since;
    }

    private String since() {
        List<String> all = egret().getSentMessages();
        return String.join("\n", all.subList(seen, all.size()));
    }

    private String sent() {
        EgretNativeAndroid egret = egret();
        return egret == null ? "" : String.join("\n", egret.getSentMessages());
    }

    private EgretNativeAndroid egret() {
        try {
            Field f = HmCourseActivity.class.getDeclaredField("nativeAndroid");
            f.setAccessible(true);
            return (EgretNativeAndroid) f.get(course.get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
