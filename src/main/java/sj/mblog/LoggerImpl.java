/*
 * The default Logger of Mblog. Each level method goes through print, which reads the LogType from
 * the config made by init and builds one message. It writes that message to android.util.Log under
 * the config's tag, then to every configured appender unless the type is SYSTEM. init must run
 * before any logging, because print reads config, which is null until then.
 */
package sj.mblog;

import android.util.Log;

import java.util.LinkedList;

import sj.mblog.appender.LogAppender;

/**
 * Mblog 默认的 Logger: 按 LogType 写到 android.util.Log, 并交给配置里的 appenders
 */
public class LoggerImpl implements Logger {

    private Mblog.Config config;

    @Override
    public Mblog.Config config() {
        return config;
    }

    @Override
    public Mblog.Config init() {
        config = new Mblog.Config();
        config.tag = "Mblog";
        config.appenders = new LinkedList<>();
        return config;
    }

    @Override
    public void verbose(Object... data) {
        print(Log.VERBOSE, data);
    }

    @Override
    public void error(Object... data) {
        print(Log.ERROR, data);
    }

    @Override
    public void warn(Object... data) {
        print(Log.WARN, data);
    }

    @Override
    public void info(Object... data) {
        print(Log.INFO, data);
    }

    private void print(int priority, Object... data) {
        Mblog.LogType type = config.logType;
        if (type == Mblog.LogType.NONE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (type == Mblog.LogType.MBLOG) {
            // 调用位置: Mblog.xxx 的调用者
            StackTraceElement[] stack = new Throwable().getStackTrace();
            // The walk starts inside print, so frames of sj.mblog classes are skipped and the
            // first outside frame is the caller, written e.g. as
            // "MainActivity.onCreate(MainActivity.java:42) ".
            for (StackTraceElement e : stack) {
                String cls = e.getClassName();
                if (!cls.startsWith("sj.mblog.")) {
                    sb.append(cls.substring(cls.lastIndexOf('.') + 1)).append('.').append(e.getMethodName())
                            .append('(').append(e.getFileName()).append(':').append(e.getLineNumber()).append(") ");
                    break;
                }
            }
        }
        // Arguments are joined with single spaces, e.g. ("size", 3) gives "size 3"; null data
        // leaves only the caller prefix, if there is one.
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(data[i]);
            }
        }
        String msg = sb.toString();
        Log.println(priority, config.tag, msg);
        if (type != Mblog.LogType.SYSTEM && config.appenders != null) {
            for (LogAppender appender : config.appenders) {
                appender.append(priority, config.tag, msg);
            }
        }
    }
}
