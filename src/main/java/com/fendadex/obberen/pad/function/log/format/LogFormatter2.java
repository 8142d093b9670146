/*
 * Formats a log entry as timestamp|level|tag|message, taking the time from LogManager.timestamp()
 * and ignoring the timeMillis argument.
 */
package com.fendadex.obberen.pad.function.log.format;

import com.elvishew.xlog.flattener.Flattener2;
import com.fendadex.obberen.pad.function.log.LogManager;

public class LogFormatter2 implements Flattener2 {

    @Override
    public CharSequence flatten(long timeMillis, int level, String tag, String message) {
        return LogManager.timestamp() + "|" +
                LogManager.levelName(level) + "|"+
                tag + "|"+
                message;
    }
}
