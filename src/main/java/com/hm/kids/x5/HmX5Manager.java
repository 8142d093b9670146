/*
 * Static helpers around a WebView's lifecycle. setUpWebView turns on storage, cache, file access,
 * JavaScript and autoplay before use. clearX5WebView detaches the view, resets it and destroys it.
 * clearX5WebView2 runs the same reset but skips clearing history and the view and never calls
 * destroy, so the instance stays usable afterwards. initX5WebView does nothing.
 */
package com.hm.kids.x5;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.hm.kids.utils.HmLog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class HmX5Manager {

    private static final String TAG = "HmX5Config";

    public static void initX5WebView(Context context) {}

    /**
     * Detaching from the parent comes first, and the cast assumes that parent is a ViewGroup.
     * Loading is stopped and the clients are dropped before the blank page loads, so no callbacks
     * reach old handlers.
     */
    public static void clearX5WebView(WebView webView) {
        if (webView == null) {
            return;
        }
        final ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        // The blank load, cache clear and destroy are wrapped so that any Throwable is logged
        // instead of ending the teardown with a crash.
        try {
            webView.loadUrl("about:blank");
            // Passes the same blank URL to the analytics auto-track helper.
            SensorsDataAutoTrackHelper.loadUrl2(webView, "about:blank");
            webView.clearCache(false);
            // Runs last because the view cannot be used after destroy.
            webView.destroy();
        } catch (Throwable e) {
            HmLog.e(e);
        }
    }

    /**
     * Unlike clearX5WebView, this keeps history and the drawn content, and it leaves the view
     * undestroyed.
     */
    public static void clearX5WebView2(WebView webView) {
        if (webView == null) {
            return;
        }
        final ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.removeAllViews();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        try {
            webView.loadUrl("about:blank");
            SensorsDataAutoTrackHelper.loadUrl2(webView, "about:blank");
            // The false argument keeps cached disk files and clears only the in-memory cache.
            webView.clearCache(false);
        } catch (Throwable e) {
            HmLog.e(e);
        }
    }

    /**
     * Does nothing for a null view. The settings apply to this view only, apart from the debugging
     * switch below, which is process-wide.
     */
    public static void setUpWebView(WebView webView) {
        if (webView == null) return;

        webView.setBackgroundColor(0x00FF00FF);
        if (webView.getBackground() != null) {
            webView.getBackground().setAlpha(255);
        }
        final WebSettings settings = webView.getSettings();

        settings.setDomStorageEnabled(true);//支持DOM Storage交互,存储用户交互数据
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        settings.setAppCacheEnabled(true);//是否开启应用层的Web资源的离线缓存
        settings.setAllowFileAccess(true);//支持file协议
        settings.setAllowUniversalAccessFromFileURLs(true);//允许file协议页面访问任意来源
        settings.setJavaScriptEnabled(true); // 支持js交互
        settings.setMediaPlaybackRequiresUserGesture(false);//允许JS层自动播放
        // setWebContentsDebuggingEnabled exists from API 19. Debugging is on only when the app's
        // flags include FLAG_DEBUGGABLE; a nonzero AND result gives true, and a zero result gives
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//安卓4.4及以上
            WebView.setWebContentsDebuggingEnabled(
                    (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }
}
