// Stand-in for the host-side runtime proxy of the LayaAir runtime (vendor jar, not on Maven Central):
// answers the engine's questions about cache directories from the activity's own directories.
package layaair.game;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import layaair.game.IMarket.IPluginRuntimeProxy;

public class RuntimeProxy implements IPluginRuntimeProxy {
    private final Context context;

    public RuntimeProxy(Activity activity) { this.context = activity; }

    @Override
    public Object laya_get_value(String key) {
        if ("CacheDir".equals(key)) return context.getCacheDir().getAbsolutePath();
        if ("CacheDirInSdcard".equals(key)) {
            File dir = context.getExternalCacheDir();
            return dir != null ? dir.getAbsolutePath() : null;
        }
        return null;
    }
}
