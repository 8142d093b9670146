// Stand-in for the Aliyun SLS Android producer (not on Maven Central), a plain stand-in: accepts logs into a bounded in-memory buffer (the
// oldest are dropped past the configured count); nothing is sent to the vendor, so the callback is
// never called.
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.List;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final List<Log> buffered = new ArrayList<>();

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public synchronized LogProducerResult addLog(Log log, int flush) {
        if (log == null) return LogProducerResult.LOG_PRODUCER_INVALID;
        buffered.add(log);
        int max = config.getPacketLogCount() > 0 ? config.getPacketLogCount() : 1024;
        while (buffered.size() > max) buffered.remove(0);
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public synchronized List<Log> getBufferedLogs() { return new ArrayList<>(buffered); }
}
