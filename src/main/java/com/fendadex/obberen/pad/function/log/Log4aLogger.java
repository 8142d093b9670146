/*
 * Routes ConfigurableLogger calls to the static Log4a facade. init installs an AppenderLogger
 * holding a file appender and, in debug builds only, a logcat appender. Each level method then
 * reaches both sinks through Log4a, so init has to run before they write anywhere. The JSON
 * overloads do not format the JSON; they append its text after the message as one info line.
 */
package com.fendadex.obberen.pad.function.log;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.fendadex.common.log.ConfigurableLogger;
import com.fendadex.obberen.pad.config.KLConfigs;

import me.pqpo.librarylog4a.Log4a;
import me.pqpo.librarylog4a.appender.AbsAppender;
import me.pqpo.librarylog4a.appender.FileAppender;
import me.pqpo.librarylog4a.logger.AppenderLogger;

import org.json.JSONObject;

/**
 * 将日志输出到文件, debug包同时输出到Logcat
 */
public class Log4aLogger implements ConfigurableLogger {
  @Override public void init(String filePath) {
    // Debug builds keep every priority in the file, while release builds drop VERBOSE and DEBUG
    // and keep INFO and above.
    final int level = KLConfigs.isDebug() ? Log.VERBOSE : Log.INFO;

    // Each file line reads as a bracketed timestamp, a padded level name such as "[INFO] ", the
    // tag, then the message in brackets, e.g. "[time] [WARN]  net - [text]" followed by a newline.
    FileAppender.Builder fileAppenderBuilder =
        new FileAppender.Builder(Utils.getApp())
            .setLogFilePath(filePath)
            .setLevel(level)
            .setFormatter((priority, tag, message) -> String.format(
                "%s %s %s - [%s]\n", LogManager.timestamp(), LogManager.levelName(priority),
                tag, message));

    final AppenderLogger.Builder builder = new AppenderLogger.Builder();
    // The logcat appender (Log4aAppender) exists only in debug builds, so release output goes to
    // the file alone.
    if (KLConfigs.isDebug()) {
      // debug包才需要logcat日志
      AbsAppender logcatAppender = new Log4aAppender.Builder()
          .setLevel2(!KLConfigs.isDebug() ? Log.ERROR : Log.VERBOSE)
          .build();
      builder.addAppender(logcatAppender);
    }

    // setLogger replaces whatever logger Log4a held, so a second init swaps sinks instead of
    // adding to them.
    Log4a.setLogger(builder
        .addAppender(fileAppenderBuilder.create())
        .create());
  }

  @Override public void d(String tag, String msg) {
    Log4a.d(tag, msg);
  }

  @Override public void i(String tag, String msg) {
    Log4a.i(tag, msg);
  }

  @Override public void w(String tag, String msg) {
    Log4a.w(tag, msg);
  }

  @Override public void e(String tag, String msg) {
    Log4a.e(tag, msg);
  }

  @Override public void w(String tag, String msg, Throwable throwable) {
    Log4a.w(tag, msg, throwable);
  }

  @Override public void e(String tag, String msg, Throwable throwable) {
    Log4a.e(tag, msg, throwable);
  }

  @Override public void iJson(String tag, String msg, String jsonContent) {
    Log4a.i(tag, msg + " " + jsonContent);
  }

  @Override public void iJson(String tag, String msg, JSONObject jsonContent) {
    Log4a.i(tag, msg + " " + jsonContent.toString());
  }
}
