// Stand-in for the Aliyun SLS Android producer (not on Maven Central), a plain stand-in: one log record, key/value contents.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> content = new LinkedHashMap<>();

    public void putContent(String key, String value) { content.put(key, value); }

    public Map<String, String> getContent() { return content; }
}
