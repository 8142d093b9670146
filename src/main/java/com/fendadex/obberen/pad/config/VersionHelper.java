/*
 * Reads version text from KLConfigs; the full name joins versionName and versionSuffix, so "1.2"
 * with "-beta" gives "1.2-beta".
 */
package com.fendadex.obberen.pad.config;

/**
 * 版本管理
 */
public class VersionHelper {

    public static String getVersion() {
        return KLConfigs.versionName();
    }

    public static String getFullVersionName() {
        return KLConfigs.versionName() + KLConfigs.getStaticConfig().versionSuffix;
    }

    public static float primaryScale = 1.55f;
    public static float secondaryScale = 2.16f;
}
