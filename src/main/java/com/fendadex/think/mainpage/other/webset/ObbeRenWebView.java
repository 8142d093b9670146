package com.fendadex.think.mainpage.other.webset;

import android.content.Context;

import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;

/**
 * The web page view of {@link CustomWebView}: a bridge view with the app's page handlers registered.
 */
public class ObbeRenWebView extends BridgeWebView {

    public ObbeRenWebView(Context context) {
        super(context);
        new ObbeRenJavaScriptBridge(context, this);
    }
}
