package com.hm.kids.egret;

import com.google.gson.JsonObject;

/** Operations the course asks of the code editor web page. */
public interface IOperateWebCallBack {
    void requireExitEditor(JsonObject jsonObject);
}
