/*
 * Wraps the native websocket library behind one process-wide controller that loads it lazily and
 * forwards JSON-encoded requests to it. nativeSocketState drives everything. While it is 0, each
 * isSupported call may try to initialize. At 1, calls pass through to ObberenWebsocketHelper. At
 * -1, they are skipped for the rest of the process. A caught exception in any forwarding method
 * sets -1 and reports the message through SlsEventLogger, so one failure switches off all later
 * socket calls.
 */
package org.obberen.lib;

import com.blankj.utilcode.util.Utils;
import com.fendadex.common.log.AppLog;
import com.fendadex.obberen.pad.alilog.SlsEventLogger;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.FeatureGate;
import com.fendadex.obberen.pad.helper2.CpuAbiUtil;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: native socket控制器模块
 */
public class NativeSocketController {
    /**
     * Created eagerly when the class loads, so the ABI check in the constructor runs once.
     */
    static private final NativeSocketController instance = new NativeSocketController();

    static public synchronized NativeSocketController getInstance() {
        return instance;
    }

    /**
     * Non-ARM devices start at -1, so isSupported returns false without ever touching the native
     * library.
     */
    private NativeSocketController() {
        if (!CpuAbiUtil.isArm()) {
            AppLog.debug("WebSocketController setWssVerifyMode:  x86 is not support!");
            nativeSocketState = -1;
        }
    }

    /**
     * Acts only while the state is 0. It sets 1 as soon as init returns, so a missing log
     * directory or a failed log setup still leaves the socket usable. It catches Throwable rather
     * than Exception so that Errors, such as a failed library load, also end in -1.
     */
    private boolean initNativeSocket() {
        if (nativeSocketState == 0) {
            try {
                ObberenWebsocketHelper.init(Utils.getApp());
                nativeSocketState = 1;
                File Logdir = StorageUtils.getLogsRootDir();
                // Native file logging is set up only when the logs directory already exists;
                // otherwise that step is skipped silently.
                if (Logdir.exists()) {
                    final boolean isInitNativeLogFlg = ObberenWebsocketHelper.initWithLogFilePath(Logdir.getAbsolutePath(), true);
                    String ver = ObberenInterface.getObberenLibVersion();
                    String msg = String.format("websocket isInitNativeLogFlg 日志.e：%s, libVer: %s", isInitNativeLogFlg, ver);
                    LogUtil.logNativeVerbose(msg);
                    if (isInitNativeLogFlg)
                        ObberenWebsocketHelper.log("info", "init ObberenInterface obberen ver is : " + ver, "init");
                }
            } catch (Throwable e) {
                nativeSocketState = -1;
                reportError(e.getMessage());
            }
        }
        return nativeSocketState == 1;
    }

    private void reportError(String error) {
        SlsEventLogger.stop("native_socket_exception").errorCode("E4").errorMsg(error).send();
    }

    /**
     * The argument is a JSON object, not a bare URL; only its "fullUrl" string reaches native
     * code. It returns -1 when the controller is unsupported or anything throws, otherwise the
     * value from native createClient. For example, {"fullUrl": "..."} forwards that string.
     */
    public long createClient(String websocketUrl) {
        long result = -1;
        if (isSupported()) {
            try {
                JSONObject jsonObject = new JSONObject(websocketUrl);
                String fullUrl = jsonObject.getString("fullUrl");
                LogUtil.logNativeInfo(String.format("websocket createClient 日志：%s", websocketUrl));
                result = ObberenWebsocketHelper.createClient(fullUrl);
                AppLog.verbose("WebSocketController createClient: " + websocketUrl);

            } catch (Exception e) {
                nativeSocketState = -1;
                reportError(e.getMessage());
            }
        }
        LogUtil.logNativeInfo("websocket createClient当前nativeSocketState ==" + nativeSocketState);
        return result;
    }

    /**
     * Reads the id from the "edpId" key, while sendMessage reads "endpointId". Only JSONException
     * is caught here.
     */
    public void connect(String openId) {
        if (isSupported()) {
            try {
                AppLog.verbose("WebSocketController connect: " + openId);
                LogUtil.logNativeInfo(String.format("websocket connect 日志：%s", openId));
                JSONObject jsonObject = new JSONObject(openId);
                long open_id = jsonObject.getLong("edpId");
                ObberenWebsocketHelper.connect(open_id);
            } catch (JSONException e) {
                nativeSocketState = -1;
                reportError(e.getMessage());
            }
        }
        LogUtil.logNativeInfo("websocket connect当前nativeSocketState ==" + nativeSocketState);
    }

    /**
     * Input such as {"endpointId": 5, "message": "hi"} becomes sendMessage(5, "hi").
     */
    public void sendMessage(String message) {
        if (isSupported()) {
            try {
                AppLog.verbose("WebSocketController sendMessage: " + message);
                LogUtil.logNativeInfo(String.format("websocket sendMessage 日志：%s", message));
                JSONObject jsonObject = new JSONObject(message);
                long openId = jsonObject.getLong("endpointId");
                String mBmessage = jsonObject.getString("message");
                ObberenWebsocketHelper.sendMessage(openId, mBmessage);
            } catch (Exception e) {
                nativeSocketState = -1;
                reportError(e.getMessage());
            }
        }
        LogUtil.logNativeInfo("websocket sendMessage当前nativeSocketState ==" + nativeSocketState);
    }

    /**
     * All five keys are required; a missing or non-numeric one makes getInt/getLong throw and sets
     * the state to -1. maxRepeat is passed as the native method's last argument, named
     * reconnectTime there. Example:
     * {"edpId":7,"heartInterval":30,"overTime":10,"reconnectInterval":5,"maxRepeat":3} gives
     * initConfigById(7, 30, 10, 5, 3).
     */
    public void initConfig(String message) {
        if (isSupported()) {
            try {
                LogUtil.logNativeInfo(String.format("websocket initConfigById 日志：%s", message));
                JSONObject jsonObject = new JSONObject(message);
                long openId = jsonObject.getLong("edpId");
                int heartInterval = jsonObject.getInt("heartInterval");
                int overTime = jsonObject.getInt("overTime");
                int reconnectInterval = jsonObject.getInt("reconnectInterval");
                int maxRepeat = jsonObject.getInt("maxRepeat");
                AppLog.verbose("WebSocketController initConfigById: " + message);
                ObberenWebsocketHelper.initConfigById(openId, heartInterval, overTime, reconnectInterval, maxRepeat);
            } catch (Exception e) {
                nativeSocketState = -1;
                reportError(e.getMessage());
            }
        }
        LogUtil.logNativeInfo("websocket initConfigById当前nativeSocketState ==" + nativeSocketState);
    }

    /**
     * The int id is widened to long for the native call.
     */
    public void closeClient(int openId) {
        if (isSupported()) {
            try {
                ObberenWebsocketHelper.closeClient(openId);
            } catch (Exception e) {
                nativeSocketState = -1;
                reportError(e.getMessage());
            }
        }
        LogUtil.logNativeInfo("websocket closeClient当前nativeSocketState ==" + nativeSocketState);
    }

    /**
     * Checks the state directly instead of calling isSupported, so it never triggers
     * initialization; before a successful init it does nothing.
     */
    public void setNetworkStatus(boolean hasNetwork) {
        if (nativeSocketState == 1) {
            try {
                ObberenWebsocketHelper.setNetworkStatus(hasNetwork);
            } catch (Exception e) {
                nativeSocketState = -1;
                reportError(e.getMessage());
            }
        }
    }

    /**
     * In state 0 it initializes only when the live-socket feature gate is on. With the gate off
     * the state stays 0, so a later call checks the gate again.
     */
    public boolean isSupported() {
        if (nativeSocketState == 1) {
            return true;
        }
        else if (nativeSocketState == -1) {
            return false;
        }

        try {
            if (FeatureGate.isLiveSocketEnabled() && initNativeSocket()) {
                LogUtil.logNativeInfo("WebSocketController isSupportNativeSocket.open uid:" + RouterServices.getLoginService().getUid());
            }
            else {
                LogUtil.logNativeInfo("isSupportNativeSocket.close uid:" + RouterServices.getLoginService().getUid());
            }
        } catch (Exception e) {
            reportError("isOpenNativeSocket: " + e.getMessage());
        }

        return (nativeSocketState == 1);
    }

    private int nativeSocketState = 0; // 0-未初始化  1-已经成功初始化  -1 插件加载失败
}
