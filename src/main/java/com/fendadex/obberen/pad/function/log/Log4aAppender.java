package com.fendadex.obberen.pad.function.log;

import android.util.Log;

import com.fendadex.common.log.AppLog;

import java.util.List;

import me.pqpo.librarylog4a.appender.AbsAppender;
import me.pqpo.librarylog4a.interceptor.Interceptor;

/**
 * Logcat sink for Log4a. INFO, WARN, DEBUG and ERROR go through AppLog with the tag
 * joined into the message text. Any other priority, such as VERBOSE or ASSERT, goes to Log.println
 * with a separate tag.
 */
public class Log4aAppender extends AbsAppender {

  public static class Builder {

    private int level = Log.VERBOSE;
    private List<Interceptor> interceptors;

    public Builder setLevel2(int level) {
      this.level = level;
      return this;
    }

    public Log4aAppender build() {
      return new Log4aAppender(this);
    }
  }

  protected Log4aAppender(Builder builder) {
    setLevel(builder.level);
    addInterceptor(builder.interceptors);
  }

  @Override protected void doAppend(int priority, String tag, String msg) {
    switch (priority) {
      case Log.INFO:
        AppLog.info(tag + " " + msg);
        break;
      case Log.WARN:
        AppLog.warn(tag + " " + msg);
        break;
      case Log.DEBUG:
        AppLog.debug(tag + " " + msg);
        break;
      case Log.ERROR:
        AppLog.error(tag + " " + msg);
        break;
      default:
        Log.println(priority, tag, msg);
    }
  }
}
