// Stand-in for Log4a (me.pqpo:librarylog4a, not on Maven Central): appends formatted lines to a
// file, buffered in memory until the buffer fills or flush() is called.
package me.pqpo.librarylog4a.appender;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import me.pqpo.librarylog4a.formatter.Formatter;

public class FileAppender extends AbsAppender {

    private static final int BUFFER_SIZE = 8 * 1024;

    private final File file;
    private final Formatter formatter;
    /**
     * Lines wait in this heap buffer, so any that are not yet flushed are lost if the process
     * dies. Log4a instead buffers in a memory-mapped file, which keeps them.
     */
    private final StringBuilder buffer = new StringBuilder();

    private FileAppender(Builder builder) {
        file = new File(builder.logFilePath);
        formatter = builder.formatter;
        setLevel(builder.level);
    }

    @Override
    protected synchronized void doAppend(int priority, String tag, String msg) {
        buffer.append(formatter != null ? formatter.format(priority, tag, msg) : tag + " " + msg + "\n");
        if (buffer.length() >= BUFFER_SIZE) {
            flush();
        }
    }

    @Override
    public synchronized void flush() {
        if (buffer.length() == 0) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
            buffer.setLength(0);
        } catch (IOException e) {
            Log.w("FileAppender", "log not written", e);
        }
    }

    public static class Builder {
        private String logFilePath;
        private int level = Log.VERBOSE;
        private Formatter formatter;

        public Builder(Context context) {
            logFilePath = new File(context.getFilesDir(), "log4a.txt").getAbsolutePath();
        }

        public Builder setLogFilePath(String path) {
            logFilePath = path;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public FileAppender create() {
            return new FileAppender(this);
        }
    }
}
