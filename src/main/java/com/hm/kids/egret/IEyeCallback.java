package com.hm.kids.egret;

/** Called when the course asks for eye protection (rest reminder). */
public interface IEyeCallback {
    void eyeProtect();
}
