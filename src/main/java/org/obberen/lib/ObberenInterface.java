package org.obberen.lib;

/**
 * Entry of the obberen native library (loaded by {@link ObberenWebsocketHelper}).
 */
public class ObberenInterface {

    public static native String getObberenLibVersion();
}
