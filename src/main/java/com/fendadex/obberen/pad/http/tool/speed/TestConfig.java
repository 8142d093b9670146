/*
 * Describes one speed test: the base host used to key results, the CDN hosts to test, a
 * host-to-name map and the probe path. isSameList lets callers tell whether the CDN list changed
 * between tests.
 */
package com.fendadex.obberen.pad.http.tool.speed;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * CDN测速配置
 */
public class TestConfig {

    private String baseHost;
    private List<String> cdns;
    private HashMap<String, String> hostNames;
    private String testPath;

    public TestConfig(String baseHost, List<String> cdns, HashMap<String, String> hostNames, String testPath) {
        this.baseHost = baseHost;
        this.cdns = cdns;
        this.testPath = testPath;
        this.hostNames = hostNames;
    }

    /**
     * Compares lists as multisets: same size and the same count of each element, order ignored,
     * with null treated as empty. [a,b,a] matches [a,a,b], but [a,a,b] does not match [a,b,b],
     * since a appears 2 times against 1.
     */
    public static <E> boolean isSameList(List<E> s1, List<E> s2) {
        if (s1 == s2) {
            return true;
        }
        if (s1 == null) {
            return s2.size() == 0;
        }
        if (s2 == null) {
            return s1.size() == 0;
        }
        if (s1.size() != s2.size()) {
            return false;
        }
        for (E e : s1) {
            if (Collections.frequency(s1, e) != Collections.frequency(s2, e)) {
                return false;
            }
        }
        return true;
    }

    public HashMap<String, String> getHostNames() {
        return hostNames;
    }

    public List<String> getCdns() {
        return cdns;
    }

    public String getBaseHost() {
        return baseHost;
    }

    public String getTestPath() {
        return testPath;
    }

    @Override
    public int hashCode() {
        // The hash covers base host, CDN list and test path; hostNames is left out.
        return Objects.hash(getBaseHost(), getCdns(), getTestPath());
    }

    @Override
    public String toString() {
        return "TestConfig{" +
                "baseHost='" + baseHost + '\'' +
                ", cdns=" + cdns +
                ", testPath='" + testPath + '\'' +
                '}';
    }
}
