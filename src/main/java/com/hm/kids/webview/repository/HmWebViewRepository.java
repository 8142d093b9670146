/*
 * Loads the route item that an Intent carries under the KEY_ROUTE_ITEM extra, for the web view
 * model to publish.
 */
package com.hm.kids.webview.repository;

import android.content.Intent;

import com.hm.kids.utils.HmLog;
import com.hm.kids.webview.HmWebViewRouteItem;

import java.io.Serializable;

public class HmWebViewRepository {
  private static final String TAG = "HmWebViewRepository";

  public HmWebViewRepository() {
  }

  /**
   * A missing extra gives null, which fails instanceof, just as a wrong type does; both cases log
   * a warning and return a new default item, so callers never receive null.
   */
  public HmWebViewRouteItem loadRouteItem(Intent intent) {
    Serializable serializable = intent.getSerializableExtra("KEY_ROUTE_ITEM");
    if ((serializable instanceof HmWebViewRouteItem)) {
      return (HmWebViewRouteItem) serializable;
    }
    HmLog.w(TAG, "routeData不是期望的数据：" + serializable);
    return new HmWebViewRouteItem();
  }

}
