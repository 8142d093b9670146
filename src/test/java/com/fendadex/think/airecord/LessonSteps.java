package com.fendadex.think.airecord;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.HomePage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import layaair.game.browser.ConchJNI;

/** The steps the recorded-lesson and video tests share: the device, the courseware's calls, a video played through. */
final class LessonSteps {
    private LessonSteps() {
    }

    /** A device with room for the course packages (the JVM host's StatFs reports none) whose user allows the camera (the lesson shows the child's own preview). */
    static void deviceReady() {
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The courseware is ready: its state prepared, its SDK ready. */
    static void coursewareReady() throws Exception {
        laya(BridgeAction.sendCourseStateToNative, "{\"args\":{\"state\":\"prepared\"}}");
        laya(BridgeAction.mate, "{\"mainType\":2,\"minorType\":\"sdkReady\"}");
    }

    /** The player's video (the view itself or the first one in it) played to its end. */
    static void playedThrough(View player) throws Exception {
        shadowOf(video(player)).getOnCompletionListener().onCompletion(null);
        HomePage.idle();
    }

    private static VideoView video(View view) {
        if (view instanceof VideoView) return (VideoView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = video(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static void record(String action, String more) throws Exception {
        laya(BridgeAction.sendRecordDataToNative, "{\"cmd\":\"sendRecordDataToNative\",\"args\":{\"type\":\"playRecord\",\"action\":\"" + action + "\"" + more + "}}");
    }

    static void laya(BridgeAction action, String message) throws Exception {
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", action, message);
        HomePage.idle();
    }

    /** A video course's param as the home page sends it: the camp and its one chapter, with its video. */
    static JsonObject videoCourse(int campId, String chapterName, int liveId, int relationId, String gameUrl, String videoUrl) {
        JsonObject thisConfig = new JsonObject();
        thisConfig.addProperty("videoUrl", videoUrl);
        thisConfig.addProperty("publicVersion", "1");
        JsonObject record = new JsonObject();
        record.add("thisConfig", thisConfig);
        JsonObject config = new JsonObject();
        config.add("recordChapterConfig", record);
        JsonObject live = new JsonObject();
        live.add("thisConfig", new JsonObject());
        config.add("liveChapterConfig", live);
        JsonObject chapter = new JsonObject();
        chapter.addProperty("chapterName", chapterName);
        chapter.addProperty("liveId", liveId);
        chapter.addProperty("relationId", relationId);
        chapter.addProperty("gameUrl", gameUrl);
        chapter.add("courseConfig", config);
        JsonArray chapters = new JsonArray();
        chapters.add(chapter);
        JsonObject data = new JsonObject();
        data.addProperty("campId", campId);
        data.add("chapterList", chapters);
        JsonObject param = new JsonObject();
        param.addProperty("courseIndex", 0);
        param.addProperty("isEvaluateDimension", 0);
        param.add("data", data);
        return param;
    }
}
