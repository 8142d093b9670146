/*
 * A FrameLayout that inflates a layout holding a content container and a full-screen container. It
 * obtains a BridgeWebView, configures its WebSettings and adds it at index 0 of the content
 * container. The ObbeRenWebViewClient attached to the web view holds the pay flag that isGotoPay
 * and setGotoPay read and write. After destroy clears the web view field, loadUrl does nothing,
 * and getWebView would build a new ObbeRenWebView that is not attached to the layout.
 */
package com.fendadex.think.mainpage.other.webset;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fendadex.common.log.LogFacade;
import com.fendadex.think.mainpage.R;
import com.fendadex.think.mainpage.other.jsbridge.BridgeWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * webView 基类
 */
public class CustomWebView extends FrameLayout {


    protected FrameLayout mContentFl;
    protected FrameLayout mFullScreenLayout;
    protected BridgeWebView mWebView;
    protected Context mContext;
    /**
     * This field is assigned only in init; the null checks in the pay-flag accessors cover any
     * call made before that.
     */
    private ObbeRenWebViewClient mWebViewClient;

    public CustomWebView(@NonNull Context context) {
        this(context, null);
    }

    public CustomWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(@NonNull Context context, @Nullable AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_custom_webview, this, true);
        mContentFl = rootView.findViewById(R.id.custom_webview_content_fl);
        mFullScreenLayout = rootView.findViewById(R.id.custom_layout_full_screen);
        // getWebView is public and can be overridden, so a subclass can supply its own
        // BridgeWebView here; otherwise an ObbeRenWebView is created.
        mWebView = getWebView();
        mWebView.setVerticalScrollBarEnabled(false); //垂直滚动条不显示
        mWebView.setHorizontalScrollBarEnabled(false); //水平滚动条不显示

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSavePassword(true);
        webSettings.setJavaScriptEnabled(true);// 可用JS
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        // 开启 DOM storage API 功能
        // 在js中使用到window.localstorage的时候必须要加入这一句话才能起作用
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        // Appends fixed app identifiers to the platform's default user agent string, and every
        // request from this web view then carries them.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "obbeRenStudent" + "-android" + " wonder-android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); //允许https页面加载http图片、音视频等内容
        }

        mWebViewClient = new ObbeRenWebViewClient(mContext, mWebView);
        mWebView.setWebViewClient(mWebViewClient);

        // The supplied web view may already have a parent, and addView throws if the child has
        // one, so it is detached first.
        ViewParent parent = mWebView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(mWebView);
        }
        mContentFl.addView(mWebView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            // Teardown runs in this order: detach from the layout, turn off JavaScript, drop child
            // views, then destroy. The field is then nulled so later loadUrl calls are skipped.
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    public FrameLayout getFullScreenLayout() {
        return mFullScreenLayout;
    }

    public BridgeWebView getWebView() {
        if (mWebView == null) {
            mWebView = new ObbeRenWebView(mContext);
        }
        return mWebView;
    }


    /**
     * Returns false when no client has been set.
     */
    public boolean isGotoPay() {
        boolean gotoPay = false;
        if (mWebViewClient != null) {
            gotoPay = mWebViewClient.isGotoPay();
        }
        return gotoPay;
    }

    public void loadUrl(String url) {
        // Null or empty URLs are ignored, as are calls made after destroy.
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            LogFacade.debug("hhh", "----" + url);
            mWebView.loadUrl(url);
            // Also reports the load to the analytics SDK's auto-track helper.
            SensorsDataAutoTrackHelper.loadUrl2(mWebView, url);
        }
    }

    public void setGotoPay(boolean gotoPay) {
        if (mWebViewClient != null) {
            mWebViewClient.setGotoPay(gotoPay);
        }
    }
}
