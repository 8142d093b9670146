// Stand-in for Log4a (me.pqpo:librarylog4a, not on Maven Central): the static front of the
// logger the app installs; without one, messages go to android.util.Log.
package me.pqpo.librarylog4a;

import android.util.Log;

import me.pqpo.librarylog4a.logger.Logger;

public final class Log4a {

    private static volatile Logger logger;

    private Log4a() {
    }

    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    private static void println(int priority, String tag, String msg) {
        Logger current = logger;
        if (current != null) {
            current.println(priority, tag, msg);
        } else {
            Log.println(priority, tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        println(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(throwable));
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(throwable));
    }

    /** Writes out what the appenders still buffer. */
    public static void flush() {
        Logger current = logger;
        if (current != null) {
            current.flush();
        }
    }
}
