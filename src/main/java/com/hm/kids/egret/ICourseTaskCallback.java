package com.hm.kids.egret;

/** Called when a course task needs the Egret view hidden. */
public interface ICourseTaskCallback {
    void hideEgretView();
}
