package com.fendadex.obberen.pad.cdn.host;

import androidx.annotation.Nullable;

import com.fendadex.obberen.pad.api.HostFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 域名替换表: for an origin host, the ordered replacement (CDN) hosts, best first. Keyed by the
 * short host, so a full URL, a full host or a bare name find the same holder.
 */
public class HostStorage {

    private static final HostStorage instance = new HostStorage();

    private final Map<String, HostHolder> holders = new ConcurrentHashMap<>();

    public static HostStorage getInstance() {
        return instance;
    }

    public void addHolder(HostHolder holder) {
        holders.put(HostFormatter.toShortHost(holder.getHost()), holder);
    }

    @Nullable
    public HostHolder getHolder(String host) {
        return holders.get(HostFormatter.toShortHost(host));
    }

    public void removeHolder(String host) {
        holders.remove(HostFormatter.toShortHost(host));
    }

    public void clear() {
        holders.clear();
    }

    public static class HostHolder {
        private final String host;
        private final List<String> hostList;

        public HostHolder(String host, List<String> hostList) {
            this.host = host;
            this.hostList = hostList == null ? new ArrayList<>() : new ArrayList<>(hostList);
        }

        public String getHost() {
            return host;
        }

        public List<String> getHostList() {
            return hostList;
        }

        /** The best replacement host, or null when there is none. */
        @Nullable
        public String peekHost() {
            return hostList.isEmpty() ? null : hostList.get(0);
        }

        @Override
        public String toString() {
            return "HostHolder{host=" + host + ", hostList=" + hostList + "}";
        }
    }
}
