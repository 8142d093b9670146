package com.hm.kids.webview;

import com.hm.kids.webview.mess.HmScratchMessage;

/**
 * Called with the message the Scratch editor sent for a registered action.
 */
public interface OnScratchCallBack {

    void onCall(HmScratchMessage message);
}
