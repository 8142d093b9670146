/*
 * Holds two Module slots with getters and setters. Both start null, and the setters keep the given
 * reference, so a slot stays null until it is set.
 */
package com.fendadex.obberen.pad.bean;

/**
 * Which test modules are switched on.
 */
public class ModulesStatusBean {
    private Module testH5;
    private Module testOriginal;

    public Module getTestH5() {
        return testH5;
    }

    public void setTestH5(Module testH5) {
        this.testH5 = testH5;
    }

    public Module getTestOriginal() {
        return testOriginal;
    }

    public void setTestOriginal(Module testOriginal) {
        this.testOriginal = testOriginal;
    }
}
