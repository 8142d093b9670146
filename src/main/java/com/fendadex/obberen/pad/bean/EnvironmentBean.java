/*
 * Wraps one int with a setter and two constructors.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Server environment picked in the developer settings.
 */
public class EnvironmentBean {
    private int environment;

    /**
     * Leaves environment at 0 and lets reflection-based parsers create the object.
     */
    public EnvironmentBean() {
    }

    public EnvironmentBean(int environment) {
        this.environment = environment;
    }

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }
}
