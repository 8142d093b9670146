/*
 * Routes tagged log calls to the BaseLogger set through setLogger, or to android.util.Log while
 * none is set. Each method reads the volatile field once into a local, so a concurrent setLogger
 * can't change it between the null check and the call. The untagged methods reuse the tagged ones
 * with the fixed "native" tag, and logWithThrowable folds the stack trace into an info message
 * instead of passing the throwable on.
 */
package com.fendadex.common.log;

import android.util.Log;

/**
 * 日志门面: 有 setLogger 设置的 BaseLogger 时交给它, 否则写到 android.util.Log。
 * xxxNative 方法使用 "native" 标签。
 */
public class LogFacade {

    private static final String NATIVE = "native";

    /**
     * Null means fall back to android.util.Log; volatile so a logger set on one thread is seen by
     * log calls on others.
     */
    private static volatile BaseLogger logger;

    public static void setLogger(BaseLogger baseLogger) {
        logger = baseLogger;
    }

    public static void debug(String tag, String msg) {
        BaseLogger l = logger;
        if (l != null) {
            l.d(tag, msg);
        } else {
            // String.valueOf turns a null msg into the text "null" before it reaches
            // android.util.Log; a set BaseLogger gets msg unchanged.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        BaseLogger l = logger;
        if (l != null) {
            l.i(tag, msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        BaseLogger l = logger;
        if (l != null) {
            l.w(tag, msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        BaseLogger l = logger;
        if (l != null) {
            l.e(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void warnWithThrowable(String tag, String msg, Throwable throwable) {
        BaseLogger l = logger;
        if (l != null) {
            l.w(tag, msg, throwable);
        } else {
            Log.w(tag, String.valueOf(msg), throwable);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        BaseLogger l = logger;
        if (l != null) {
            l.e(tag, msg, throwable);
        } else {
            Log.e(tag, String.valueOf(msg), throwable);
        }
    }

    /** 记录一条带异常的日志 (信息级别, 异常堆栈拼在消息后) */
    public static void logWithThrowable(String tag, String msg, Throwable throwable) {
        // The trace travels as text at info level, so a set BaseLogger receives it through i, not
        // through w or e; a null msg becomes "null" in the concatenation.
        info(tag, msg + "\n" + Log.getStackTraceString(throwable));
    }

    public static void log(String msg) {
        info(NATIVE, msg);
    }

    public static void verbose(String msg) {
        debug(NATIVE, msg);
    }

    public static void info(String msg) {
        info(NATIVE, msg);
    }

    public static void error(String msg) {
        error(NATIVE, msg);
    }

    public static void notice(String msg) {
        info(NATIVE, msg);
    }

    public static void debugNative(String msg) {
        debug(NATIVE, msg);
    }

    public static void infoNative(String msg) {
        info(NATIVE, msg);
    }

    public static void warnNative(String msg) {
        warn(NATIVE, msg);
    }

    public static void errorNative(String msg) {
        error(NATIVE, msg);
    }
}
