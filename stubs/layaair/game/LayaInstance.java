// Stand-in for the LayaAir runtime holder (vendor side, not on Maven Central): one engine for the app,
// built on the stand-in GameEngine (no engine code runs), plus the Laya state as LiveData; owners
// subscribed with subLayaLife hear when the state becomes RELEASED or STARTED.
package layaair.game;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fendadex.obberen.pad.ui.laya2.LayaState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import layaair.game.Market.GameEngine;

public class LayaInstance {
    /** The runtime is LayaAir 2.x and takes H5 UE bundles of this version. */
    private static final boolean LAYA_2X = true;
    private static final int H5_UE_VERSION = 2;

    public interface LifeCallBack {
        void onRelease();
        void onStarted();
    }

    private static final Map<Object, LifeCallBack> LIFE_CALLBACKS = new LinkedHashMap<>();
    private static final MutableLiveData<LayaState> STATE = new MutableLiveData<LayaState>() {
        @Override
        public void setValue(LayaState value) {
            super.setValue(value);
            List<LifeCallBack> callbacks;
            synchronized (LIFE_CALLBACKS) { callbacks = new ArrayList<>(LIFE_CALLBACKS.values()); }
            for (LifeCallBack cb : callbacks) {
                if (value == LayaState.STATE_RELEASED) cb.onRelease();
                else if (value == LayaState.STATE_STARTED) cb.onStarted();
            }
        }
    };
    private static LayaInstance instance;

    private Activity activity;
    private GameEngine engine;
    private String url;

    private LayaInstance(Activity activity) { this.activity = activity; }

    public static synchronized LayaInstance getInstance(Activity activity) {
        if (instance == null) instance = new LayaInstance(activity);
        else if (activity != null && instance.activity != activity) instance.activity = activity;
        return instance;
    }

    public static LiveData<LayaState> getLiveData() { return STATE; }

    public static MutableLiveData<LayaState> getSingleLiveData() { return STATE; }

    public static void subLayaLife(Object owner, LifeCallBack callBack) {
        synchronized (LIFE_CALLBACKS) { LIFE_CALLBACKS.put(owner, callBack); }
    }

    public static void unSubLayaLife(Object owner) {
        synchronized (LIFE_CALLBACKS) { LIFE_CALLBACKS.remove(owner); }
    }

    public static boolean isLaya2xVersion() { return LAYA_2X; }

    public static int getH5UeVersion() { return H5_UE_VERSION; }

    /** Starts the engine on the given page; until then there is no game view. */
    public void setUrl(String url) {
        this.url = url;
        if (engine == null) {
            engine = new GameEngine(activity);
            engine.game_plugin_set_runtime_proxy(new RuntimeProxy(activity));
        }
        engine.game_plugin_set_option("gameUrl", url);
        engine.game_plugin_init(3);
    }

    public String getUrl() { return url; }

    public View getGameView() { return engine != null ? engine.game_plugin_get_view() : null; }

    public void removeParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public void onPause(Activity activity) { if (engine != null) engine.game_plugin_onPause(); }

    public void onResume(Activity activity) { if (engine != null) engine.game_plugin_onResume(); }

    public void onDestroy() {
        if (engine != null) {
            engine.game_plugin_onStop();
            engine.game_plugin_onDestory();
            engine = null;
        }
    }
}
