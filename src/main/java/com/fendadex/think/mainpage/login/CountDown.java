/*
 * Mutable record of a timer's start time, remaining seconds and enabled flag, read and written as
 * one object by KvCountDown. A new instance starts enabled with both numbers at zero.
 */
package com.fendadex.think.mainpage.login;

/**
 * 存放到kv里的计时器
 */
public class CountDown {
    long startTime;

    boolean enable = true;
    int lastSecond;

    public int getLastSecond() {
        return lastSecond;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setLastSecond(int lastSecond) {
        this.lastSecond = lastSecond;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // The printed label is VCCountDown, not the class name.
        return "VCCountDown{" +
                "startTime=" + startTime +
                ", enable=" + enable +
                ", lastSecond=" + lastSecond +
                '}';
    }

}
