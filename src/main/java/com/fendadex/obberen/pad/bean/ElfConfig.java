/*
 * Fully mutable settings object: every field, including those of the nested OpenConfigBean, has a
 * setter, so it can be edited and handed on whole. openConfig groups a String list named time and
 * an Integer list named week; either list stays null rather than empty when unset.
 */
package com.fendadex.obberen.pad.bean;

import java.util.List;

/**
 * The little-spirit settings: whether it shows, opens, how and with what.
 */
public class ElfConfig {
    private int openSwitch;
    private int openType;
    /**
     * Nested object; null when the payload has none, so getOpenConfig callers must check it.
     */
    private OpenConfigBean openConfig;
    private int showConfig;

    public int getOpenSwitch() {
        return openSwitch;
    }

    public void setOpenSwitch(int openSwitch) {
        this.openSwitch = openSwitch;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public OpenConfigBean getOpenConfig() {
        return openConfig;
    }

    public void setOpenConfig(OpenConfigBean openConfig) {
        this.openConfig = openConfig;
    }

    public int getShowConfig() {
        return showConfig;
    }

    public void setShowConfig(int showConfig) {
        this.showConfig = showConfig;
    }

    public static class OpenConfigBean {
        private List<String> time;
        /**
         * Integer elements are boxed, so an element can be null after parsing.
         */
        private List<Integer> week;

        public List<String> getTime() {
            return time;
        }

        public void setTime(List<String> time) {
            this.time = time;
        }

        public List<Integer> getWeek() {
            return week;
        }

        public void setWeek(List<Integer> week) {
            this.week = week;
        }
    }
}
