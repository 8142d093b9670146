/*
 * Decides for each navigation whether the WebView loads the URL itself or hands it to another app.
 * After a successful hand-off it raises a flag that callers read through isGotoPay and lower
 * through setGotoPay.
 */
package com.fendadex.think.mainpage.other.webset;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fendadex.common.log.LogFacade;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;

/**
 * Keeps web links inside the view and hands app links (e.g. a pay app's scheme) to the system,
 * remembering that the page went to pay.
 */
public class ObbeRenWebViewClient extends WebViewClient {

    private final Context mContext;
    /**
     * Raised after any non-web URL starts an activity, whatever its scheme; only setGotoPay lowers
     * it again.
     */
    private boolean gotoPay;

    public ObbeRenWebViewClient(Context context, BridgeWebView webView) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load http and https pages itself, and a null URL too.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an activity needs NEW_TASK, so the
            // flag is added in every case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            gotoPay = true;
        } catch (ActivityNotFoundException e) {
            // When no app handles the scheme, gotoPay keeps its old value and the failure is only
            // logged.
            LogFacade.debug("ObbeRenWebViewClient", "no app for " + url);
        }
        // True even when no app was found, so the WebView never tries to load a non-web scheme
        // itself.
        return true;
    }

    public boolean isGotoPay() {
        return gotoPay;
    }

    public void setGotoPay(boolean gotoPay) {
        this.gotoPay = gotoPay;
    }
}
