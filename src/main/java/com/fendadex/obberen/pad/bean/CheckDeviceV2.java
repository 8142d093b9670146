/*
 * Holds one device-check report as string fields. The constructor fills in the device identity
 * (brand and model, OS release, first ABI, MAC address, app version name) and presets several
 * camera, speaker and mic flags to "1" or "0". Callers fill in the remaining fields through
 * setters. Two methods derive values instead of just storing them. checkNetwork_status turns
 * edu_conn and sound_network into network_status, so both must be set before it runs. setCdn_check
 * turns CDN host timings into a JSON object string.
 */
package com.fendadex.obberen.pad.bean;

import android.os.Build;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.util.NetworkTypes;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.http.tool.speed.CdnTestResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field, flags included, is a String, so flags read as "0"/"1" text. A field the constructor
 * does not set stays null until its setter or a deriving method runs.
 */
public class CheckDeviceV2 {

    private String cdn;
    private String spk;
    private String camera;
    private String device_list;
    private String ios_service;
    private String network_type;
    private String sound_network;
    private String edu_conn;
    private String check_time;
    /**
     * Set only by checkNetwork_status or setNetwork_status; checkNetwork_status writes one of "0",
     * "1", "2" or "3".
     */
    private String network_status;
    private String check_course;
    private String course_error_type;
    private String camera_list;
    private String mic_check;
    private String spk_check;
    private String camera_check;
    private String device_name;
    private String os;
    private String version;
    /**
     * Holds the JSON object text built by setCdn_check, mapping each host to its duration as a
     * string; it stays null if setCdn_check is only ever given null.
     */
    private String cdn_check;
    private String device_id;
    private String mic_list;
    private String mic;
    private String spk_list;
    private String result;
    private String mic_voice;
    private String camera_tran;
    private String camera_has;
    private String camera_auth;
    private String sys_check_course;
    private String mic_tran;
    private String mic_has;
    private String mic_auth;
    private String spk_voice;
    private String spk_has;
    private String spk_auth;
    private String sys_check_spk;
    private String sys_check_mic;
    private String user_checked_spk;
    private String sys_check_camera;
    private String user_checked_mic;
    private String user_checked_camera;
    private String mac_address;
    private String cpu;
    private String use_device;
    private String version_number;

    /**
     * Reads Build and DeviceUtils once, at construction. These values describe the device when the
     * object is created, and any setter can overwrite them later.
     */
    public CheckDeviceV2() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        // Brand and model are joined with a single space.
        device_name = brand + " " + model;
        os = "Android";
        version = Build.VERSION.RELEASE;
        // Only two values are ever chosen here: "4G" when NetworkUtils.is4G() returns true, otherwise "WIFI".
        network_type = NetworkUtils.is4G() ? "4G" : "WIFI";
        // Presets for the camera, speaker and mic flags. Flags not assigned here, such as
        // mic_check, spk_check, sys_check_mic and spk_voice, remain null.
        camera_check = "1";
        sys_check_camera = "1";
        user_checked_camera = "1";
        camera_auth = "1";
        camera_has = "1";
        camera_tran = "1";
        sys_check_spk = "0";
        spk_auth = "1";
        spk_has = "1";
        mic_auth = "1";
        mic_has = "1";
        mic_voice = "0";
        mac_address = DeviceUtils.getMacAddress();
        // Takes the first element, so DeviceUtils.getABIs() must return at least one entry or the constructor
        // throws.
        cpu = DeviceUtils.getABIs()[0];
        // Uses the same brand and model as device_name, then a comma and DeviceUtils.getSDKVersionName(), e.g. "B M,"
        // followed by that value.
        use_device = brand + " " + model + "," + DeviceUtils.getSDKVersionName();
        // Comes from KLConfigs.versionName(). It is kept apart from version, which holds the
        // Android release string.
        version_number = KLConfigs.versionName();
    }

    /**
     * Must run after setEdu_conn with a non-null value, since edu_conn.equals throws a
     * NullPointerException on null. It overwrites any value given earlier to setNetwork_status. An
     * edu_conn of "2" forces "3" whatever sound_network holds.
     */
    public void checkNetwork_status() {
        if (edu_conn.equals("2")) {
            network_status = "3";
        } else {
            // When StringUtils.isEmpty(sound_network) is true the level is never parsed and the status is "0".
            if (StringUtils.isEmpty(sound_network)) {
                network_status = "0";
            } else {

                // map the measured network level to the reported status
                final int net = NetworkTypes.parseInt(sound_network);

                // Level mapping: 0 gives "0"; 1, 2 or 3 give "1"; 4 gives "2"; 5 gives "3". For
                // example, sound_network "4" parses to 4 and yields "2".
                if (net == 0) {
                    network_status = "0";
                } else if (net == 1 || net == 2 || net == 3) {
                    network_status = "1";
                } else if (net == 4) {
                    network_status = "2";
                } else if (net == 5) {
                    network_status = "3";
                } else {
                    network_status = "0";
                }

            }
        }
    }

    /**
     * Getters return fields exactly as stored; no default is applied beyond what the constructor
     * set.
     */
    public String getCamera() {
        return camera;
    }

    public String getCamera_auth() {
        return camera_auth;
    }

    public String getCamera_check() {
        return camera_check;
    }

    public String getCamera_has() {
        return camera_has;
    }

    public String getCamera_list() {
        return camera_list;
    }

    public String getCamera_tran() {
        return camera_tran;
    }

    public String getCdn() {
        return cdn;
    }

    public String getCdn_check() {
        return cdn_check;
    }

    public String getCheck_course() {
        return check_course;
    }

    public String getCheck_time() {
        return check_time;
    }

    public String getCourse_error_type() {
        return course_error_type;
    }

    public String getCpu() {
        return cpu;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_list() {
        return device_list;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getEdu_conn() {
        return edu_conn;
    }

    public String getIos_service() {
        return ios_service;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getMic() {
        return mic;
    }

    public String getMic_auth() {
        return mic_auth;
    }

    public String getMic_check() {
        return mic_check;
    }

    public String getMic_has() {
        return mic_has;
    }

    public String getMic_list() {
        return mic_list;
    }

    public String getMic_tran() {
        return mic_tran;
    }

    public String getMic_voice() {
        return mic_voice;
    }

    /**
     * Stays null until checkNetwork_status or setNetwork_status has run.
     */
    public String getNetwork_status() {
        return network_status;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public String getOs() {
        return os;
    }

    public String getResult() {
        return result;
    }

    public String getSound_network() {
        return sound_network;
    }

    public String getSpk() {
        return spk;
    }

    public String getSpk_auth() {
        return spk_auth;
    }

    public String getSpk_check() {
        return spk_check;
    }

    public String getSpk_has() {
        return spk_has;
    }

    public String getSpk_list() {
        return spk_list;
    }

    public String getSpk_voice() {
        return spk_voice;
    }

    public String getSys_check_camera() {
        return sys_check_camera;
    }

    public String getSys_check_course() {
        return sys_check_course;
    }

    public String getSys_check_mic() {
        return sys_check_mic;
    }

    public String getSys_check_spk() {
        return sys_check_spk;
    }

    public String getUse_device() {
        return use_device;
    }

    public String getUser_checked_camera() {
        return user_checked_camera;
    }

    public String getUser_checked_mic() {
        return user_checked_mic;
    }

    public String getUser_checked_spk() {
        return user_checked_spk;
    }

    public String getVersion() {
        return version;
    }

    public String getVersion_number() {
        return version_number;
    }

    /**
     * Setters store the value as given, with no validation.
     */
    public void setCamera(String camera) {
        this.camera = camera;
    }

    public void setCamera_auth(String camera_auth) {
        this.camera_auth = camera_auth;
    }

    public void setCamera_check(String camera_check) {
        this.camera_check = camera_check;
    }

    public void setCamera_has(String camera_has) {
        this.camera_has = camera_has;
    }

    public void setCamera_list(String camera_list) {
        this.camera_list = camera_list;
    }

    public void setCamera_tran(String camera_tran) {
        this.camera_tran = camera_tran;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    /**
     * Unlike the other setters, this takes timing results rather than a string. Each host becomes
     * a key and its duration in milliseconds becomes a string value. A null list leaves cdn_check
     * unchanged rather than clearing it, and an empty list produces "{}".
     */
    public void setCdn_check(List<CdnTestResult.HostResult> results) {//host原始地址，host 访问耗时

        if (results != null) {
            Map<String, String> minMap = new HashMap<>();
            for (CdnTestResult.HostResult result : results) {
                // If a host appears twice, HashMap.put keeps the later duration. Appending ""
                // turns a duration of 120 into "120", so the JSON value is a string, for example
                // {"h":"120"}.
                minMap.put(result.getHost(), result.getDurationMs() + "");
            }
            // HashMap iteration order is unspecified, so the key order inside the JSON text can
            // vary between runs.
            this.cdn_check = GsonUtils.getGson().toJson(minMap);
        }

    }

    public void setCheck_course(String check_course) {
        this.check_course = check_course;
    }

    public void setCheck_time(String check_time) {
        this.check_time = check_time;
    }

    public void setCourse_error_type(String course_error_type) {
        this.course_error_type = course_error_type;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_list(String device_list) {
        this.device_list = device_list;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    /**
     * checkNetwork_status calls equals on this value, so it must be non-null before that method
     * runs.
     */
    public void setEdu_conn(String edu_conn) {
        this.edu_conn = edu_conn;
    }

    public void setIos_service(String ios_service) {
        this.ios_service = ios_service;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public void setMic_auth(String mic_auth) {
        this.mic_auth = mic_auth;
    }

    public void setMic_check(String mic_check) {
        this.mic_check = mic_check;
    }

    public void setMic_has(String mic_has) {
        this.mic_has = mic_has;
    }

    public void setMic_list(String mic_list) {
        this.mic_list = mic_list;
    }

    public void setMic_tran(String mic_tran) {
        this.mic_tran = mic_tran;
    }

    public void setMic_voice(String mic_voice) {
        this.mic_voice = mic_voice;
    }

    /**
     * A later call to checkNetwork_status replaces this value.
     */
    public void setNetwork_status(String network_status) {
        this.network_status = network_status;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Read by checkNetwork_status. Null or empty makes the status "0" unless edu_conn is "2".
     */
    public void setSound_network(String sound_network) {
        this.sound_network = sound_network;
    }

    public void setSpk(String spk) {
        this.spk = spk;
    }

    public void setSpk_auth(String spk_auth) {
        this.spk_auth = spk_auth;
    }

    public void setSpk_check(String spk_check) {
        this.spk_check = spk_check;
    }

    public void setSpk_has(String spk_has) {
        this.spk_has = spk_has;
    }

    public void setSpk_list(String spk_list) {
        this.spk_list = spk_list;
    }

    public void setSpk_voice(String spk_voice) {
        this.spk_voice = spk_voice;
    }

    public void setSys_check_camera(String sys_check_camera) {
        this.sys_check_camera = sys_check_camera;
    }

    public void setSys_check_course(String sys_check_course) {
        this.sys_check_course = sys_check_course;
    }

    public void setSys_check_mic(String sys_check_mic) {
        this.sys_check_mic = sys_check_mic;
    }

    public void setSys_check_spk(String sys_check_spk) {
        this.sys_check_spk = sys_check_spk;
    }

    public void setUse_device(String use_device) {
        this.use_device = use_device;
    }

    public void setUser_checked_camera(String user_checked_camera) {
        this.user_checked_camera = user_checked_camera;
    }

    public void setUser_checked_mic(String user_checked_mic) {
        this.user_checked_mic = user_checked_mic;
    }

    public void setUser_checked_spk(String user_checked_spk) {
        this.user_checked_spk = user_checked_spk;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersion_number(String version_number) {
        this.version_number = version_number;
    }
}
