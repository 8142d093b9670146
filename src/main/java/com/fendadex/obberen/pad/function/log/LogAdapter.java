/*
 * Adapts BaseLogger calls onto LogUtil's static helpers. The error and warning paths pass
 * shouldReport false, so records written through this adapter never reach AlertLogger.
 */
package com.fendadex.obberen.pad.function.log;

import androidx.annotation.Keep;

import com.fendadex.common.log.BaseLogger;

import org.json.JSONObject;

@Keep
public class LogAdapter implements BaseLogger {

  @Override
  public void d(String tag, String msg) {
    // Nothing is written in release builds, because debugLog checks KLConfigs.isDebug first.
    LogUtil.debugLog(tag, msg);
  }

  @Override public void e(String tag, String msg) {
    LogUtil.logRecord(tag, msg, null, false);
  }

  @Override public void i(String tag, String msg) {
    LogUtil.logInfo(tag, msg);
  }

  @Override public void iJson(String tag, String msg, JSONObject object) {
    LogUtil.logJsonObject(tag, msg, object);
  }

  @Override
  public void w(String tag, String msg) {
    LogUtil.logWarnRecord(tag, msg, null, false);
  }

  @Override public void e(String tag, String msg, Throwable throwable) {
    LogUtil.logRecord(tag, msg, throwable, false);
  }

  @Override public void iJson(String tag, String msg, String jsonContent) {
    LogUtil.logJson(tag, msg, jsonContent);
  }

  @Override public void w(String tag, String msg, Throwable throwable) {
    LogUtil.logWarnRecord(tag, msg, throwable, false);
  }
}
