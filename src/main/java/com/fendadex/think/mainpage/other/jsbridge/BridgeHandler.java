package com.fendadex.think.mainpage.other.jsbridge;

/**
 * A native handler that page script calls by the name it was registered under in {@link BridgeWebView}.
 */
public interface BridgeHandler {

    /** Runs on the main thread with the page's data; the answer goes back through {@code function}. */
    void handler(String data, CallBackFunction function);
}
