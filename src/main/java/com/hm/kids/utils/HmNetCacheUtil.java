/*
 * Wraps a network request so that cached JSON for the same URL and body is emitted first, followed
 * by the live response. The live response is also written back into a per-user map persisted in
 * MMKV. cacheAndNetworkObservable derives an MD5 key and the user id, then concatenates
 * localCacheObservable with the source composed through responseCacheTransformer. Both helpers
 * work on one MMKV string under createMMKVKey(userId), which is a JSON object mapping request keys
 * to response strings.
 */
package com.hm.kids.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fendadex.common.util.FileMd5;
import com.fendadex.obberen.pad.navigator.MmkvStore;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.tencent.mmkv.MMKV;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实现描述：网络请求结果的本地缓存，按用户存成 {userId + "_net_response_map": {md5（baseUrl+bodyJson）, response}}
 */
public class HmNetCacheUtil {
    /**
     * @param source        原始的网络请求Observable
     * @param baseUrl       API接口的url
     * @param bodyJson      API接口的body
     * @param putCacheAsync 是否需要缓存(如果不想使用缓存，比如需要实时的数据，则为false)
     * @return 先发出缓存结果（若有），再发出网络结果
     */
    public static Observable<JsonObject> cacheAndNetworkObservable(
            Observable<JsonObject> source, String baseUrl, JsonObject bodyJson, boolean putCacheAsync) {
        // String concatenation of the URL and the body's JSON text means an identical URL and body
        // give the same key; a null body contributes the text null.
        String md5Key = FileMd5.md5(baseUrl + bodyJson);
        String userId = getUserId();
        // An empty id forces the flag off, and that disables the cache read as well, since both
        // helpers check the same flag.
        if (TextUtils.isEmpty(userId)) {
            // 没有用户信息，则不进行读写本地缓存
            putCacheAsync = false;
        }
        // 读取缓存
        Observable<JsonObject> localObservable = localCacheObservable(md5Key, putCacheAsync, userId);
        // put进缓存
        ObservableTransformer<JsonObject, JsonObject> transformer = responseCacheTransformer(md5Key, putCacheAsync, userId);
        Observable<JsonObject> networkObservable = source.compose(transformer);

        // concat subscribes to the network only after the local observable completes. On a cache
        // hit, a subscriber therefore receives the cached item first and then the network item.
        return Observable.concat(localObservable, networkObservable);
    }

    /**
     * 根据用户id创建MMKV缓存的key
     */
    private static String createMMKVKey(String userId) {
        // A user id of 42 gives 42_net_response_map, so each user has a separate map.
        return userId + "_net_response_map";
    }

    /**
     * 获取用户id
     *
     * @return String
     */
    private static String getUserId() {
        UserBean userBean = UserBeanDoKV.newInstance().getUserBean();
        if (userBean != null && userBean.getData() != null) {
            return userBean.getData().getId();
        }
        return "";
    }

    /*
     * 读取手机缓存
     */
    private static Observable<JsonObject> localCacheObservable(String md5Key, boolean cacheAsync, String userId) {
        // It runs on the subscribing thread and emits at most one item. It completes whether
        // caching is off, the entry is missing, or parsing throws.
        return Observable.create(emitter -> {
            if (cacheAsync) {
                try {
                    MMKV mmkv = MmkvStore.getInstance().diskStore();
                    JsonObject jsonObject = null;
                    String mapStringResult = mmkv.getString(createMMKVKey(userId), null);
                    if (!TextUtils.isEmpty(mapStringResult)) {
                        Map<String, String> responseMap = GsonUtils.fromJson(
                                mapStringResult,
                                new TypeToken<LinkedHashMap<String, String>>() {
                                }.getType());
                        // If the key is absent or its value cannot be parsed, jsonObject stays
                        // null or the catch runs, so nothing is emitted.
                        if (responseMap != null) {
                            // 获取缓存
                            jsonObject = GsonUtils.fromJson(responseMap.get(md5Key), JsonObject.class);
                        }
                    }
                    if (jsonObject != null) {
                        // The flag marks the parsed copy only, letting subscribers tell the cached
                        // item apart from the network one.
                        jsonObject.addProperty("isFromCache", true);
                        emitter.onNext(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            emitter.onComplete();
        });
    }

    /*
     * put http请求响应结果缓存到手机
     */
    @SuppressLint("CheckResult")
    @SuppressWarnings("unchecked")
    private static ObservableTransformer<JsonObject, JsonObject> responseCacheTransformer(
            String md5Key, boolean cacheAsync, String userId) {
        // The source is subscribed on the io scheduler, so the map update runs off the main
        // thread, and results are delivered on the main thread.
        return upstream ->
                upstream
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .doOnNext(response -> {
                            if (cacheAsync) {
                                // Holding the class lock makes each read, update and write of the
                                // map one step, so concurrent responses cannot drop each other's
                                // entries.
                                synchronized (HmNetCacheUtil.class) {
                                try {
                                    MMKV mmkv = MmkvStore.getInstance().diskStore();
                                    Map<String, String> responseMap = null;
                                    String mapStringResult = mmkv.getString(createMMKVKey(userId), null);
                                    if (!TextUtils.isEmpty(mapStringResult)) {
                                        try {
                                            responseMap = GsonUtils.fromJson(
                                                    mapStringResult,
                                                    new TypeToken<LinkedHashMap<String, String>>() {
                                                    }.getType());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A stored map that fails to parse is replaced with an
                                        // empty one, so the new response is still saved.
                                        if (responseMap == null) {
                                            responseMap = new LinkedHashMap<>();
                                        }
                                    } else {
                                        responseMap = new LinkedHashMap<>();
                                    }
                                    // Putting an existing key replaces its value in place; the map
                                    // keeps one entry per distinct key.
                                    responseMap.put(md5Key, response.toString());
                                    MmkvStore.getInstance().diskStore().putString(createMMKVKey(userId), GsonUtils.toJson(responseMap));
                                } catch (Exception e) {
                                    // Storage or serialization failures are printed, and the
                                    // response still flows downstream unchanged.
                                    e.printStackTrace();
                                }
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread());
    }
}
