// Stand-in for the LayaAir runtime plugin API (vendor jar, not on Maven Central): what the host
// tells the engine (cache directories ...).
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
    Object laya_get_value(String key);
}
