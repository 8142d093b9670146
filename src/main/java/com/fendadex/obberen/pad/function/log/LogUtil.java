/*
 * Static front end the app logs through. Each helper passes a tag and message to
 * LogManager.getLogger(), and in debug builds appends the caller location. In release builds,
 * info, warning and error records are copied to BuglyUtils. When shouldReport is true, warning and
 * error paths also send a one-line summary to AlertLogger. As an HttpLogInterceptor.Logger, it
 * writes network lines at info level under the " net  " tag.
 */
package com.fendadex.obberen.pad.function.log;

import android.util.Log;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.analytics.event.AlertLogger;
import com.fendadex.obberen.pad.api.interceptor.HttpLogInterceptor;
import com.fendadex.obberen.pad.bugly.BuglyUtils;
import com.fendadex.obberen.pad.config.KLConfigs;

import me.pqpo.librarylog4a.Log4a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志工具类,记录核心状态和异常
 *
 * relates:
 * @see HttpLogInterceptor
 */
public class LogUtil implements HttpLogInterceptor.Logger {

  public static void logCourse(String value) {
    logInfo("course", value);
  }

  public static void logNativeDebug(String value) {
    LogUtil.debugLog("native", value);
  }

  /**
   * Debug-only: in release builds the record is dropped before it reaches any backend.
   */
  public static void debugLog(String logTag, String value) {
    if (KLConfigs.isDebug()) {
      LogManager.getLogger().d(logTag, value);
    }
  }

  /**
   * Goes through logRecord, so the text is written at error level under "native" and reported to
   * AlertLogger.
   */
  public static void logNativeVerbose(String value) {
    logNativeRecord(value, true);
  }

  public static void logError(String logTag, String value) {
    logRecord(logTag, value, null, true);
  }

  public static void logErrorWithThrowable(String logTag, String value, Throwable throwable) {
    logRecord(logTag, value, throwable, true);
  }

  /**
   * The backend gets the bare message plus the throwable. Bugly and AlertLogger get
   * accumulatedMsg, which is the message, a space, and the throwable's message. Example: "load"
   * with a throwable whose message is "timeout" gives "load timeout" in release. With no throwable
   * it gives "load " with a trailing space.
   */
  public static void logRecord(String logTag, String message, @Nullable Throwable throwable, boolean shouldReport) {
    StringBuilder builder = new StringBuilder();
    builder.append(message).append(" ");
    builder.append(throwable == null ? "" : throwable.getMessage() + (KLConfigs.isDebug() ? callerLocation(): ""));

    String accumulatedMsg = builder.toString();

    LogManager.getLogger().e(logTag, message, throwable);

    // Release builds copy the record to Bugly; debug builds print the stack trace locally instead.
    if (!KLConfigs.isDebug()) {
      BuglyUtils.logError(logTag, accumulatedMsg, throwable);
    } else {
      if (throwable != null) {
        throwable.printStackTrace();
      }
    }

    if (shouldReport) {
      // null2Length0 turns a null tag into an empty string, so the summary starts with a space
      // instead of the text null.
      AlertLogger.logError(StringUtils.null2Length0(logTag) + " " + accumulatedMsg);
    }
  }

  public static void logWithStack(String logTag, String value, boolean shouldReport) {
    logRecord(logTag, value, null, shouldReport);
  }

  public static void logNativeError(String msg, Throwable throwable) {
    logRecord("native", msg, throwable, true);
  }

  public static void logNativeErrorRecord(String msg, Throwable throwable,
      boolean shouldReport) {
    logRecord("native", msg, throwable, shouldReport);
  }

  public static void logNativeRecord(String msg, boolean shouldReport) {
    logRecord("native", msg, null, shouldReport);
  }

  /**
   * Flushes only Log4a's buffers; the XLog backend chosen by mode 1 is not touched here.
   */
  public static void flushLogs() {
    Log4a.flush();
  }

  /**
   * Walks the current stack from the top and takes the first frame that is not native and not from
   * Thread, LogUtil, LogFacade or LogAdapter. It returns it as "[thread, (File.java:line)#method]"
   * plus a newline. When no frame qualifies, it returns "- ".
   */
  private static String callerLocation() {
    StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
    if (stackTraceElements == null) {
      return " - ";
    }

    StackTraceElement targetStackTraceElement = null;

    for (int i = 0; i < stackTraceElements.length; i++) {
      StackTraceElement element = stackTraceElements[i];
      // 跳过日志框架自身的调用帧
      if (!element.isNativeMethod() && !element.getClassName()
          .equals(Thread.class.getName()) && !element.getClassName()
          .equals(LogUtil.class.getName())
          && !element.getClassName()
          .equals(
              LogFacade.class.getName())
          && !element.getClassName().equals(LogAdapter.class.getName())) {
        targetStackTraceElement = element;

        break;
      }
    }

    if (targetStackTraceElement == null) {
      return "- ";
    }

    Thread thread = Thread.currentThread();
    StringBuffer caller = new StringBuffer();
    caller.append("[");
    caller.append(thread.getName());
    caller.append(",");
    caller.append(" (");
    caller.append(targetStackTraceElement.getFileName());
    caller.append(":");
    caller.append(targetStackTraceElement.getLineNumber());
    caller.append(")");
    caller.append("#");
    caller.append(targetStackTraceElement.getMethodName());
    caller.append("]");
    caller.append("\n");

    return caller.toString();
  }

  public static String stackTraceOf(Throwable throwable) {
    return Log.getStackTraceString(throwable);
  }

  /**
   * " net  " is padded to six characters, like "native" and "  h5  ", so the tags line up in the
   * file. Network lines are not copied to Bugly.
   */
  @Override public void log(String output) {
    String accumulatedMsg = output;
    accumulatedMsg += (KLConfigs.isDebug() ? callerLocation(): "");
    LogManager.getLogger().i(" net  ", accumulatedMsg);
  }

  public static void logH5(String message) {
    logInfo("  h5  ", message);
  }

  public static void logNativeInfo(String message) {
    logInfo("native", message);
  }

  /**
   * Debug builds append the caller location to the message; release builds skip that and copy the
   * record to Bugly.
   */
  public static void logInfo(String logTag, String message) {
    String accumulatedMsg = message;
    accumulatedMsg += (KLConfigs.isDebug() ? callerLocation(): "");
    LogManager.getLogger().i(logTag, accumulatedMsg);
    if (!KLConfigs.isDebug()) {
      BuglyUtils.logInfo(logTag, accumulatedMsg);
    }


  }

  /**
   * Text starting with { or [ is re-indented by 4 spaces. If parsing fails, the JSONException is
   * swallowed and the original text is logged unchanged. Leading whitespace is not trimmed, so "
   * {..." stays raw.
   */
  public static void logJson(String logTag, String preMsg, String json) {
    try {
      if (json.startsWith("{")) {
        JSONObject jsonObject = new JSONObject(json);
        String message = jsonObject.toString(4);//返回格式化的json字符串,其中的数字4是缩进字符数
        json = message;
      } else if (json.startsWith("[")) {
        JSONArray jsonArray = new JSONArray(json);
        String message = jsonArray.toString(4);
        json = message;
      }
    } catch (JSONException ignore) {
    }

    logInfo(logTag, preMsg + " " + json);
  }

  /**
   * If toString(4) throws, the stack trace is printed and nothing is logged.
   */
  public static void logJsonObject(String logTag, String preMsg, JSONObject jsonObject) {
    try {
      String message = jsonObject.toString(4);
      logInfo(logTag, preMsg + " " + message);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static void logNativeWarn(String value) {
    logNativeWarnRecord(value, true);
  }

  public static void logWarn(String logTag, String value) {
    logWarnRecord(logTag, value, null, true);
  }

  public static void logWarnWithThrowable(String logTag, String value, Throwable throwable) {
    logWarnRecord(logTag, value, throwable, true);
  }

  /**
   * warn日志
   *
   * @param logTag 标识
   * @param message 消息
   * @param throwable err
   * @param shouldReport 应该播报
   */
  public static void logWarnRecord(String logTag, String message, Throwable throwable,
      boolean shouldReport) {
    // Only the backend line carries the debug caller location. Bugly and AlertLogger get the
    // message plus a space and the throwable's message, without the location.
    StringBuilder builder = new StringBuilder();
    builder.append(message);
    builder.append(KLConfigs.isDebug() ? callerLocation() : "");

    String accumulatedMsg = builder.toString();

    LogManager.getLogger().w(logTag, accumulatedMsg, throwable);

    if (!KLConfigs.isDebug()) {
      BuglyUtils.logWarn(logTag, message + (throwable == null ? "" : " " + throwable.getMessage()));
    } else {
      if (throwable != null) {
        throwable.printStackTrace();
      }
    }

    if (shouldReport) {
      AlertLogger.logWarn(StringUtils.null2Length0(logTag) + " " + message + (throwable == null ? ""
          : " " + throwable.getMessage()));
    }
  }

  public static void logWarnWithStack(String logTag, String value, boolean shouldReport) {
    logWarnRecord(logTag, value, null, shouldReport);
  }

  public static void logNativeWarnError(String msg, Throwable throwable) {
    logWarnRecord("native", msg, throwable, true);
  }

  public static void logNativeWarnRecord(String msg, boolean shouldReport) {
    logWarnRecord("native", msg, null, shouldReport);
  }

  /**
   * The user id is logged at info level under the "native" tag, with a [USER_ID] prefix.
   */
  public static void printUserId(String userId) {
    logNativeInfo("[USER_ID]: " + userId);
  }

}
