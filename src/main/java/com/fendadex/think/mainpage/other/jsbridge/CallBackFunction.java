package com.fendadex.think.mainpage.other.jsbridge;

/**
 * Hands a handler's answer back to the page call that started it.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
