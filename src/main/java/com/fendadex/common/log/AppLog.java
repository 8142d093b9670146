/*
 * Writes debug messages to android.util.Log under one fixed tag, turning the varargs into text in
 * message(). A shared volatile flag set by plantLogTree decides whether verbose and debug lines go
 * out, while info, warn and error are written unconditionally.
 */
package com.fendadex.common.log;

import android.util.Log;

/**
 * 应用调试日志。plantLogTree(true) 后 verbose/debug 才输出, info/warn/error 总是输出。
 * 多个参数时: 第一个含 % 则作为格式串格式化其余参数, 否则全部以空格拼接。
 */
public class AppLog {

    private static final String TAG = "AppLog";

    /**
     * Volatile so a flag set on one thread is seen by log calls on other threads.
     */
    private static volatile boolean debugTree;

    public static void plantLogTree(boolean debug) {
        debugTree = debug;
    }

    public static void verbose(Object... data) {
        if (debugTree) {
            Log.v(TAG, message(data));
        }
    }

    public static void debug(Object... data) {
        if (debugTree) {
            Log.d(TAG, message(data));
        }
    }

    public static void info(Object... data) {
        Log.i(TAG, message(data));
    }

    public static void warn(Object... data) {
        Log.w(TAG, message(data));
    }

    public static void error(Object... data) {
        Log.e(TAG, message(data));
    }

    private static String message(Object[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        // A single argument is never formatted, so "100%" alone is logged as it stands.
        if (data.length == 1) {
            return String.valueOf(data[0]);
        }
        String first = String.valueOf(data[0]);
        if (first.contains("%")) {
            try {
                // Example: ("%d items", 3) gives "3 items"; ("50%", 3) throws an
                // IllegalFormatException, so it falls through to the join and gives "50% 3".
                return String.format(first, java.util.Arrays.copyOfRange(data, 1, data.length));
            } catch (java.util.IllegalFormatException ignored) {
                // 不是格式串, 按拼接处理
            }
        }
        StringBuilder sb = new StringBuilder();
        // Joins with single spaces; a null item is appended as "null".
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(data[i]);
        }
        return sb.toString();
    }
}
