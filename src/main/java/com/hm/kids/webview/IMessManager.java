package com.hm.kids.webview;

import com.hm.kids.webview.mess.HmScratchMessage;

/**
 * The two ways a web page host passes messages on: to the Egret course and to the page's script.
 */
public interface IMessManager {

    void sendMessToEgret(String data);

    void sendJsMessage(HmScratchMessage message);
}
