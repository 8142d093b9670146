package com.fendadex.obberen.pad.alilog;

import com.aliyun.sls.android.producer.Log;

import java.util.Map;

/**
 * 一条 SLS 日志: the producer's log record (key/value contents).
 */
public class SLSLog extends Log {

    public void putAllContent(Map<String, String> contents) {
        for (Map.Entry<String, String> entry : contents.entrySet()) {
            putContent(entry.getKey(), entry.getValue());
        }
    }
}
