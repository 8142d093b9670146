package com.fendadex.common.http.okdownload;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.File;

/**
 * One batch of urls downloaded one after another into one directory, run by okdownload's
 * {@link DownloadContext}. Built with {@link QueueBuilder} → {@link QueueOptions} → {@link #start}.
 */
public class DownloadQueue {

    private final DownloadContext context;

    DownloadQueue(DownloadContext context) {
        this.context = context;
    }

    /** Starts the tasks in order, reporting each task's events to the listener. */
    public void start(DownloadListener listener) {
        context.start(listener, true);
    }

    public void stop() {
        context.stop();
    }

    public boolean isStarted() {
        return context.isStarted();
    }

    /** Settings shared by every task of the queue. */
    public static class QueueBuilder {
        private final DownloadContext.QueueSet set = new DownloadContext.QueueSet();

        public QueueBuilder setParentDir(File dir) {
            set.setParentPathFile(dir);
            return this;
        }

        public QueueBuilder setMinIntervalMillis(int millis) {
            set.setMinIntervalMillisCallbackProcess(millis);
            return this;
        }

        public QueueOptions commit() {
            return new QueueOptions(set.commit());
        }
    }

    /** The urls and the queue listener. */
    public static class QueueOptions {
        private final DownloadContext.Builder builder;
        private DownloadQueue queue;

        QueueOptions(DownloadContext.Builder builder) {
            this.builder = builder;
        }

        public QueueOptions addUrl(String url) {
            builder.bind(url);
            return this;
        }

        /**
         * onTaskEnd comes after each task; onTaskStart comes once the whole queue has run, which
         * is where the downloader starts its next batch.
         */
        public QueueOptions setListener(DownloadResultListener listener) {
            builder.setListener(new DownloadContextListener() {
                @Override
                public void taskEnd(DownloadContext context, DownloadTask task, EndCause cause, Exception realCause, int remainCount) {
                    listener.onTaskEnd(queue, task, cause, realCause, remainCount);
                }

                @Override
                public void queueEnd(DownloadContext context) {
                    listener.onTaskStart(queue);
                }
            });
            return this;
        }

        public DownloadQueue build() {
            queue = new DownloadQueue(builder.build());
            return queue;
        }
    }
}
