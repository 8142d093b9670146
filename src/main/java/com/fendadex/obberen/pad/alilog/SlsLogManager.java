/*
 * Owns two SLS producers, one for the normal logstore and one for socket logs, and feeds them logs
 * enriched with device, app, network and user fields. Writes pass from logNormal or logSocket to
 * writeCommonLog and then to writeLog, which picks the producer and hands the log over even before
 * it has credentials. Credentials come from refreshToken, which fetches a token and either
 * initialises or updates both producers. It runs when a write finds a producer not ready for a
 * logged-in user, or when an upload reports an unauthorized response. The refreshing flag and
 * retryCount are shared by these paths and by the upload callback.
 */
package com.fendadex.obberen.pad.alilog;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.blankj.utilcode.util.Utils;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.DeviceUtils2;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.bean.AliLogToken;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper.AppConfigReader;
import com.fendadex.obberen.pad.helper2.DeviceIdUtil;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.sensorsdata.analytics.android.sdk.util.AppInfoUtils;
import com.sensorsdata.analytics.android.sdk.util.DeviceUtils;
import com.sensorsdata.analytics.android.sdk.util.NetworkUtils;
import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SLS日志收集管理类
 */
public class SlsLogManager {

    private static SlsLogManager instance;
    private final SlsLogProducer normalWriter;
    private final SlsLogProducer socketWriter;
    /**
     * Counts token requests since the last upload that was not unauthorized; refreshToken stops
     * requesting after three.
     */
    private int retryCount;
    private boolean refreshing = false;
    /**
     * Resolved once when the manager is created and used for every later parameter lookup.
     */
    private Application application = Utils.getApp();

    public SlsLogManager() {
        // One callback serves both producers, so an unauthorized result from either starts a
        // refresh unless one is already running. Any other result resets the retry count.
        LogProducerCallback callback = new LogProducerCallback() {
            @Override
            public void onCall(int resp, String errorMessage, String requestId, int insertCount, int insertBytes) {
                if (LogProducerResult.fromInt(resp) == LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED) {
                    if (!refreshing) {
                        LogUtil.logError("slsLog", "---token已过期重新获取---");
                        refreshToken();
                    }
                } else {
                    retryCount = 0;
                }
            }
        };
        normalWriter = new SlsLogProducer(AppConfigHolder.getConfig().getNormalLogstore(), callback);
        socketWriter = new SlsLogProducer(AppConfigHolder.getConfig().getSocketLogstore(), callback);
    }

    /**
     * Creates the single manager lazily on first use; the constructor reads logstore names from
     * AppConfigHolder, so that config has to be in place by then.
     */
    public static SlsLogManager getInstance() {
        if (instance == null) {
            synchronized (SlsLogManager.class) {
                if (instance == null) {
                    instance = new SlsLogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the manager, so the readiness check, the possible refresh and the write
     * happen as one step per log.
     */
    private synchronized void writeLog(int logType, SLSLog SLSLog) {
        try {
            if (!AppConfigReader.isAliArmsLogEnabled()) {
                LogUtil.logInfo("slsLog", "关闭日志功能");
                return;
            }
            SlsLogProducer writer = normalWriter;
            if (1002 == logType) {
                //socket相关日志放一起
                writer = socketWriter;
            }
            // The token request is asynchronous, so this log is still written right away; a
            // producer without a client keeps it in memory until a later write.
            if (!writer.isReady() && RouterServices.getLoginService().isLoggedIn() && AppConfigReader.isAliArmsLogEnabled()) {
                if (!refreshing) {
                    refreshToken();
                }
            }
            writer.write(SLSLog);
        } catch (Exception e) {
            LogUtil.logError("slsLog", "slsLog---" + e.getMessage());
        }
    }

    /**
     * 写入默认logStore
     *
     * @param log 日志
     */
    public void logNormal(SLSLog log) {
        writeCommonLog(1001, log);
    }

    /**
     * 写入socket logStore
     *
     * @param log 日志
     */
    public void logSocket(SLSLog log) {
        writeCommonLog(1002, log);
    }


    /**
     * A null log is dropped before any fields are added. Common fields are added to the log before
     * routing, so every store receives them.
     */
    private void writeCommonLog(int logType, SLSLog log) {
        if (null == log) {
            return;
        }
        Map<String, String> param = buildCommonParams();
        log.putAllContent(param);
        writeLog(logType, log);
    }

    /**
     * If any lookup throws, the fields gathered before it are still returned. The map is rebuilt
     * on each write, so event_time is the write time and distinct_id follows the current login:
     * the uid when logged in, otherwise the device id.
     */
    protected Map<String, String> buildCommonParams() {
        Map<String, String> map = new HashMap<>();
        try {
            map.put("user_type", "2");
            map.put("device_id", DeviceIdUtil.getDeviceId(application));
            map.put("app_name", "student");
            map.put("app_version", AppInfoUtils.getAppVersionName(application));
            map.put("platform_type", DeviceUtils2.isPad() ? "pad" : "phone");
            map.put("brand", Build.BRAND);
            map.put("manufacturer", DeviceUtils.getManufacturer());
            map.put("model", DeviceUtils.getModel());
            map.put("os", "Android");
            map.put("os_version", DeviceUtils.getOS());
            String conn = NetworkUtils.networkType(application);
            // wifi is "1" only when the network type is exactly "WIFI"; a "NULL" type omits
            // user_network_env.
            map.put("wifi", "WIFI".equals(conn) ? "1" : "0");
            if (!"NULL".equals(conn)) {
                map.put("user_network_env", conn);
            }
            String carrier = SensorsDataUtils.getCarrier(application);
            if (!TextUtils.isEmpty(carrier)) {
                map.put("carrier", carrier);
            }
            map.put("lib", "Android");
            map.put("lib_version", "1.0");

            if (RouterServices.getLoginService().isLoggedIn()) {
                map.put("distinct_id", RouterServices.getLoginService().getUid());
            } else {
                map.put("distinct_id", DeviceIdUtil.getDeviceId(application));
            }
            map.put("event_time", String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * The flag is raised before the retry check, and the response and error handlers clear it on
     * the main thread after the request finishes. Example: after three requests with no
     * non-unauthorized upload in between, retryCount is 3 and the method returns without a fourth
     * request.
     */
    public void refreshToken() {
        refreshing = true;
        if (retryCount >= 3) {
            return;
        }
        retryCount++;
        ApiService.getInstance().getBaseApi()
                .tokenRequest()
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<HttpResponse<AliLogToken>>() {
                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        refreshing = false;
                        LogUtil.logError("slsLog", "---token获取失败---" + t.getMessage());
                    }

                    @Override
                    public void onNext(HttpResponse<AliLogToken> response) {
                        // Only a 200 response with data is applied. Each producer gets resetToken
                        // if it already has a client and config; otherwise initProducer creates
                        // them.
                        if (response != null && response.getCode() == 200 && response.getData() != null) {
                            LogUtil.logInfo("slsLog", "---token获取成功---");
                            if (normalWriter.isReady()) {
                                normalWriter.resetToken(response.getData().getAccessKeyId(), response.getData().getAccessKeySecret(), response.getData().getSecurityToken());
                            } else {
                                normalWriter.initProducer(response.getData().getAccessKeyId(), response.getData().getAccessKeySecret(), response.getData().getSecurityToken());
                            }
                            if (socketWriter.isReady()) {
                                socketWriter.resetToken(response.getData().getAccessKeyId(), response.getData().getAccessKeySecret(), response.getData().getSecurityToken());
                            } else {
                                socketWriter.initProducer(response.getData().getAccessKeyId(), response.getData().getAccessKeySecret(), response.getData().getSecurityToken());
                            }
                        }
                        refreshing = false;
                    }
                });
    }

}
