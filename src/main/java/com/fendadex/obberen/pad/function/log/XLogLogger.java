package com.fendadex.obberen.pad.function.log;

import android.util.Log;

import com.elvishew.xlog.a_2;
import com.elvishew.xlog.j.d.b.d_2;
import com.fendadex.common.log.ConfigurableLogger;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.format.LogFormatter;
import com.fendadex.obberen.pad.function.log.format.LogFormatter2;

import java.io.File;

import org.json.JSONObject;

public class XLogLogger implements ConfigurableLogger {

  /**
   * The first config value is Integer.MIN_VALUE in debug builds and Log.INFO in release builds. A
   * single formatter instance, LogFormatter, is applied to the whole config.
   */
  @Override public void init(String filePath) {
    a_2.a_3 configBuilder = new a_2.a_3()
        .t(KLConfigs.isDebug() ? Integer.MIN_VALUE : Log.INFO)
        // 配置全局的 Tag
        .u("KL");
    configBuilder.p(new LogFormatter());
    if (KLConfigs.isDebug()) {
      configBuilder.r();
    }
    a_2 logConfig = configBuilder.q();

    // Only the parent directory comes from filePath. The name callback below ignores level and
    // timestamp, so every record lands in the one file LogManager chose.
    File file = new File(filePath);
    String logDir = file.getParentFile().getAbsolutePath();
    // 初始化 Printer
    com.elvishew.xlog.j.d.a_2 filePrinter = new com.elvishew.xlog.j.d.a_2.b_2(logDir)
        .c(new com.elvishew.xlog.j.d.d.b_2() {
          @Override public String b(int logLevel, long timestamp) {
            // 始终使用指定的日志文件名
            return file.getName();
          }

          @Override public boolean a() {
            return false;
          }
        })
        .a(new d_2())
        // 给文件 Printer 绑定格式化器
        .e(new LogFormatter2())
        .b();

    // 初始化 XLog
    if (KLConfigs.isDebug()) {
      com.elvishew.xlog.e_2.f(logConfig,
          new com.elvishew.xlog.j.a_2(true), filePrinter);
    } else {
      com.elvishew.xlog.e_2.f(logConfig, filePrinter);
    }
  }

  /**
   * The tag is folded into the message text. For example, tag "native" with msg "ok" becomes
   * "native: ok".
   */
  @Override public void d(String tag, String msg) {
    com.elvishew.xlog.e_2.b("%s: %s", tag, msg);
  }

  @Override public void i(String tag, String msg) {
    com.elvishew.xlog.e_2.e("%s: %s", tag, msg);
  }

  @Override public void w(String tag, String msg) {
    com.elvishew.xlog.e_2.i("%s: %s", tag, msg);
  }

  @Override public void e(String tag, String msg) {
    com.elvishew.xlog.e_2.d("%s: %s", tag, msg);
  }

  @Override public void w(String tag, String msg, Throwable throwable) {
    com.elvishew.xlog.e_2.h(tag + ": " + msg, throwable);
  }

  @Override public void e(String tag, String msg, Throwable throwable) {
    com.elvishew.xlog.e_2.c(tag + ": " + msg, throwable);
  }

  /**
   * Writes two separate records: a header line ending in "json =>", then the JSON content itself.
   */
  @Override public void iJson(String tag, String msg, String jsonContent) {
    com.elvishew.xlog.e_2.e("%s: %s - json =>", tag, msg);
    com.elvishew.xlog.e_2.g(jsonContent);
  }

  @Override public void iJson(String tag, String msg, JSONObject jsonContent) {
    this.iJson(tag, msg, jsonContent.toString());
  }
}
