/*
 * Holds three int flags, isForce, isShowHelp and isEduTest, in package-private fields with getters
 * and setters. All three start at 0 until set.
 */
package com.fendadex.obberen.pad.bean;

public class CheckDeviceStatusBean {

    int isForce;
    int isShowHelp;
    int isEduTest;

    public int getIsEduTest() {
        return isEduTest;
    }

    public int getIsForce() {
        return isForce;
    }

    public int getIsShowHelp() {
        return isShowHelp;
    }

    public void setIsEduTest(int isEduTest) {
        this.isEduTest = isEduTest;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public void setIsShowHelp(int isShowHelp) {
        this.isShowHelp = isShowHelp;
    }
}
