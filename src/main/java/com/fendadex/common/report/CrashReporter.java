/*
 * Logs a caught throwable at error level through LogFacade, with its toString as the message and
 * its stack attached.
 */
package com.fendadex.common.report;

import com.fendadex.common.log.LogFacade;

/**
 * 记录捕获到的异常 (带堆栈写入日志)
 */
public class CrashReporter {

    public static void report(Throwable throwable) {
        LogFacade.errorWithThrowable("CrashReporter", String.valueOf(throwable), throwable);
    }
}
