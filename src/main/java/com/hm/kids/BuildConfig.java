package com.hm.kids;

/**
 * Build settings of the programming-course module (what the Android build would generate).
 * HM_LOG_ENABLE turns the module's own logging (HmLog, HTTP and Egret logs) on.
 */
public final class BuildConfig {
    public static final boolean HM_LOG_ENABLE = true;
}
