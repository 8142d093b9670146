/*
 * Exposes the route item read from the launching Intent as LiveData, fetching it through
 * HmWebViewRepository.
 */
package com.hm.kids.webview.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.hm.kids.webview.HmWebViewRouteItem;
import com.hm.kids.webview.repository.HmWebViewRepository;

public class HmWebViewModel extends ViewModel {
  private static final String TAG = "HmWebViewModel";
  private HmWebViewRepository repository = new HmWebViewRepository();
  private MutableLiveData<HmWebViewRouteItem> routeLiveData;

  /**
   * The LiveData is created on the first call and reused afterwards, while every call reloads the
   * item from the given intent. postValue delivers on the main thread later, so observers see the
   * item only after this returns. If two posts land before delivery, only the last is seen.
   */
  public MutableLiveData<HmWebViewRouteItem> getRouteLiveData(Intent intent) {
    if (routeLiveData == null) {
      routeLiveData = new MutableLiveData<>();
    }
    HmWebViewRouteItem routeItem = repository.loadRouteItem(intent);
    routeLiveData.postValue(routeItem);
    return routeLiveData;
  }
}
