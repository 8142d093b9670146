/*
 * Static facade over one shared Logger. Every level method and setLogType go through getLogger. On
 * first use, getLogger builds a LoggerImpl, runs its init and keeps it in instance for reuse.
 */
package sj.mblog;

import java.util.LinkedList;

import sj.mblog.appender.LogAppender;

public class Mblog {

    // ================================ LOG对象
    public static Logger instance;

    public static Logger getLogger() {
        if (instance != null) {
            return instance;
        }
        instance = new LoggerImpl();
        instance.init();
        return instance;
    }

    public static void error(Object... data) {
        getLogger().error(data);
    }

    public static void warn(Object... data) {
        getLogger().warn(data);
    }

    public static void info(Object... data) {
        getLogger().info(data);
    }

    public static void verbose(Object... data) {
        getLogger().verbose(data);
    }

    /**
     * Goes through getLogger, so it also creates the logger if needed, then changes the Config
     * returned by config().
     */
    public static void setLogType(LogType logType) {
        getLogger().config().setLogType(logType);
    }


    public enum LogType {
        // 日志不会被打印
        NONE,
        // 系统日志
        SYSTEM,
        //  _我自己的日志
        MBLOG,
        //  _我自己的日志  没有方法名
        MBLOG_NOMETHOD

    }

    public static class Config {
        public String tag;
        /**
         * New configs log in MBLOG mode until setLogType changes it.
         */
        public LogType logType = LogType.MBLOG;
        public LinkedList<LogAppender> appenders;

        public Config setLogType(LogType logType) {
            this.logType = logType;
            return this;
        }
    }
}
