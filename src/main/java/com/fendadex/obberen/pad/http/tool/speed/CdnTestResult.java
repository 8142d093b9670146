/*
 * Holds the outcome of one CDN speed test: the test config, a per-host result list, a key and a
 * timestamp. It can turn these into a text report or into a host ordering. HostResult carries each
 * host's measured speed, package length, duration and any error, which are filled in through its
 * setters after construction. buildReport and getFirstHost read the results list in its stored
 * order, while toHolder sorts a copy by speed before passing the host names to
 * HostStorage.HostHolder.
 */
package com.fendadex.obberen.pad.http.tool.speed;

import com.fendadex.common.log.LogFacade;
import com.fendadex.common.time.TimeUtils;
import com.fendadex.obberen.pad.cdn.host.HostStorage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 测速结果
 */
public class CdnTestResult {
    private String key;
    private TestConfig config;
    private List<HostResult> results;
    private long timestamp;

    public CdnTestResult(String key, TestConfig config, List<HostResult> results, long timestamp) {
        this.key = key;
        this.config = config;
        this.results = results;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    public List<HostResult> getResults() {
        return results;
    }

    public TestConfig getConfig() {
        return config;
    }

    /**
     * Returns the host of the first stored result in list order, without re-sorting by speed; a
     * null or empty list gives an empty string.
     */
    public String getFirstHost() {
        if (results == null || results.isEmpty()) {
            return "";
        }
        return results.get(0).getHost();
    }

    /**
     * Builds a multi-line report of the config (base host, formatted time, tested CDNs, test
     * path), followed by one block per result in stored order. Returns an empty string when either
     * config or results is null.
     */
    public String buildReport() {
        if (this.config == null || this.results == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("==============================");
        sb.append("测速报告");
        sb.append("=============================");
        sb.append("\n");
        sb.append("类型：");
        sb.append(this.config.getBaseHost());
        sb.append("    ");
        sb.append("时间：");
        sb.append(TimeUtils.formatTime(this.timestamp));
        sb.append("\n");
        sb.append("域名↓：");
        final List<String> cdns = this.config.getCdns();
        for (String cdn : cdns) {
            sb.append("\n");
            sb.append("    ");
            sb.append(cdn);
        }
        sb.append("\n");
        sb.append("\n");
        sb.append("测试包路径：");
        sb.append(this.config.getTestPath());
        sb.append("\n");
        sb.append("\n");
        sb.append("结果排序↓：");

        for (CdnTestResult.HostResult hR : this.results) {
            sb.append("\n");
            sb.append("    ");
            sb.append(hR.getHost());
            sb.append("    ");
            sb.append(hR.getSpeed()).append("kb");
            sb.append("\n");
            sb.append("    ").append("测试包大小：").append(hR.getPackageLen()).append("kb");
            sb.append("\n");
            sb.append("    ").append("耗时：").append(hR.getDurationMs()).append("ms");
            // The problem line appears only for results that carry an error; other hosts show just
            // speed, package size and duration.
            if (hR.getError() != null) {
                sb.append("\n");
                sb.append("    ");
                sb.append("→遇到问题：");
                sb.append(hR.getError().getMessage());
            }
            sb.append("\n");
            sb.append("    ");
            sb.append("----------------");
        }
        sb.append("\n");
        sb.append("==================================================================");
        sb.append("\n");
        return sb.toString();
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 按速度从快到慢排序
     *
     * @return HostHolder
     */
    public HostStorage.HostHolder toHolder() {
        // Orders host names fastest first by repeatedly picking the highest speed from a shrinking
        // copy, so the stored results list is left untouched. With speeds A=120, B=300, C=120 the
        // output is [B, A, C]: the strict less-than keeps the earlier of two equal speeds.
        List<String> result = new LinkedList<>();
        if (results != null) {
            //Sort
            final ArrayList<HostResult> temp = new ArrayList<>(results);
            HostResult value;
            while (temp.size() > 0) {
                value = null;
                for (HostResult r : temp) {
                    if (value == null) {
                        value = r;
                    } else {
                        if (value.getSpeed() < r.getSpeed()) {
                            value = r;
                        }
                    }
                }
                // HostResult does not override equals, so this removes the exact instance that was
                // picked, even when another result holds the same values.
                temp.remove(value);
                result.add(value.getHost());
            }

            //Log
            LogFacade.infoNative("transform2HostHolder 排序输出：" + result.toString());
        }

        // When results is null, the holder still gets the base host but with an empty host list.
        return new HostStorage.HostHolder(config.getBaseHost(),
                result);
    }

    /**
     * Per-host measurement. Only the host is set at construction; speed, package length and
     * duration stay zero and error stays null until their setters are called.
     */
    public static class HostResult {
        private String host;
        private float speed;
        private long packageLen;
        private long durationMs;
        private Throwable error;

        public HostResult(String host) {
            this.host = host;
        }

        public long getDurationMs() {
            return durationMs;
        }

        public String getHost() {
            return host;
        }

        public long getPackageLen() {
            return packageLen;
        }

        public float getSpeed() {
            return speed;
        }

        public Throwable getError() {
            return error;
        }

        public void setDurationMs(long durationMs) {
            this.durationMs = durationMs;
        }

        public void setPackageLen(long packageLen) {
            this.packageLen = packageLen;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void setError(Throwable error) {
            this.error = error;
        }

        @Override
        public String toString() {
            return "CDNResult{" +
                    "host='" + host + '\'' +
                    ", speed=" + speed +
                    ", packageLen=" + packageLen +
                    ", duaMs=" + durationMs +
                    ", throwable=" + error +
                    '}';
        }
    }
}
