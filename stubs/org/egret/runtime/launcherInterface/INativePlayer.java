// Stand-in for the Egret Native runtime (vendor jar, not on Maven Central): a named interface the game
// page calls with a string.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
