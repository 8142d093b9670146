/*
 * Keeps a snapshot of per-feature rollout settings fetched from a remote service and answers
 * whether a named feature is on. The single instance loads the snapshot when it is created and
 * again whenever the login listener sees a logged-in state; a logged-out state discards it. A
 * generation counter, guarded by the instance lock, drops responses that arrive after a logout.
 * The first positive check of a feature in a snapshot also reports activation back to the service.
 */
package com.fendadex.obberen.pad.helper;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.fendadex.common.rx.BaseObserver;
import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.bus.EventBus.EventListener;
import com.fendadex.obberen.pad.navigator.remote.RemoteService;
import com.fendadex.obberen.pad.arouter.RouterService;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.function.log.LogUtil;

public class FeatureGate {
    private RemoteService configApi;
    /**
     * Whole-snapshot reference: null until the first response and after each logout, and read
     * without the lock.
     */
    private volatile JsonObject featureJson;
    private int featureGeneration;
    private static FeatureGate instance;

    //LazyHolder
    public static class SingletonHolder {
        public static final FeatureGate instance = new FeatureGate();
    }

    private FeatureGate() {
        loadFeatures();
        RouterServices.getLoginService().requestLogin(this, new EventListener<RouterService.ILogin.LoginState>() {
            @Override
            public void onEvent(RouterService.ILogin.LoginState object) {
                if (RouterServices.getLoginService().isLoggedIn()) {
                    loadFeatures();
                } else {
                    synchronized (FeatureGate.this) {
                        // Bumping the generation makes any response from a load started before
                        // this logout fail the check in loadFeatures and be dropped.
                        featureGeneration++;
                        featureJson = null;
                    }
                }
            }
        });
    }

    private synchronized RemoteService getConfigApi() {
        if (configApi == null) {
            configApi = new RemoteService();
        }

        return configApi;
    }

    private static FeatureGate getInstance() {
        return SingletonHolder.instance;
    }

    private boolean isFeatureOn(String feature) {
        try {

            // Reading the volatile field once keeps every check below on the same snapshot, even
            // if a response replaces it meanwhile.
            JsonObject json = featureJson;
            if (json != null && !StringUtils.isEmpty(feature)) {
                if (json.isJsonNull()) {
                    return false;
                }

                JsonObject obj = json.getAsJsonObject(feature);
                if (obj.isJsonNull()) {
                    return false;
                }
                //是否开灰
                int status = obj.get("status").getAsInt();
                if (status == 1) {
                    int isActivate = obj.get("isActivate").getAsInt();
                    // The flag is written into the cached snapshot, so later checks on it skip the
                    // report; a newly loaded snapshot starts again from its own value.
                    if (isActivate == 0) {
                        obj.addProperty("isActivate", 1);
                        activateFeature(feature);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.logNativeWarnError("灰度功能获失败:" + feature, e);
            return false;
        }

        return false;
    }

    public static void init() {
        instance = SingletonHolder.instance;
    }

    public static boolean isLiveSocketEnabled() {
        return getInstance().isFeatureOn("iOSLiveNativeSocket");
    }

    public static boolean isTestOriginalEnabled() {
        return getInstance().isFeatureOn("testOriginal");
    }

    private void activateFeature(String feature) {
        getConfigApi().loadDetail(feature)
                .subscribe(new BaseObserver<>());
    }

    private void loadFeatures() {
        final int generation;
        synchronized (this) {
            generation = featureGeneration;
        }
        getConfigApi().loadHomeData().subscribe(new HttpObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                synchronized (FeatureGate.this) {
                    // Example: a load captures generation 2, the user logs out and the counter
                    // becomes 3, so this late response is ignored.
                    if (generation == featureGeneration) {
                        featureJson = jsonObject;
                    }
                }
            }
        });
    }
}
