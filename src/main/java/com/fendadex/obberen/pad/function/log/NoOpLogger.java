/*
 * Implements every ConfigurableLogger method as an empty body. LogManager holds it before init, so
 * logging calls made then are discarded.
 */
package com.fendadex.obberen.pad.function.log;

import com.fendadex.common.log.ConfigurableLogger;

import org.json.JSONObject;

class NoOpLogger implements ConfigurableLogger {

  /**
   * Ignores filePath; no file is opened or written.
   */
  @Override public void init(String filePath) {

  }

  @Override public void d(String tag, String msg) {

  }

  @Override public void i(String tag, String msg) {

  }

  @Override public void w(String tag, String msg) {

  }

  @Override public void e(String tag, String msg) {

  }

  @Override public void w(String tag, String msg, Throwable throwable) {

  }

  @Override public void e(String tag, String msg, Throwable throwable) {

  }

  @Override public void iJson(String tag, String msg, String jsonContent) {

  }

  @Override public void iJson(String tag, String msg, JSONObject jsonContent) {

  }
}
