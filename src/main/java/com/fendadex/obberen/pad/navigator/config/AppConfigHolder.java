package com.fendadex.obberen.pad.navigator.config;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;

/**
 * The app's keys for the outside services (WeChat, Aliyun SLS and HA, Sensors, Agora, Tencent
 * RTC, captcha). They are read from the build's manifest meta-data under the names below; a key
 * the build does not set reads as "". Also knows whether this is the alternate package of the app.
 */
public final class AppConfigHolder {

    /** The app's main package; a build under any other package name is the alternate one. */
    private static final String MAIN_PACKAGE = "com.fendadex.obberen.pad";

    private static final AppConfigHolder CONFIG = new AppConfigHolder();

    private static volatile String packageName = MAIN_PACKAGE;

    private Bundle metaData;

    private AppConfigHolder() {
    }

    public static AppConfigHolder getConfig() {
        return CONFIG;
    }

    public static void setPackageName(String name) {
        if (name != null) {
            packageName = name;
        }
    }

    public static boolean isAlternatePackage() {
        return !MAIN_PACKAGE.equals(packageName);
    }

    private synchronized String value(String key) {
        if (metaData == null) {
            try {
                metaData = Utils.getApp().getPackageManager()
                        .getApplicationInfo(Utils.getApp().getPackageName(), PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (metaData == null) {
                metaData = new Bundle();
            }
        }
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public String getWeChatAppId() {
        return value("WECHAT_APP_ID");
    }

    public String getWechatAppSecret() {
        return value("WECHAT_APP_SECRET");
    }

    public String getAgoraAppId() {
        return value("AGORA_APP_ID");
    }

    public String getTencentAppId() {
        return value("TENCENT_RTC_APP_ID");
    }

    public String getProductName() {
        return value("SENSORS_PRODUCT_NAME");
    }

    public String getCaptchaId() {
        return value("CAPTCHA_ID");
    }

    public String getEndpoint() {
        return value("SLS_ENDPOINT");
    }

    public String getProject() {
        return value("SLS_PROJECT");
    }

    public String getTopic() {
        return value("SLS_TOPIC");
    }

    public String getNormalLogstore() {
        return value("SLS_NORMAL_LOGSTORE");
    }

    public String getSocketLogstore() {
        return value("SLS_SOCKET_LOGSTORE");
    }

    public String getAppKey() {
        return value("ALI_HA_APP_KEY");
    }

    public String getAppSecret() {
        return value("ALI_HA_APP_SECRET");
    }

    public String getRsaPublicKey() {
        return value("ALI_HA_RSA_PUBLIC_KEY");
    }

    /** Opens the app's page in the app store, where the new version is installed. */
    public void startUpgrade(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
