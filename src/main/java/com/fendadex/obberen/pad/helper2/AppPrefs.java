/*
 * Wraps SharedPreferences access through SPUtils behind static getters and setters, where each
 * pair shares one literal key and the getter supplies a fixed default when the key is absent. Most
 * entries live in the default SPUtils file, but the recording upload error counters live in a
 * separate "SP_RECORDING" file. Several keys append an argument to a prefix, such as a course id,
 * class id, list position, version or today's date, so each argument value gets its own
 * independent entry. The crash counter is keyed by day: incrementing and reading use today's date,
 * while clearing targets yesterday's key.
 */
package com.fendadex.obberen.pad.helper2;

import com.blankj.utilcode.util.SPUtils;
import com.fendadex.obberen.pad.config.KLConfigs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppPrefs {
    public static void setAppConfigRelease(String value) {
        SPUtils.getInstance().put("app_config_release", value);
    }

    /**
     * Returns an empty string until setAppConfigRelease has stored a value.
     */
    public static String getAppConfigRelease() {
        return SPUtils.getInstance().getString("app_config_release", "");
    }

    /**
     * Removes only the previous calendar day's crash counter and leaves today's alone.
     * Calendar.add with -1 day rolls back across month and year boundaries, so on the first of a
     * month the key ends with the last day of the previous month. The "yy_MM_dd" pattern and the
     * key prefix must match incrementTodayCrashCount exactly, or the removal misses the stored
     * entry.
     */
    public static void clearYesterdayCrashCount() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date yesterday = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy_MM_dd");
        String currentDate = dateFormat.format(yesterday);
        SPUtils.getInstance().remove("today_carsh_count" + currentDate);
    }

    /**
     * The key is the prefix plus today's date as yy_MM_dd, and a missing count reads as 0, so the
     * first call of a day stores 1. After midnight the key changes, so the count restarts without
     * any explicit reset.
     */
    public static void incrementTodayCrashCount() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy_MM_dd");
        String currentDate = dateFormat.format(new Date());
        int count = SPUtils.getInstance().getInt("today_carsh_count" + currentDate, 0);
        SPUtils.getInstance().put("today_carsh_count" + currentDate, count + 1);
    }

    /**
     * Returns 0 when nothing has been counted under today's date key.
     */
    public static int getTodayCrashCount() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy_MM_dd");
        String currentDate = dateFormat.format(new Date());
        return SPUtils.getInstance().getInt("today_carsh_count" + currentDate, 0);
    }

    public static void setOpeningVideoLooked() {
        SPUtils.getInstance().put("isOpeningVideoLooked", true);
    }

    /**
     * The course id is concatenated directly onto the prefix, so a null courseId produces a key
     * ending in "null".
     */
    public static void setSeekHelpGuide(String courseId) {
        SPUtils.getInstance().put("isSeekHelpGuide" + courseId, true);
    }

    public static boolean isSeekHelpGuide(String courseId) {
        return SPUtils.getInstance().getBoolean("isSeekHelpGuide" + courseId, false);
    }

    /**
     * Returns true exactly once per versionName: the key embeds KLConfigs.versionName(), it
     * defaults to true when absent, and the first call writes false before returning. A new
     * version name gets a fresh key and therefore one more true. Because of this, even a call made
     * only to inspect the flag consumes the first-start state.
     */
    public static boolean isFirstStartOfVersion() {
        boolean isFirst = SPUtils.getInstance().getBoolean("version_start_first" + KLConfigs.versionName(), true);
        if (isFirst) {
            SPUtils.getInstance().put("version_start_first" + KLConfigs.versionName(), false);
        }
        return isFirst;
    }

    /**
     * The counter is kept per setting and recording id in the SP_RECORDING file. A missing entry
     * reads as 0, so the first failure stores 1 and each later failure adds one.
     */
    public static void incrementRecordingUploadErrorCount(String setting, String recordingId) {
        //获取上的失败的次数
        int times = SPUtils.getInstance("SP_RECORDING").getInt("recording_upload_error_count" + setting + recordingId, 0);
        //累加上传失败次数
        SPUtils.getInstance("SP_RECORDING").put("recording_upload_error_count" + setting + recordingId, times + 1);

    }

    public static int getRecordingUploadErrorCount(String setting, String recordingId) {
        //获取上的失败的次数
        return SPUtils.getInstance("SP_RECORDING").getInt("recording_upload_error_count" + setting + recordingId, 0);

    }

    /**
     * Removes the entry, so getRecordingUploadErrorCount returns 0 again for this pair.
     */
    public static void clearRecordingUploadErrorCount(String setting, String recordingId) {
        SPUtils.getInstance("SP_RECORDING").remove("recording_upload_error_count" + setting + recordingId);
    }

    /**
     * Stores one float offset per position.
     */
    public static void setCourseFunctionLocation(int position, float currentOffset) {
        SPUtils.getInstance().put("courseFunctionLocation" +
                position, currentOffset);
    }

    /**
     * Returns -1 for a position never saved, which keeps an unsaved position distinct from a
     * stored offset of 0.
     */
    public static float getCourseFunctionLocation(int index) {
        return SPUtils.getInstance().getFloat("courseFunctionLocation" + index, -1f);
    }

    /**
     * 设置磁盘获取文件的策略等级，最大为 2
     */
    public static void setDiskFileGetterLv2(int code) {
        // Values above 2 are clamped, so 5 is stored as 2, while values below 0 are stored
        // unchanged.
        if (code > 2) {
            code = 2;
        }
        SPUtils.getInstance().put("diskFileGetterLv2_7", code);
    }

    /**
     * Returns 0 until a level has been stored.
     */
    public static int getDiskFileGetterLv2() {
        return SPUtils.getInstance().getInt("diskFileGetterLv2_7", 0);
    }

    public static void setEyeshield(boolean isEyeshield) {
        SPUtils.getInstance().put("EYESHIELD", isEyeshield);
    }

    public static boolean isEyeshield() {
        return SPUtils.getInstance().getBoolean("EYESHIELD", false);
    }

    public static void setEyeshieldLevel(int level) {
        SPUtils.getInstance().put("EYESHIELD_LEVEL", level);
    }

    public static int getEyeshieldLevel() {
        // Defaults to level 4 when nothing is stored.
        return SPUtils.getInstance().getInt("EYESHIELD_LEVEL", 4);
    }

    public static void setDeviceTest(boolean isDeviceTest) {
        SPUtils.getInstance().put("DEVICE_TEST", isDeviceTest);
    }


    public static boolean getDeviceTest() {
        // Unlike most flags in this class, this one defaults to true when it has never been set.
        return SPUtils.getInstance().getBoolean("DEVICE_TEST", true);
    }

    public static void setCheckUpdateTime(int lastTime) {
        SPUtils.getInstance().put("check_update_time", lastTime);
    }

    public static int getCheckUpdateTime() {
        return SPUtils.getInstance().getInt("check_update_time", 0);
    }

    public static void setLogType(int logType) {
        SPUtils.getInstance().put("log_type", logType);
    }

    public static int getLogType() {
        return SPUtils.getInstance().getInt("log_type", 0);
    }

    public static void setAgreePrivacy(boolean isAgree) {
        SPUtils.getInstance().put("IS_AGREE_PRIVACY", isAgree);
    }

    public static boolean isAgreePrivacy() {
        return SPUtils.getInstance().getBoolean("IS_AGREE_PRIVACY", false);
    }

    public static void setHmCourseInfo(String courseInfo) {
        SPUtils.getInstance().put("hm_set_course_info", courseInfo);
    }

    public static String getHmCourseInfo() {
        // Uses the SPUtils overload without an explicit default, unlike getAppConfigRelease and
        // getLayaVersion, which pass an empty string.
        return SPUtils.getInstance().getString("hm_set_course_info");
    }

    public static void setHmOnCourse(boolean isOnCourse) {
        SPUtils.getInstance().put("hm_on_course", isOnCourse);
    }

    public static boolean isHmOnCourse() {
        return SPUtils.getInstance().getBoolean("hm_on_course", false);
    }

    /**
     * Per-class flag keyed by sClassId. The setters for this flag and the record flag only ever
     * write true.
     */
    public static void setGuideLittleTeacherCourseware(String sClassId) {
        SPUtils.getInstance().put("IS_GUIDE_LITTLE_TEACHER_COURSEWARE" + sClassId, true);
    }

    public static boolean isGuideLittleTeacherCourseware(String sClassId) {
        return SPUtils.getInstance().getBoolean("IS_GUIDE_LITTLE_TEACHER_COURSEWARE" + sClassId, false);
    }

    public static void setGuideLittleTeacherRecord(String sClassId) {
        SPUtils.getInstance().put("IS_GUIDE_LITTLE_TEACHER_RECORD" + sClassId, true);
    }

    public static boolean isGuideLittleTeacherRecord(String sClassId) {
        return SPUtils.getInstance().getBoolean("IS_GUIDE_LITTLE_TEACHER_RECORD" + sClassId, false);
    }

    public static void setPlayLittleTeacherAnimation() {
        SPUtils.getInstance().put("IS_PLAY_LITTLE_TEACHER_ANIMATION", true);
    }

    public static boolean isPlayLittleTeacherAnimation() {
        return SPUtils.getInstance().getBoolean("IS_PLAY_LITTLE_TEACHER_ANIMATION", false);
    }

    public static void setCheckGrayUpdateTime(int lastTime) {
        SPUtils.getInstance().put("check_gray_update_time", lastTime);

    }

    public static int getCheckGrayUpdateTime() {
        return SPUtils.getInstance().getInt("check_gray_update_time", 0);
    }

    /**
     * Records the current versionCode, so isOneClearResourceVersionCurrent stays true until the
     * app reports a different versionCode.
     */
    public static void setOneClearResourceVersion() {
        SPUtils.getInstance().put("one_clear_resource_version", KLConfigs.versionCode());
    }

    public static boolean isOneClearResourceVersionCurrent() {
        // A missing entry reads as 0, so this returns false before setOneClearResourceVersion has
        // run, unless versionCode itself is 0.
        return SPUtils.getInstance().getInt("one_clear_resource_version", 0) == KLConfigs.versionCode();
    }

    public static void setLayaVersion(String version) {
        SPUtils.getInstance().put("layaVersionKey", version);
    }

    public static String getLayaVersion() {
        return SPUtils.getInstance().getString("layaVersionKey", "");
    }

    public static void setSslSocketFactoryOpen(boolean isSSLSocketFactoryOpen) {
        SPUtils.getInstance().put("is_open_ssl_socket_factory", isSSLSocketFactoryOpen);
    }

    public static boolean isSslSocketFactoryOpen() {
        return SPUtils.getInstance().getBoolean("is_open_ssl_socket_factory", false);
    }
}
