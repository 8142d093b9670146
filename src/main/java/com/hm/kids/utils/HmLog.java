/*
 * Forwards log arguments to Mblog at a fixed level per method, but only while the public debug
 * flag is true. The flag starts from BuildConfig.HM_LOG_ENABLE and can be reassigned at runtime.
 */
package com.hm.kids.utils;

import com.hm.kids.BuildConfig;

import sj.mblog.Mblog;

public class HmLog {

    public static boolean debug = BuildConfig.HM_LOG_ENABLE;

    public static void d(Object... args) {
        if (debug) {
            Mblog.verbose(args);
        }
    }

    public static void e(Object... args) {
        if (debug) {
            Mblog.info(args);
        }
    }

    public static void i(Object... args) {
        if (debug) {
            Mblog.error(args);
        }
    }

    public static void w(Object... args) {
        if (debug) {
            Mblog.warn(args);
        }
    }

}
