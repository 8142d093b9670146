// Stand-in for the Egret Native runtime's launch side (vendor jar, not on Maven Central): where the host
// registers the interfaces the game page may call.
package egret.nativeandroid.launch;

import org.egret.runtime.launcherInterface.INativePlayer;

public interface EgretLaunchConfig {
    void registerInterface(String name, INativePlayer.INativeInterface nativeInterface);
}
