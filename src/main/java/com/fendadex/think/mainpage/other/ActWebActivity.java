/*
 * Shows a web page in its own activity, taking the link and a portrait flag from intent extras
 * that createIntent fills in. onCreate reads the flag before the base class runs, so that
 * getLayoutId can pick the portrait layout and the screen can be turned to portrait. initView sets
 * up the WebView, its clients and its settings. initData then loads the link into that view, so
 * initView must run first. Inside the page, only http and https links are followed. The back key
 * walks back through the page history before it leaves the activity.
 */
package com.fendadex.think.mainpage.other;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.fendadex.think.mainpage.R;
import com.fendadex.obberen.pad.base.BasePageActivity;
import com.fendadex.obberen.pad.ui.view.LollipopFixedWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

@Route(path = "/mainpage/actweb")
public class ActWebActivity extends BasePageActivity {

    /**
     * The extra names must match the ones onCreate and initData read. A different key here would
     * silently load a null link or drop the portrait layout.
     */
    public static Intent createIntent(String link, boolean fullPortrait) {
        Intent intent = new Intent(Utils.getApp(), ActWebActivity.class);
        intent.putExtra("params_link", link);
        intent.putExtra("params_full_portrait", fullPortrait);
        return intent;
    }

    private LollipopFixedWebView webView;
    /**
     * Stays false until onCreate reads the extra, so getLayoutId only sees the real value if it is
     * called after that read.
     */
    private boolean fullPortrait =false;

    @Override
    protected int getLayoutId() {
        return fullPortrait? R.layout.activity_act_web_full_portrait: R.layout.activity_act_web;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.img_bg_live;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so any call to getLayoutId during the base class's creation
        // already sees the portrait choice.
        fullPortrait = getIntent().getBooleanExtra("params_full_portrait", false);
        // The orientation is only forced when the screen is currently landscape. A device already
        // in portrait keeps whatever orientation it had requested.
        if (fullPortrait && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientationParam(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

        final String link = getIntent().getStringExtra("params_link");
        // The tracking helper gets the same view and link right after every load, here and in the
        // link override below.
        webView.loadUrl(link);
        SensorsDataAutoTrackHelper.loadUrl2(webView, link);
    }

    @Override
    protected void initView() {

        TextView title = findViewById(R.id.tv_title);

        webView = findViewById(R.id.web);
        //去掉滚动条
        webView.setHorizontalScrollBarEnabled(false);

        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // From API 19 up, the view is drawn on a software layer instead of with hardware
            // acceleration.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebChromeClient client = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String strTitle) {
                super.onReceivedTitle(view, strTitle);
                // Each new page title replaces the header text. The TextView is captured from
                // initView's local variable.
                title.setText(strTitle);
            }
        };
        webView.setWebChromeClient(client);

        webView.setWebViewClient(new WebViewClient() {

            //针对低版本
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // getScheme returns null for strings without a scheme, so it is lowercased only
                // when present. The comparison below ignores case anyway.
                String parseUrl = Uri.parse(url).getScheme();
                if (parseUrl != null) {
                    parseUrl = parseUrl.toLowerCase();
                }
                //如果跳转的协议是http或https网页在 web view 中打开
                if ("http".equalsIgnoreCase(parseUrl) || "https".equalsIgnoreCase(parseUrl)) {
                    view.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(view, url);

                }
                // true代表不尝试进行默认的加载
                return true;
            }

            //针对较新的版本 all
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer systems call this overload, which passes the URL to the string version so
                // both share one scheme check. For example, a "tel:" link loads nothing and still
                // returns true, so it is consumed.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });
        WebSettings webSettings = webView.getSettings();

        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        // (保存密码：有安全隐患) true (弹出框形式保存)
        webSettings.setSavePassword(true);
        // true (支持js)
        webSettings.setJavaScriptEnabled(true);
        // true (使用js弹出式窗口)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // true 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDomStorageEnabled(true);
        // UA 后拼接学生端的标识
        String ua = webSettings.getUserAgentString();
        // The marker is added with no separator, so it is glued onto the last token of the default
        // user agent string.
        ua = ua + "obbeRenStudent-android";
        webSettings.setUserAgentString(ua);

        // 只允许https页面加载http图片、音视频，不加载http脚本、框架（高版本）
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键退回。 在退回后的界面点击窗口中的回退键不会退出。
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Goes back one entry in the view's history and consumes the key, so the activity only
            // closes once the history is empty.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
