/*
 * Thin static wrapper over the Sensors Analytics SDK for event, timer, login and user-profile
 * reporting. init must run first. It checks that the SDK classes are present, sets the initialized
 * flag, picks the server URL, starts the SDK, registers common properties and records the install
 * with its download channel. Every other method returns without doing anything while the flag is
 * false, so the app keeps working when the SDK is absent. The download channel given to init is
 * kept for later profile updates.
 */
package com.fendadex.obberen.pad.helper2;

import android.app.Application;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.obberen.pad.bean.AppConfigBean;
import com.fendadex.obberen.pad.bean.AppConfigBeanDoKV;
import com.fendadex.obberen.pad.bean.MyInfoBean;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.navigator.config.AppConfigHolder;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsTracker {

    /**
     * Set by init once the SDK class loads, and checked at the start of every other method.
     */
    private static boolean initialized = false;
    private static String productionUrl = "http://analytics.example/sa?project=production";
    private static String defaultUrl = "http://analytics.example/sa?project=default";
    private static String downloadChannel;

    /**
     * Ends the timer started by startTimedEvent for the same name and records the event with the
     * given properties.
     */
    public static void endTimedEvent(String eventName, JSONObject properties) {
        if (!initialized) {
            return;
        }
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventName, properties);
        afterTrack();
    }

    public static void trackEvent(String eventName) {
        if (!initialized) {
            return;
        }
        SensorsDataAPI.sharedInstance().track(eventName);
        afterTrack();
    }

    private static void afterTrack() {
    }

    public static void trackEventWithProperties(String eventName, JSONObject properties) {
        if (!initialized) {
            return;
        }
        SensorsDataAPI.sharedInstance().track(eventName, properties);
        afterTrack();
    }

    public static void init(Application application, String downloadChannel) {
        // the Sensors SDK may be missing from the build
        try {
            // Loading the options class by name throws ClassNotFoundException or
            // NoClassDefFoundError when the SDK is absent, which leaves initialized false.
            Class.forName(SAConfigOptions.class.getName());
            initialized = true;
            LogUtil.logNativeInfo("SensorsDataHelper初始化");
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            LogUtil.logNativeWarnRecord("SensorsDataHelper未初始化", false);
            return;
        }

        SensorsTracker.downloadChannel = downloadChannel;

        AppConfigBean.ModuleConfigBean m = AppConfigBeanDoKV.newInstance().getModule_config();
        if (m != null) {
            AppConfigBean.StringValueConfig sensorConfig = m.getSensors_AnalyticsURL();
            if (sensorConfig != null) {
                String configUrl = sensorConfig.getValue();
                // A configured value that is non-empty and starts with http replaces both URLs.
                // Debug and release builds then report to the same server.
                if (!StringUtils.isEmpty(configUrl) && configUrl.startsWith("http")) {
                    productionUrl = sensorConfig.getValue();
                    defaultUrl = sensorConfig.getValue();
                }
            }
        }

        // Debug builds report to defaultUrl, all others to productionUrl.
        final SAConfigOptions saConfigOptions = new SAConfigOptions(KLConfigs.isDebug() ?
            defaultUrl : productionUrl);

        // APP_START | APP_END | APP_VIEW_SCREEN
        saConfigOptions.setAutoTrackEventType(11).enableLog(KLConfigs
            .isDebug())
            .enableTrackScreenOrientation(true)
            .enableSubProcessFlushData();

        SensorsDataAPI.startWithConfigOptions(application, saConfigOptions);
        // Turns on automatic page-view events for fragments as well.
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();

        try {
            // The SDK attaches super properties to every later event. refreshSuperProperties
            // registers the same two keys again.
            JSONObject superProperties = new JSONObject();
            superProperties.put("platform_type", "Android");
            superProperties.put("product_name", AppConfigHolder.getConfig().getProductName());
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        } catch (JSONException e) {
            LogUtil.logNativeError("设置神策公共属性失败", e);
        }

        // track channel download
        try {
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", downloadChannel);
            // Any failure while recording the install is only printed, so init still finishes.
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ties later events to this user id.
     */
    public static void login2(String uid) {
        if (!initialized) {
            return;
        }
        SensorsDataAPI.sharedInstance()
            .login(uid);
        afterTrack();
    }

    /**
     * A null mine is ignored. The user id comes from the login service, and the signup grade is
     * the login service's label for the attend-class code.
     */
    public static void setUserProfile(MyInfoBean mine) {
        if (!initialized) {
            return;
        }
        if (mine != null) {
            try {
                // A null or empty download channel is stored as an empty string.
                JSONObject profile = new JSONObject()
                    .put("userId", RouterServices.getLoginService().getUid())
                    .put("child_age", mine.getAge())
                    .put("first_payed_time", mine.getFirstPayedTime())
                    .put("student_type", mine.getStudentTypeName())
                    .put("payer_time", mine.getPayedTime())
                    .put("signup_grade", RouterServices.getLoginService().getLabelByCode(mine.getAttendClass()))
                    .put("channel_id", StringUtils.isEmpty(downloadChannel) ? "" : downloadChannel);
                SensorsDataAPI.sharedInstance().profileSet(profile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the SDK to send its queued events now rather than waiting.
     */
    public static void flush2() {
        if (!initialized) {
            return;
        }
        SensorsDataAPI.sharedInstance().flush();
    }

    /**
     * Rebuilds the super properties so product_name takes the current value from AppConfigHolder.
     */
    public static void refreshSuperProperties() {
        if (!initialized) {
            return;
        }
        try {
            JSONObject superProperties = new JSONObject();
            superProperties.put("platform_type", "Android");
            superProperties.put("product_name", AppConfigHolder.getConfig().getProductName());
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        } catch (JSONException e) {
            LogUtil.logNativeError("替换神策公共属性失败", e);
        }
    }

    /**
     * Starts a timer under this name; endTimedEvent with the same name closes it.
     */
    public static void startTimedEvent(String name) {
        if (!initialized) {
            return;
        }
        SensorsDataAPI.sharedInstance().trackTimerStart(name);
        afterTrack();
    }
}
