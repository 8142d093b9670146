// Stand-in for the LayaAir engine plugin (vendor jar, not on Maven Central): a plain stand-in that runs
// no engine code. It keeps its options and gives an empty view where the game would draw; the game
// URL is announced to ConchJNI's listener as a setHref script.
package layaair.game.Market;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.browser.ConchJNI;

public class GameEngine implements IPlugin {
    private final Context context;
    private final Map<String, String> options = new HashMap<>();
    private IPluginRuntimeProxy proxy;
    private View view;
    private boolean paused, destroyed;

    public GameEngine(Context context) { this.context = context; }

    @Override public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) { this.proxy = proxy; }
    @Override public void game_plugin_set_option(String key, String value) { options.put(key, value); }

    @Override
    public void game_plugin_init(int threadMode) {
        if (view == null) view = new FrameLayout(context);
        String url = options.get("gameUrl");
        if (url != null) ConchJNI.RunJS("window.location.setHref('" + url + "')");
    }

    @Override public View game_plugin_get_view() { return view; }
    @Override public void game_plugin_onPause() { paused = true; }
    @Override public void game_plugin_onResume() { paused = false; }
    @Override public void game_plugin_onStop() { paused = true; }
    @Override public void game_plugin_onDestory() { destroyed = true; view = null; }

    public String getOption(String key) { return options.get(key); }
    public IPluginRuntimeProxy getRuntimeProxy() { return proxy; }
    public boolean isPaused() { return paused; }
    public boolean isDestroyed() { return destroyed; }
}
