package com.fendadex.obberen.pad.crash;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fendadex.obberen.pad.function.log.LogUtil;

import java.io.Serializable;

/**
 * Java 崩溃处理: an uncaught exception is logged, the callback hears onCrash, and CrashActivity
 * (a new task) shows it with restart / close; then the crashed process ends.
 */
public class CrashHelper {

    static final String EXTRA_STACK = "crash_stack";
    static final String EXTRA_CALLBACK = "crash_callback";

    /** Told of the crash and of the user's choice on the crash screen (passed in its Intent). */
    public interface CrashCallback extends Serializable {
        void onCrash();

        void onRestart();

        void onFinish();
    }

    public static void install(Context context) {
        install(context, null);
    }

    public static void install(Context context, CrashCallback callback) {
        final Context app = context.getApplicationContext();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            LogUtil.logErrorWithThrowable("crash", "未捕获异常 thread:" + thread.getName(), e);
            if (callback != null) {
                callback.onCrash();
            }
            Intent intent = new Intent(app, CrashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(EXTRA_STACK, Log.getStackTraceString(e))
                    .putExtra(EXTRA_CALLBACK, callback);
            app.startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        });
    }
}
