/*
 * Gates push configuration work behind a process-wide enabled flag. enablePush sets the flag and
 * starts PushMessageHelper's push subscription; until then bindAlias, removeConfig and
 * fetchPushConfig return at once. removeConfig edits the stored push config map by key.
 * fetchPushConfig requests the config list from the push tag API and, on success, hands it to
 * storePushConfig and updates the caller's throttle. The router interface methods forward to these
 * static methods.
 */
package com.fendadex.think.mainpage.push;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fendadex.common.report.CrashReporter;
import com.fendadex.common.http.HttpResponse;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.util.Throttle;
import com.fendadex.common.util.KeyUtil;
import com.fendadex.obberen.pad.api.ApiService;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.bean.PushConfigMap;
import com.fendadex.obberen.pad.bean.PushConfigMapDoKV;

import java.util.List;

@Route(path = "/mainpage/pushutilimpl")
public class PushUtil implements RouterService.IPushUtil  {
    /**
     * Only ever set, to true, by enablePush.
     */
    private static boolean enabled;
    public static void enablePush() {
        enabled = true;
        PushMessageHelper.subscribe();
    }

    private static boolean isEnabled() {
        return enabled;
    }

    public static void bindAlias(String alias, String aliasType) {
        if (!isEnabled()) {
            return;
        }
    }

    public static void removeConfig(String config) {
        if (!isEnabled()) {
            return;
        }

        // Read-modify-write: loads the map, removes the key derived by KeyUtil.toKey, then stores
        // the whole map back. A missing map leaves storage untouched.
        PushConfigMapDoKV kv = PushConfigMapDoKV.newInstance();

        PushConfigMap map = kv.getPushConfigMap();

        if (map != null) {
            map.removeConfig(KeyUtil.toKey(config));
            kv.setPushConfigMap(map);
        }
    }

    public static void fetchPushConfig(Throttle throttle) {
        if (!isEnabled()) {
            return;
        }

        ApiService
                .getInstance()
                .getPushTagApi()
                .fetchConfig()
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new HttpObserver<HttpResponse<List<String>>>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        CrashReporter.report(e);
                    }

                    @Override
                    public void onNext(HttpResponse<List<String>> listHttpResponse) {
                        storePushConfig(listHttpResponse.getData());

                        // 180000 ms is three minutes, applied only after a successful response; an
                        // error leaves the throttle unchanged.
                        throttle.setDelay(180000L);
                    }
                });

    }

    public static void storePushConfig(List<String> items) {
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void bindPushAlias(String alais, String type) {
        bindAlias(alais, type);
    }

    @Override
    public void setPushTag(String tag) {
      // Handles a tag by removing the config stored under that tag's key.
      removeConfig(tag);
    }

    @Override
    public void registerPushCallback(Throttle throttle) {
       fetchPushConfig(throttle);
    }
}
