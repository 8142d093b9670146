/*
 * Carries whole-call statistics as the type passed to RtcEventListener.onRtcStats; the setters
 * only store values. CPU usage and both memory ratios are doubles, so fractional values keep their
 * precision. Delay, memory in kilobytes, byte counts, duration and user count are ints. A field
 * that is never set stays 0 (or 0.0).
 */
package com.fendadex.obberen.rtc_common.model;

/**
 * Statistics of the whole call, engine-independent.
 */
public class RtcStats {

    private double cpuAppUsage;
    private double cpuTotalUsage;
    private int lastmileDelay;
    private int memoryAppUsageInKbytes;
    private double memoryAppUsageRatio;
    private double memoryTotalUsageRatio;
    /**
     * Received bytes are split into audio and video parts plus a total in rxBytes; nothing here
     * checks that the parts add up to the total.
     */
    private int rxAudioBytes;
    private int rxBytes;
    private int rxVideoBytes;
    private int totalDuration;
    /**
     * The transmit side mirrors the receive side: txAudioBytes, txVideoBytes and a separate total
     * in txBytes.
     */
    private int txAudioBytes;
    private int txBytes;
    private int txVideoBytes;
    private int users;

    public void setCpuAppUsage(double cpuAppUsage) {
        this.cpuAppUsage = cpuAppUsage;
    }

    public void setCpuTotalUsage(double cpuTotalUsage) {
        this.cpuTotalUsage = cpuTotalUsage;
    }

    public void setLastmileDelay(int lastmileDelay) {
        this.lastmileDelay = lastmileDelay;
    }

    public void setMemoryAppUsageInKbytes(int memoryAppUsageInKbytes) {
        this.memoryAppUsageInKbytes = memoryAppUsageInKbytes;
    }

    public void setMemoryAppUsageRatio(double memoryAppUsageRatio) {
        this.memoryAppUsageRatio = memoryAppUsageRatio;
    }

    public void setMemoryTotalUsageRatio(double memoryTotalUsageRatio) {
        this.memoryTotalUsageRatio = memoryTotalUsageRatio;
    }

    public void setRxAudioBytes(int rxAudioBytes) {
        this.rxAudioBytes = rxAudioBytes;
    }

    public void setRxBytes(int rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setRxVideoBytes(int rxVideoBytes) {
        this.rxVideoBytes = rxVideoBytes;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setTxAudioBytes(int txAudioBytes) {
        this.txAudioBytes = txAudioBytes;
    }

    public void setTxBytes(int txBytes) {
        this.txBytes = txBytes;
    }

    public void setTxVideoBytes(int txVideoBytes) {
        this.txVideoBytes = txVideoBytes;
    }

    public void setUsers(int users) {
        this.users = users;
    }
}
