// Stand-in for the Egret Native runtime (vendor jar, not on Maven Central): a plain stand-in that runs
// no engine. initialize gives an empty root view and reports the states "starting" then "running" to
// the "@onState" interface; messages the app sends to the page are kept and handed to the listener;
// callNativeInterface plays a message from the page to a registered interface.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import egret.nativeandroid.launch.EgretLaunchConfig;
import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid implements EgretLaunchConfig {
    /** Hears what the app sends to the game page. */
    public interface PageListener {
        void onCallExternalInterface(String name, String message);
    }

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public boolean enableGLBatch;
    }

    private static volatile PageListener pageListener;
    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String> sent = new ArrayList<>();
    private FrameLayout rootFrameLayout;
    private String url;
    private boolean paused;

    public EgretNativeAndroid(Context context) { this.context = context; }

    public static void setPageListener(PageListener listener) { pageListener = listener; }

    /** The stand-in draws nothing, so it needs no OpenGL ES 2.0. */
    public boolean checkGlEsVersion() { return true; }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) return false;
        this.url = url;
        rootFrameLayout = new FrameLayout(context);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callNativeInterface("@onState", "{\"state\":\"starting\"}"));
        main.post(() -> callNativeInterface("@onState", "{\"state\":\"running\"}"));
        return true;
    }

    public FrameLayout getRootFrameLayout() { return rootFrameLayout; }

    public String getUrl() { return url; }

    @Override
    public void registerInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        synchronized (sent) { sent.add(name + ":" + message); }
        PageListener l = pageListener;
        if (l != null) l.onCallExternalInterface(name, message);
    }

    public List<String> getSentMessages() { synchronized (sent) { return new ArrayList<>(sent); } }

    /** A message from the game page to the interface registered under name; false when none is. */
    public boolean callNativeInterface(String name, String message) {
        INativePlayer.INativeInterface target = interfaces.get(name);
        if (target == null) return false;
        target.callback(message);
        return true;
    }

    public void pause() { paused = true; }

    public void resume() { paused = false; }

    public boolean isPaused() { return paused; }

    public void exitGame() {
        interfaces.clear();
        rootFrameLayout = null;
    }
}
