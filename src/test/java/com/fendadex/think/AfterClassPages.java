package com.fendadex.think;

import androidx.fragment.app.Fragment;

import com.fendadex.obberen.pad.enums.BridgeAction;
import com.fendadex.obberen.pad.ui.fragment.HomePage;

import layaair.game.browser.ConchJNI;

/** What the after-class job tests share: waiting for a page on the home's stack, the course page's calls into native. */
public final class AfterClassPages {
    private AfterClassPages() {
    }

    /** Idles until a page of this type is resumed on the home's stack (course packages download on a worker; a loaded host takes its time). */
    public static <T extends Fragment> T awaitPage(HomePage home, Class<T> type) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            for (Fragment f : home.controller.get().getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isResumed()) return type.cast(f);
            }
            HomePage.idle();
        }
        throw new AssertionError("not shown: " + type.getSimpleName() + " in " + home.controller.get().getSupportFragmentManager().getFragments());
    }

    /** The home page asks for the app's configuration (requestData, arkKey appConfig), as it does on opening; native keeps it. */
    public static void loadAppConfig(HomePage home) throws Exception {
        HomePage.page("{\"action\":\"requestData\",\"msgid\":\"cfg\",\"data\":{\"domain\":\"" + home.server.getBaseUrl()
                + "\",\"path\":\"/api/aic-config/open-api/appConfig\",\"param\":{\"arkKey\":\"appConfig\"}}}");
        for (int i = 0; i < 30 && com.fendadex.obberen.pad.helper.GlobalState.getAppConfig() == null; i++) HomePage.idle();
    }

    /** The shared course packages as the home's course list hands them over ({"liveChapterConfig":{courseSdk, courseShare, courseVersion}}). */
    public static String publicConfig(HomePage home) {
        com.google.gson.JsonObject live = new com.google.gson.JsonObject();
        for (String name : new String[]{"courseSdk", "courseShare", "courseVersion"}) {
            java.util.Map<String, byte[]> files = new java.util.LinkedHashMap<>();
            files.put(name + ".js", null);
            home.server.publishResource(name, files);
            live.add(name, home.server.resourceConfig(name));
        }
        com.google.gson.JsonObject config = new com.google.gson.JsonObject();
        config.add("liveChapterConfig", live);
        return config.toString();
    }

    /** A courseware's config as the page sends it with a task ({"liveChapterConfig":{thisConfig, publicConfig}}), its package published. */
    public static com.google.gson.JsonObject courseConfig(HomePage home, String resource) {
        java.util.Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        files.put("index.js", null);
        home.server.publishResource(resource, files);
        com.google.gson.JsonObject live = new com.google.gson.JsonObject();
        live.add("thisConfig", home.server.resourceConfig(resource));
        live.add("publicConfig", com.google.gson.JsonParser.parseString(publicConfig(home)).getAsJsonObject().get("liveChapterConfig"));
        com.google.gson.JsonObject config = new com.google.gson.JsonObject();
        config.add("liveChapterConfig", live);
        return config;
    }

    /** The images the courseware saves as answer screenshots: a 1-pixel PNG written to the cache. */
    public static java.io.File answerShot(String name) throws java.io.IOException {
        java.io.File shot = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(shot.toPath(), PNG);
        return shot;
    }

    public static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", android.util.Base64.DEFAULT);

    /** The course page's noticeNative call into native, as the Laya runtime makes it. */
    public static void layaNotice(String type, String data) throws Exception {
        ConchJNI.callJava("com.fendadex.js.JSInterface", "callJsEvent", BridgeAction.noticeNative,
                "{\"cmd\":\"noticeNative\",\"args\":{\"type\":\"" + type + "\",\"data\":" + data + "}}");
        HomePage.idle();
    }
}
