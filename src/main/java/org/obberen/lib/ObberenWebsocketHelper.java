/*
 * Static bridge to the native library. The library loads when this class is first initialized.
 * init hands the application context and asset manager to native code. getWritablePath reads the
 * context that init stored, so it needs init to have run first. The controller's requests go out
 * through the native methods, and native code calls back through the on_* methods. Byte payloads
 * are decoded to strings before they reach JSCommonAPI.
 */
package org.obberen.lib;

import android.content.Context;
import android.content.res.AssetManager;

import com.fendadex.js.JSCommonAPI;
import com.fendadex.obberen.pad.function.log.LogUtil;

/**
 * Static bridge to the obberen native library. The on_* methods log socket events and forward
 * them to JSCommonAPI.
 */
public class ObberenWebsocketHelper {

    private static Context scontext = null;

    static AssetManager assetManager;
    private static final String LOG_TAG = "ObberenWebsocketHelper";

    /**
     * Returns the app's internal files directory from the context saved by init.
     */
    public static String getWritablePath() {
        return scontext.getFilesDir().getAbsolutePath();
    }

    public static void init(Context context) {
        scontext = context;
        assetManager = context.getResources().getAssets();
        nativeSetContext(context, assetManager);
    }

    /**
     * Both arguments are passed straight to native code; the controller uses its boolean result
     * only to decide whether to write an init log line.
     */
    public static native boolean initWithLogFilePath(String filePath, boolean singleFile);

    public static native long createClient(String url);

    public static native void connect(long openId);

    public static native void closeClient(long openId);

    public static native void sendMessage(long openId, String message);

    public static native void initConfigById(long openId, int heartInterval, int overTime, int reconnectInterval, int reconnectTime);

    public static native void setWssVerifyMode(long openId, int sslVerifyMode);

    public static native void setNetworkStatus(boolean hasNetwork);

    //log level, log message, log tag
    public static native void log(String level, String message, String LOG_TAG);

    private static native void nativeSetContext(Context context, AssetManager assetManager);

    public static void on_open(long openId) {
        LogUtil.logNativeVerbose(String.format("websocket on_open 日志.e：%s", "client_id " + openId));
        JSCommonAPI.webSocketOnOpen(openId);
    }

    /**
     * The close reason arrives as bytes and is decoded with the platform default charset.
     */
    public static void on_close(long openId, int code, byte[] message) {
        String reason = new String(message);
        LogUtil.logNativeVerbose(String.format("websocket on_close 日志.e：%s", "closeCode " + code + " closeReason " + reason));
        JSCommonAPI.webSocketOnClose(openId, code, reason);
    }

    /**
     * Unlike the other callbacks, incoming messages are not logged, only decoded and forwarded.
     */
    public static void on_message(long openId, byte[] message) {
        String receiveData = new String(message);
        JSCommonAPI.webSocketOnMessage(openId, receiveData);
    }

    public static void on_reportData(String json) {
        LogUtil.logNativeVerbose(String.format("websocket on_reportData 日志.e：%s", json));
        JSCommonAPI.reportData(json);
    }

    /**
     * Only logged; nothing is forwarded to JSCommonAPI.
     */
    public static void on_reportString(String logInfo) {
        LogUtil.logNativeVerbose(String.format("websocket on_reportString 日志.e：%s", logInfo));
    }

    public static void on_reconnect(long openId, int actionId) {
        LogUtil.logNativeVerbose(String.format("websocket on_reconnect 日志.e：%s", "client_id " + openId + " actionId : " + actionId));
        JSCommonAPI.webSocketOnReconnect(openId, actionId);
    }

    static {
        System.loadLibrary("obberen");
    }
}
