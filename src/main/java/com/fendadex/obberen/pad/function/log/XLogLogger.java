/*
 * XLog-backed ConfigurableLogger that LogManager picks for mode 1. init sets XLog's global
 * configuration: tag KL, a file printer pinned to the file LogManager chose, and, in debug builds,
 * a logcat printer as well. The level methods go through that global state, so init has to run
 * before them.
 */
package com.fendadex.obberen.pad.function.log;

import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;
import com.fendadex.common.log.ConfigurableLogger;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.format.LogFormatter;
import com.fendadex.obberen.pad.function.log.format.LogFormatter2;

import java.io.File;

import org.json.JSONObject;

public class XLogLogger implements ConfigurableLogger {

  @Override public void init(String filePath) {
    // Integer.MIN_VALUE lets every level through in debug builds; release builds keep INFO and
    // above.
    LogConfiguration.Builder configBuilder = new LogConfiguration.Builder()
        .logLevel(KLConfigs.isDebug() ? Integer.MIN_VALUE : Log.INFO)
        // 配置全局的 Tag
        .tag("KL");
    // The border formatter is always set, but borders are drawn only in debug builds.
    configBuilder.borderFormatter(new LogFormatter());
    if (KLConfigs.isDebug()) {
      configBuilder.enableBorder();
    }
    LogConfiguration logConfig = configBuilder.build();

    File file = new File(filePath);
    // The printer is given the parent directory. LogManager.init has already created it with
    // mkdirs.
    String logDir = file.getParentFile().getAbsolutePath();
    // 初始化 Printer
    com.elvishew.xlog.printer.file.FilePrinter filePrinter = new com.elvishew.xlog.printer.file.FilePrinter.Builder(logDir)
        .fileNameGenerator(new com.elvishew.xlog.printer.file.naming.FileNameGenerator() {
          // Always returns the name LogManager built, and isFileNameChangeable is false. With
          // NeverBackupStrategy, XLog keeps appending to that one file.
          @Override public String generateFileName(int logLevel, long timestamp) {
            // 始终使用指定的日志文件名
            return file.getName();
          }

          @Override public boolean isFileNameChangeable() {
            return false;
          }
        })
        .backupStrategy(new NeverBackupStrategy())
        // 给文件 Printer 绑定格式化器
        .flattener(new LogFormatter2())
        .build();

    // 初始化 XLog
    if (KLConfigs.isDebug()) {
      // The AndroidPrinter adds logcat output in debug builds; release builds write to the file
      // only.
      com.elvishew.xlog.XLog.init(logConfig,
          new com.elvishew.xlog.printer.AndroidPrinter(true), filePrinter);
    } else {
      com.elvishew.xlog.XLog.init(logConfig, filePrinter);
    }
  }

  @Override public void d(String tag, String msg) {
    // The message is passed as a format argument, not as the pattern, so a % inside msg is printed
    // literally.
    com.elvishew.xlog.XLog.d("%s: %s", tag, msg);
  }

  @Override public void i(String tag, String msg) {
    com.elvishew.xlog.XLog.i("%s: %s", tag, msg);
  }

  @Override public void w(String tag, String msg) {
    com.elvishew.xlog.XLog.w("%s: %s", tag, msg);
  }

  @Override public void e(String tag, String msg) {
    com.elvishew.xlog.XLog.e("%s: %s", tag, msg);
  }

  @Override public void w(String tag, String msg, Throwable throwable) {
    // The Throwable overloads take a plain string, so tag and message are joined directly.
    com.elvishew.xlog.XLog.w(tag + ": " + msg, throwable);
  }

  @Override public void e(String tag, String msg, Throwable throwable) {
    com.elvishew.xlog.XLog.e(tag + ": " + msg, throwable);
  }

  @Override public void iJson(String tag, String msg, String jsonContent) {
    // Writes two records: a header line, then the JSON through XLog.json.
    com.elvishew.xlog.XLog.i("%s: %s - json =>", tag, msg);
    com.elvishew.xlog.XLog.json(jsonContent);
  }

  @Override public void iJson(String tag, String msg, JSONObject jsonContent) {
    // Serialises the object and delegates, so both iJson overloads produce the same two records.
    this.iJson(tag, msg, jsonContent.toString());
  }
}
