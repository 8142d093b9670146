package com.fendadex.obberen.pad.function.log.format;

import com.elvishew.xlog.formatter.border.BorderFormatter;

/**
 * Border formatter of the XLog config: the segments of one record (thread, stack trace, message)
 * are written one a line, without box-drawing characters.
 */
public class LogFormatter implements BorderFormatter {

    @Override
    public String format(String[] segments) {
        StringBuilder builder = new StringBuilder();
        for (String segment : segments) {
            if (segment == null || segment.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(segment);
        }
        return builder.toString();
    }
}
