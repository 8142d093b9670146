// Stand-in for the Aliyun EMAS HA adapter (Aliyun repository, not on Maven Central), a plain stand-in: keeps the plugins and config; no monitoring runs and nothing is reported.
package com.alibaba.ha.adapter;

import java.util.EnumSet;
import java.util.Set;

public final class AliHaAdapter {
    private static final AliHaAdapter INSTANCE = new AliHaAdapter();
    private final Set<Plugin> plugins = EnumSet.noneOf(Plugin.class);
    private boolean debug, started;
    private AliHaConfig config;

    public static AliHaAdapter getInstance() { return INSTANCE; }

    public synchronized void addPlugin(Plugin plugin) { plugins.add(plugin); }
    public synchronized void openDebug(boolean debug) { this.debug = debug; }

    public synchronized boolean start(AliHaConfig config) {
        if (config == null || config.application == null) return false;
        this.config = config;
        started = true;
        return true;
    }

    public synchronized boolean isStarted() { return started; }
}
