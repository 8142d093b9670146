/*
 * Process-wide pool of reusable WebViews. acquireWebView takes an idle view from an unbounded
 * LinkedBlockingQueue or builds a new one around a MutableContextWrapper of the application
 * context. recycle puts a view back only when its context is such a wrapper. clear drops the
 * queued views without destroying them.
 */
package com.hm.kids.x5;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.webkit.WebView;

import com.hm.kids.utils.HmLog;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public class WebPools {

  private static final String TAG = "WebPools";

  private final Queue<WebView> mWebViews;

  /**
   * Cached singleton read by getInstance; mAtomicReference decides which instance is installed.
   */
  private static WebPools mWebPools;

  private static final AtomicReference<WebPools> mAtomicReference = new AtomicReference<>();

  private final Object lock;

  private WebPools() {
    this.lock = new Object();
    this.mWebViews = new LinkedBlockingQueue<>();
  }

  /**
   * poll returns null when the queue is empty, and a new view is then built. The
   * MutableContextWrapper is what lets recycleInternal accept the view later.
   */
  private WebView acquireWebViewInternal(Activity activity) {
    WebView webView = mWebViews.poll();
    if (webView == null) {
      synchronized (lock) {
        HmLog.i("创建-x5");
        return new WebView(new MutableContextWrapper(activity.getApplicationContext()));
      }
    } else {
      HmLog.i("复用-x5");
      return webView;
    }
  }

  /**
   * Returns the cached instance when it is set; otherwise it tries to install a new pool with
   * compareAndSet. On failure it loops, rechecking mWebPools, until the winning thread publishes
   * its instance.
   */
  public static WebPools getInstance() {
    WebPools reference;
    do {
      reference = mWebPools;
      if (reference != null) {
        return reference;
      }
    } while (!mAtomicReference.compareAndSet(null, new WebPools()));

    return mWebPools = mAtomicReference.get();
  }

  /**
   * A view with an Activity context is only logged, not queued, and views with other contexts are
   * silently ignored.
   */
  private void recycleInternal(WebView webView) {
    try {
      if (webView.getContext() instanceof MutableContextWrapper) {
        HmLog.i("缓存-x5,pool :" + mWebViews.size());
        this.mWebViews.offer(webView);
        HmLog.d("pool-x5 :" + mWebViews.size());
      }
      if (webView.getContext() instanceof Activity) {
        HmLog.e(TAG, "leaked-x5");
      }
    } catch (Exception e) {
      HmLog.e(e);
    }
  }

  public WebView acquireWebView(Activity activity) {
    return this.acquireWebViewInternal(activity);
  }

  public void clear() {
    if (mWebViews != null) {
      HmLog.e("清空-x5缓存" + mWebViews.size());
      mWebViews.clear();
    }
  }

  public boolean isEmpty() {
    return this.mWebViews == null || this.mWebViews.size() == 0;
  }

  /**
   * A null view is ignored.
   */
  public void recycle(WebView webView) {
    if (webView == null) {
      return;
    }
    this.recycleInternal(webView);
  }
}
