/*
 * Builds a device-check report. Six fields come from the caller through setters, and the rest are
 * filled from system and library calls each time an instance is constructed: OS label, app
 * version, first CPU ABI, MAC address, network type, OS release, and brand, model and SDK name.
 * Those values are therefore fixed at construction time and are not refreshed later.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Build;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.fendadex.obberen.pad.config.KLConfigs;

public class CheckDevice {
    private String course_error_type;
    private String network_status;
    private String user_checked_camera;
    private String user_checked_mic;
    private String user_checked_spk;
    private String uuid;

    /**
     * The four sys_check_* values start at "1", and no method here changes them.
     */
    private String sys_check_camera = "1"; // 摄像头正常
    private String sys_check_mic = "1"; // 麦克风正常
    private String sys_check_spk = "1"; // 扬声器正常
    private String sys_check_course = "1"; // 媒体资源正常
    private String os = "Android"; // 操作系统
    private String version_number = KLConfigs.versionName(); // 版本号
    /**
     * Takes the first entry of DeviceUtils.getABIs(). An empty array would throw during construction.
     */
    private String cpu = DeviceUtils.getABIs()[0]; // cpu类型
    private String mac_address = DeviceUtils.getMacAddress();
    /**
     * Holds "4G" when NetworkUtils.is4G() returns true. Every other network state, including no
     * connection, is recorded as "WIFI".
     */
    private String network_type = NetworkUtils.is4G() ? "4G" : "WIFI"; // 网络类型
    private String ios_service = "Android " + Build.VERSION.RELEASE;
    /**
     * Example: brand "B", model "M" and SDK name "S" produce "B M,S".
     */
    private String use_device = Build.BRAND + " " + Build.MODEL + "," + DeviceUtils.getSDKVersionName();

    public void setCourseErrorType(String course_error_type) {
        this.course_error_type = course_error_type;
    }

    public void setNetworkStatus(String network_status) {
        this.network_status = network_status;
    }

    public void setUserCheckedCamera(String user_checked_camera) {
        this.user_checked_camera = user_checked_camera;
    }

    public void setUserCheckedMic(String user_checked_mic) {
        this.user_checked_mic = user_checked_mic;
    }

    public void setUserCheckedSpk(String user_checked_spk) {
        this.user_checked_spk = user_checked_spk;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
