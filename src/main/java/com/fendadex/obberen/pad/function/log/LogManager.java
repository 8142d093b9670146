/*
 * Owns the process-wide logging setup that LogUtil writes through via getLogger. init builds an
 * hourly file path under the logs root, starts pruning of old entries, creates the file and picks
 * a backend: XLog for mode 1, Log4a otherwise. Until init finishes, currentLogger is a NoOpLogger
 * and calls are discarded. checkLogFile re-runs init with the last mode when the state is lost or
 * the file is gone. levelName and timestamp build the Log4a file line prefix.
 */
package com.fendadex.obberen.pad.function.log;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.fendadex.common.event2.StatusEvent;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.log.AppLog;
import com.fendadex.common.log.ConfigurableLogger;
import com.fendadex.obberen.pad.config.VersionHelper;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.CpuAbiUtil;
import com.fendadex.obberen.pad.helper2.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogManager {
  /**
   * Starts as a no-op so LogUtil calls made before init are dropped instead of needing a null
   * check.
   */
  private static ConfigurableLogger currentLogger = new NoOpLogger();

  /**
   * Set by setupLogger. checkLogFile reads it only after isInitialized is true, so the null it
   * holds before the first init never reaches the File constructor.
   */
  public static String logFilePath;

  /**
   * Remembers the logType of the last init so checkLogFile can rebuild the same backend.
   */
  private static int initMode;

  private static boolean initialized = false;

  /**
   * The three-letter year pattern prints the full year and HH adds the hour, so the formatted
   * name, and with it the log file, changes every hour.
   */
  private static final Format dateFormat = new SimpleDateFormat("yyy-MM-dd HH时");

  /**
   * compareAndSet lets only one thread run init; a concurrent caller returns at once without
   * waiting.
   */
  private static AtomicBoolean initializing = new AtomicBoolean(false);

  public static void checkLogFile() {
    // The short-circuit matters: logFilePath is only touched once init has completed.
    boolean shouldReinit = !isInitialized() || !new File(logFilePath).exists();
    if (shouldReinit) {
      StatusEvent.report(5);
      AppLog.debug("日志状态异常,重新初始化");
      // Clearing the flag is needed, otherwise init would return at its first check and nothing
      // would be rebuilt.
      initialized = false;
      init(initMode);
    }
  }

  /**
   * 清除本地日志 <br/>
   * -> 日志目录: 保留9个 <br/>
   * <br/>
   * -> 声网日志目录: 保留8个
   */
  private static void cleanOldLogs() {
    // The first pass keeps at most 9 entries in the logs root.
    File root = new File(StorageUtils.getLogsRootDir().getAbsolutePath());
    File[] targetRoot = root.listFiles();
    if (targetRoot != null) {
      // The directory listing is logged 2000 ms later on the UI thread, not right away.
      ThreadUtils.runOnUiThreadDelayed(() -> LogUtil.logNativeWarn("日志状态:启动时日志列表:" + Arrays.toString(targetRoot)), 2000);
      // tooMuch is counted over all entries, including the ones spared below. Example: 12 entries
      // with one agora entry give tooMuch 3, so the first 3 other entries in sorted order go and 9
      // remain.
      if (targetRoot.length > 9) {
        //满足日志删除条件
        io.reactivex.Observable.fromArray(targetRoot)
            .map(File::getAbsolutePath)
            .toSortedList()
            .toObservable()
            .subscribeOn(RxSchedulers.io()).subscribe(new HttpObserver<List<String>>() {
          // Paths are sorted as strings. For the apad- names built from the zero-padded date
          // pattern, earlier hours come first and are deleted first.
          @Override public void onNext(List<String> listFiles) {
            int tooMuch = listFiles.size() - 9;//超出保留数量的文件数

            if (tooMuch <= 0) {
              return;
            }

            for (int j = 0; j < listFiles.size(); j++) {
              if (tooMuch <= 0) {
                break;
              }
              // agora是声网日志
              if (!listFiles.get(j).contains("agora") && !listFiles.get(j).contains("nomedia")) {
                LogUtil.logNativeWarn("删除log文件:" + listFiles.get(j));
                boolean isOk = com.blankj.utilcode.util.FileUtils.delete(listFiles.get(j));
                if (!isOk) {
                  AppLog.warn("log file delete fail!");
                }
                tooMuch--;
              }
            }
          }
        });
      } else {
        AppLog.warn("没有溢出的文件夹");
      }
    }

    // The second pass keeps 8 entries in getLogDir and spares only nomedia paths. Like the first
    // pass, it deletes asynchronously on the io scheduler.
    root = new File(StorageUtils.getLogDir().getAbsolutePath());
    File[] oldLogs = root.listFiles();
    if (oldLogs != null) {
      if (oldLogs.length > 8) {
        //满足日志删除条件
        io.reactivex.Observable.fromArray(oldLogs)
            .map(File::getAbsolutePath)
            .toSortedList()
            .toObservable()
            .subscribeOn(RxSchedulers.io()).subscribe(new HttpObserver<List<String>>() {
          @Override public void onNext(List<String> listFiles) {
            int tooMuch = listFiles.size() - 8;//超出保留数量的文件数

            if (tooMuch <= 0) {
              return;
            }

            for (int j = 0; j < listFiles.size(); j++) {
              if (tooMuch <= 0) {
                break;
              }
              if (!listFiles.get(j).contains("nomedia")) {
                AppLog.error("删除声网log文件:" + listFiles.get(j));
                boolean isOk = com.blankj.utilcode.util.FileUtils.delete(listFiles.get(j));
                if (!isOk) {
                  AppLog.warn("声网log file delete fail!");
                }
                tooMuch--;
              }
            }
          }
        });
      } else {
        AppLog.warn("没有溢出的文件夹");
      }
    }
  }

  /**
   * Known levels give fixed-width strings, with INFO and WARN padded by a space to 7 characters.
   * Other values are written relative to the range: priority 0 gives "V-2" (VERBOSE is 2), and
   * ASSERT 7 gives "E+1" (ERROR is 6).
   */
  public static String levelName(int priority) {
    String levelName;
    switch (priority) {
      case Log.VERBOSE:
        levelName = "[VERBOSE]";
        break;
      case Log.DEBUG:
        levelName = "[DEBUG]";
        break;
      case Log.INFO:
        levelName = "[INFO] ";
        break;
      case Log.WARN:
        levelName = "[WARN] ";
        break;
      case Log.ERROR:
        levelName = "[ERROR]";
        break;
      default: {
        if (priority < Log.VERBOSE) {
          levelName = "V-" + (Log.VERBOSE - priority);
        } else {
          levelName = "E+" + (priority - Log.ERROR);
        }
      }
    }
    return levelName;
  }

  static ConfigurableLogger getLogger() {
    return currentLogger;
  }

  /**
   * Wraps TimeUtils' default date-time text in brackets for the file formatter.
   */
  public static String timestamp() {
    return "[" + TimeUtils.millis2String(System.currentTimeMillis()) + "]";
  }

  /**
   * Returns quietly when already initialized or when another thread is inside. A caller that loses
   * the race may still be writing to the no-op logger.
   */
  public static void init(int logType) {
    if (isInitialized()) {
      return;
    }

    if (!initializing.compareAndSet(false, true)) {
      return;
    }

    initMode = logType;
    Date today = new Date(System.currentTimeMillis());
    String todayStr = dateFormat.format(today);
    // The file name is "apad-" plus the formatted hour plus ".log", inside getLogsRootDir, which
    // is also the first directory cleanOldLogs prunes.
    String filePath = StorageUtils.getLogsRootDir().getAbsolutePath() + File.separator + "apad-" + todayStr + ".log";
    final File file = new File(filePath);

    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }

    // Pruning runs before this hour's file is created, so a new file is not in the listing. The
    // deletions themselves happen later on the io scheduler.
    cleanOldLogs();

    // The outcome of createNewFile is only logged; setupLogger runs either way.
    if (!file.exists()) {

      try {
        final boolean isCreateOK = file.createNewFile();
        if (isCreateOK) {
          // The status message is posted 2000 ms later on the UI thread, after this method has
          // normally installed the real logger by then.
          ThreadUtils.runOnUiThreadDelayed(() -> LogUtil.logNativeWarn("日志状态:创建日志文件" + file.getName()), 2000);
        } else {
          ThreadUtils.runOnUiThreadDelayed(() -> LogUtil.logNativeVerbose("日志状态:创建日志失败" + file.getName()), 2000);
        }
      } catch (IOException e) {
        ThreadUtils.runOnUiThreadDelayed(() -> LogUtil.logNativeError("日志状态:创建日志失败" + file.getName(), e), 2000);
      }
    }

    // The header is written through the new logger, so it becomes the first line that backend
    // records.
    setupLogger(logType, filePath);
    LogUtil.logNativeInfo(buildLogHeader());

    // initialized becomes true before initializing is cleared. A caller arriving between the two
    // steps hits the first check and returns.
    initialized = true;
    initializing.set(false);
  }

  /**
   * logType 1 selects XLogLogger, and any other value selects Log4aLogger.
   */
  private static void setupLogger(int logType, String filePath) {
    logFilePath = filePath;
    switch (logType) {
      case 1:
        currentLogger = new XLogLogger();
        break;
      default:
        currentLogger = new Log4aLogger();
    }

    // init
    currentLogger.init(filePath);
  }

  public static boolean isInitialized() {
    return initialized;
  }

  /**
   * Builds a multi-line head block of package, device, CPU and version facts, written once per
   * init.
   */
  static String buildLogHeader() {
    String packageName = Utils.getApp().getPackageName();
    int versionCode = 0;
    try {
      PackageManager pm = Utils.getApp().getPackageManager();
      PackageInfo pi = pm.getPackageInfo(packageName, 0);
      if (pi != null) {
        versionCode = pi.versionCode;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    Date today = new Date(System.currentTimeMillis());
    String todayStr = dateFormat.format(today);
    // For text of the form yyyy-MM-dd HH时, monthDay is the MM-dd part between the first '-' and
    // the space, and hour is the HH时 part, so the head line reads [MM-dd_HH时].
    String monthDay = todayStr.substring(todayStr.indexOf('-') + 1, todayStr.indexOf(' '));
    String hour = todayStr.substring(todayStr.indexOf(' ') + 1);

    StringBuffer sb = new StringBuffer();
    sb.append("************* Log Head [")
        .append(monthDay)
        .append("_")
        .append(hour)
        .append("] ****************");

    sb.append("\nPackageName        : " + packageName);
    sb.append("\nDevice Manufacturer: " + android.os.Build.MANUFACTURER);// 设备厂商
    sb.append("\nDevice Model       : " + Build.MODEL);// 设备型号
    sb.append("\nDevice Brand       : " + Build.BRAND);// 设备品牌
    sb.append("\nAndroid Version    : " + Build.VERSION.RELEASE);// 系统版本
    sb.append("\nAndroid SDK        : " + Build.VERSION.SDK_INT);// SDK版本

    // Build.SUPPORTED_ABIS exists from API 21; older systems fall back to CPU_ABI2.
    final boolean platformAbove20 = Build.VERSION.SDK_INT >= 21;
    sb.append(
        "\nCPU is X86         : " + CpuAbiUtil.isX86());// CPU是X86还是armeabi
    sb.append("\nCPU is X86_2       : " + CpuAbiUtil.isX86ByShell());// CPU是X86还是armeabi
    sb.append("\nCPU support        : " + (platformAbove20 ? Arrays.toString(Build.SUPPORTED_ABIS)
        : Build.CPU_ABI2));// 支持的CPU产品系列
    sb.append("\nApp VersionName    : " + VersionHelper.getFullVersionName());
    sb.append("\nApp VersionCode    : " + versionCode);
    sb.append("\n************* Log Head ****************\n");
    return sb.toString();
  }

  /**
   * Only stores the value through AppPrefs.setLogType; the running backend is not changed here.
   */
  public static void setLogLevel(int level) {
    AppPrefs.setLogType(level);
  }
}
