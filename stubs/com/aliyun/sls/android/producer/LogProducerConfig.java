// Stand-in for the Aliyun SLS Android producer (not on Maven Central), a plain stand-in: where logs go and how they are batched; the values are kept.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the endpoint, credentials, topic, tags and batching and persistence settings as plain
 * fields and does nothing else with them; of the batching values only the packet log count can be
 * read back, and LogProducerClient caps its buffer with it (1024 when zero or less).
 */
public class LogProducerConfig {
    public final String endpoint, project, logstore;
    public String accessKeyId, accessKeySecret, securityToken;
    private final Map<String, String> tags = new LinkedHashMap<>();
    private String topic, persistentFilePath;
    private int packetLogBytes, packetLogCount, packetTimeout, maxBufferLimit, sendThreadCount;
    private int persistent, persistentForceFlush, persistentMaxFileCount, persistentMaxFileSize, persistentMaxLogCount;

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId, String accessKeySecret, String securityToken) {
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }
    public void setTopic(String topic) { this.topic = topic; }
    public String getTopic() { return topic; }
    public void addTag(String key, String value) { tags.put(key, value); }
    public Map<String, String> getTags() { return tags; }
    public void setPacketLogBytes(int v) { packetLogBytes = v; }
    public void setPacketLogCount(int v) { packetLogCount = v; }
    public void setPacketTimeout(int v) { packetTimeout = v; }
    public void setMaxBufferLimit(int v) { maxBufferLimit = v; }
    public void setSendThreadCount(int v) { sendThreadCount = v; }
    public void setPersistent(int v) { persistent = v; }
    public void setPersistentFilePath(String path) { persistentFilePath = path; }
    public void setPersistentForceFlush(int v) { persistentForceFlush = v; }
    public void setPersistentMaxFileCount(int v) { persistentMaxFileCount = v; }
    public void setPersistentMaxFileSize(int v) { persistentMaxFileSize = v; }
    public void setPersistentMaxLogCount(int v) { persistentMaxLogCount = v; }
    public int getPacketLogCount() { return packetLogCount; }
}
