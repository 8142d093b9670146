/*
 * Declares the tagged logging calls, by level and with throwable variants, plus info lines that
 * carry JSON as text or as an object; LogFacade forwards to it once set.
 */
package com.fendadex.common.log;

import org.json.JSONObject;

/**
 * 日志输出接口, 由 KLConfigs 的 loggerConfig 提供给 LogFacade
 */
public interface BaseLogger {

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);

    void w(String tag, String msg, Throwable throwable);

    void e(String tag, String msg, Throwable throwable);

    void iJson(String tag, String msg, String jsonContent);

    void iJson(String tag, String msg, JSONObject jsonContent);
}
