/*
 * Bridges a game engine's network requests to the app's HTTP service and runs the startup chain
 * that loads the app config, speed-tests CDN hosts and checks for a hot-fix engine package.
 * getAppConfig ends in checkEgretVersionUpdate whether the config call succeeds or fails, and that
 * check publishes an HmHotfixInfo on hotfixLiveData. Engine requests go through httpRequest, which
 * routes them to httpGet or httpPost. Their replies are written back to the same message object
 * and posted as JSON on egretMessageLiveData. Each subscription is bound through AutoDispose to
 * the scope that requestScope resolves from this view model.
 */
package com.hm.kids.view_model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.uber.autodispose.AutoDispose;

import io.reactivex.functions.Function;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hm.kids.bean.HmAppEnterHomePageEvent;
import com.hm.kids.bean.HmEgretHttpMessage;
import com.hm.kids.bean.HmHotfixInfo;
import com.hm.kids.bean.HmHotfixUpdate;
import com.hm.kids.http.HmCodeApi;
import com.hm.kids.http.cdn.HmCDNManager;
import com.hm.kids.http.speed.HmSpeedTestManager;
import com.hm.kids.manager.HmHttpDnsManager;
import com.hm.kids.manager.download.HmPreloadDownloadAction;
import com.hm.kids.taskbar.bean.AppCommonConfig;
import com.hm.kids.utils.HmGsonUtils;
import com.hm.kids.utils.HmLog;
import com.hm.kids.utils.HmNetCacheUtil;
import com.fendadex.common.download.ChapterConfigEnum;
import com.fendadex.common.download.ResourceConfigBean;
import com.fendadex.common.viewmodel.LoadingViewModel;
import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.bean.UserBean;
import com.fendadex.obberen.pad.bean.UserBeanDoKV;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.function.log.LogUtil;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.helper2.JsonUtils;
import com.fendadex.obberen.pad.http.tool.speed.CdnTestResult;
import com.fendadex.obberen.pad.navigator.MmkvStore;

import com.blankj.utilcode.util.GsonUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HmEgretViewModel extends LoadingViewModel {
    private static final String TAG = "->>EgretViewModel";

    /**
     * Created once in the constructor and reused by httpRequest to parse every incoming engine
     * request string.
     */
    private JsonParser mJsonParser;
    /**
     * Exposed through getRefreshAuthFailEvent; nothing in this class sets a value on it.
     */
    private MutableLiveData<BaseEvent> refreshAuthFailLiveData = new MutableLiveData<>();
    /**
     * 热更新内容发生变化的消息
     */
    private MutableLiveData<HmHotfixInfo> hotfixLiveData = new MutableLiveData<>();

    /**
     * Carries each engine reply as the JSON form of the whole HmEgretHttpMessage. Values are set
     * with setValue, so callers must be on the main thread; the request pipelines observe on the
     * main thread for that reason.
     */
    private MutableLiveData<String> egretMessageLiveData = new MutableLiveData<>();

    public HmEgretViewModel() {
        mJsonParser = new JsonParser();
    }


    public MutableLiveData<HmHotfixInfo> getHotfixLiveData() {
        return hotfixLiveData;
    }

    public MutableLiveData<BaseEvent> getRefreshAuthFailEvent() {
        return refreshAuthFailLiveData;
    }

    public MutableLiveData<String> getEgretMessageLiveData() {
        return egretMessageLiveData;
    }


    /**
     * Fills the reply fields of the caller's message in place and publishes it. A code of 0
     * becomes the string "00" and any other code is passed through as text, so 401 becomes "401".
     */
    public void handlerSucceed(JsonObject object, HmEgretHttpMessage msg) {
        int code = JsonUtils.getInt(object, "code");
        //response是从缓存里返回的标志
        boolean isResponse = JsonUtils.getBoolean(object, "isFromCache");
        if (code == 0) {
            msg.getData().setErrorCode("00");
        } else {
            msg.getData().setErrorCode(code + "");
        }
        // A cached reply has its isFromCache marker removed before the object is attached, so the
        // marker never reaches the engine. A fresh network reply instead has its cacheId reset to
        // 0.
        if (isResponse) {
            object.remove("isFromCache");
        } else {
            msg.getData().setCacheId(0);
        }
        msg.getData().setReturnObject(object);
        LogUtil.logNativeInfo("----handle:" + GsonUtils.toJson(msg));
        egretMessageLiveData.setValue(GsonUtils.toJson(msg));
    }

    /**
     * Publishes a reply with no return object and a cacheId of 0, using the same "00" error code
     * that handlerSucceed gives a code of 0.
     */
    public void sendErrorMsg(HmEgretHttpMessage msg) {
        msg.getData().setErrorCode("00");
        msg.getData().setReturnObject(null);
        msg.getData().setCacheId(0);
        egretMessageLiveData.setValue(GsonUtils.toJson(msg));
    }


    public void getAppConfig() {
        HmLog.i(TAG, "getAppConfig: ");
        Map<String, String> getMap = new HashMap<>();

        // The two string arguments fill the positions that httpGet and httpPost fill from the
        // message's timeout and try count.
        HmCodeApi.getCodeService().get("/v1/app/common/config", getMap, "" + 5, "" + 3)
                .map(new Function<JsonObject, AppCommonConfig>() {
                    @Override
                    public AppCommonConfig apply(@NonNull JsonObject appCommonConfig) throws Exception {
                        return HmGsonUtils.jsonToBean(appCommonConfig, AppCommonConfig.class);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(commonConfig -> {
                    // The DNS switch is applied before the CDN speed test starts, so the test's
                    // requests already use the new setting.
                    HmHttpDnsManager.setHttpDnsEnable(commonConfig.getData().isDnsEnable());

                    HmCDNManager.init(
                            commonConfig.getData()
                            , new HmSpeedTestManager.TestCallBack() {
                                @Override
                                public void onFinish(CdnTestResult finalResult) {
                                    super.onFinish(finalResult);
                                    // A null result skips all host handling, but the version check
                                    // below still runs.
                                    if (finalResult != null) {
                                        if (AppPrefs.isSslSocketFactoryOpen()) {
                                            HmSpeedTestManager.showTestResultDialog(finalResult);
                                        }
                                        List<String> hostList = new ArrayList<>();

                                        // In debug builds the holder for this result's key is
                                        // removed rather than filled with the tested hosts.
                                        if (KLConfigs.isDebug()) {
                                            HmCDNManager.removeHolder(finalResult.getKey());
                                        } else {
                                            // Each tested host is normalised by HostFormatter and
                                            // appended to the shared list, and the list is
                                            // registered under the result's key.
                                            for (CdnTestResult.HostResult hostResult : finalResult.getResults()) {
                                                hostList.add(HostFormatter.format(hostResult.getHost()));
                                                HmCDNManager.addHolder(finalResult.getKey(), hostList);
                                            }
                                            HmLog.i("设置测速结果成功");
                                        }
                                    }
                                    checkEgretVersionUpdate();
                                }

                            }
                    );
                }, throwable -> {
                    throwable.printStackTrace();
                    HmHttpDnsManager.setHttpDnsEnable(false);
                    checkEgretVersionUpdate();
                });


    }

    /**
     * 检查引擎版本是否有更新
     */
    public void checkEgretVersionUpdate() {
        // versionGetStart is paired with versionGetEnd in both the success and the error branch,
        // so every start is closed.
        HmAppEnterHomePageEvent.versionGetStart();
        String url = "https://oss.cdn.example/s/platform/interactive/common/interactiveTemplate/wdProj/wdCode/version[1.5.0].json";
        HmLog.i(TAG, "checkEgretUpdate: " + url);
        Map<String, String> getMap = new HashMap<>(1);
        // The current time in milliseconds is sent as the v query value, which makes each request
        // URL different.
        getMap.put("v", String.valueOf(System.currentTimeMillis()));
        HmCodeApi.getCodeService().get(url, getMap, "" + 5, "" + 0)
                .map(new Function<JsonObject, HmHotfixInfo>() {
                    @Override
                    public HmHotfixInfo apply(@NonNull JsonObject jsonVersion) throws Exception {
                        return genHotfixInfo(jsonVersion);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(hotfixInfo -> {
                    HmAppEnterHomePageEvent.versionGetEnd();
                    hotfixLiveData.setValue(hotfixInfo);
                }, throwable -> {
                    // On failure, observers still get a value: empty versions, null download tasks
                    // and no gray release. This lets the caller continue without the hot-fix.
                    hotfixLiveData.setValue(new HmHotfixInfo("", "", "", null, false));
                    HmAppEnterHomePageEvent.versionGetEnd();
                    HmAppEnterHomePageEvent.sensorsToEvent(false, "获取热更新配置失败:" + throwable.getMessage());
                });

    }

    /**
     * Chooses the engine version, md5 and entry version from the fetched manifest, then builds the
     * download tasks and the preload tasks.
     */
    private HmHotfixInfo genHotfixInfo(JsonObject jsonVersion) {
        HmHotfixUpdate hotfixVersion = HmGsonUtils.jsonToBean(jsonVersion, HmHotfixUpdate.class);

        /* 启用灰度逻辑 */
        String userId = "";
        UserBean userBean = UserBeanDoKV.newInstance().getUserBean();
        if (userBean != null && userBean.getData() != null) {
            userId = userBean.getData().getId();
        }
        HmLog.i(TAG + " user id :" + userId);

        String gameVersion = hotfixVersion.getG_v();
        String md5 = hotfixVersion.getMd5();
        String entryVersion = hotfixVersion.getEntry_v();
        HmLog.i(TAG, "默认->>gameVersion: " + gameVersion + "  entryVersion: " + entryVersion + ",md5:" + md5);

        boolean useGray = false;
        if (!TextUtils.isEmpty(userId)) {
            List<HmHotfixUpdate.GrayBean> grayVersions = hotfixVersion.getGray();
            if (grayVersions == null || grayVersions.isEmpty()) {
                gameVersion = hotfixVersion.getG_v();
                md5 = hotfixVersion.getMd5();
                entryVersion = hotfixVersion.getEntry_v();
                HmLog.i(TAG, "无灰度数据：->>gameVersion: " + gameVersion + "  entryVersion: " + entryVersion + ",md5:" + md5);
            } else {
                // Entries are scanned in order and the first one whose user list contains the id
                // wins. For example, with id "42" and entries [users: none] and [users: "7","42"],
                // the first is skipped, the second supplies g_v, md5 and entry_v, and useGray
                // becomes true.
                for (HmHotfixUpdate.GrayBean hmEgretGrayVersionBean : grayVersions) {
                    List<String> users = hmEgretGrayVersionBean.getUsers();
                    if (users == null || users.isEmpty()) {
                        continue;
                    } else {
                        if (users.contains(userId)) {
                            useGray = true;
                            gameVersion = hmEgretGrayVersionBean.getG_v();
                            md5 = hmEgretGrayVersionBean.getMd5();
                            entryVersion = hmEgretGrayVersionBean.getEntry_v();
                            HmLog.i(TAG, "灰度：->>gameVersion: " + gameVersion + "  entryVersion: " + entryVersion + ",md5:" + md5);
                            break;
                        }
                    }
                }
            }
        }
        // Reads the version recorded under "hm_download_game" in the default MMKV store. It is ""
        // when nothing has been stored, and it goes into the result beside the chosen version.
        String localVer = MmkvStore.getInstance().defaultStore().getString("hm_download_game", "");

        ArrayList<ResourceConfigBean> gameDownloadTasks = generateHotfixTask(gameVersion, md5);
        HmLog.i(TAG, "最终：->>gameVersion: " + gameVersion + "  entryVersion: " + entryVersion + ",md5:" + md5 + ",localVer:" + localVer);
        /* 生成预加载的task*/
        ArrayList<ResourceConfigBean> preload = new HmPreloadDownloadAction().genDownloadTask(hotfixVersion.getPreload());
        HmHotfixInfo hotfixInfo =
                new HmHotfixInfo(gameVersion, localVer, entryVersion, gameDownloadTasks, useGray);
        // The manifest's c_v is carried on the result as its config version.
        hotfixInfo.setConfigVersion(hotfixVersion.getC_v());
        hotfixInfo.setPreloadTask(preload);
        return hotfixInfo;
    }

    /**
     * 生成app热修的下载task
     */
    private ArrayList<ResourceConfigBean> generateHotfixTask(String version, String md5) {
        ArrayList<ResourceConfigBean> gameDownloadTasks = new ArrayList<>();
        String webURL = String.format("https://oss.cdn.example/s/platform/interactive/common/interactiveTemplate/wdProj/wdCode/%s.zip", version);
        HmLog.d("egret_base", webURL);

        ResourceConfigBean hotfixTask = new ResourceConfigBean();
        hotfixTask.setUrl(webURL);
        hotfixTask.setMd5(md5);
        hotfixTask.setVersion(version);
        hotfixTask.setChapterConfigEnum(ChapterConfigEnum.PUBLIC_LIVE);
        // Download and resource keys are fixed strings, so every engine version uses the same keys
        // and differs only by URL, version and target directory.
        hotfixTask.setDownloadKey("base_kids_hotfix");
        hotfixTask.setResourceKey("base_kids_hotfix");
        hotfixTask.setTargetDir(
                File.separator + "kids" + File.separator + "game" + File.separator + "base" + File.separator + version
        );

        gameDownloadTasks.add(hotfixTask);

        return gameDownloadTasks;
    }

    /**
     * Expects the request JSON to hold a data object with a param object. Those params become GET
     * query values or the POST JSON body.
     */
    public void httpRequest(String json, HmEgretHttpMessage msg) {
        String path = msg.getData().getPath();
        String method = msg.getData().getRequestType();
        JsonObject jsonDataObject = mJsonParser.parse(json).getAsJsonObject();
        JsonObject paramObject = JsonUtils.getJsonObject(JsonUtils.getJsonObject(jsonDataObject, "data"), "param");
        // The comparison is case-sensitive, so only "GET" is sent as a GET. Any other value,
        // including "get" or null, goes to httpPost.
        if ("GET".equals(method)) {
            httpGet(path, paramObject, msg);
        } else {
            HmLog.e(TAG, "httpRequest: 处理post请求");
            httpPost(path, paramObject, msg);
        }
    }

    private void httpPost(String httpPath, JsonObject jsonObject, HmEgretHttpMessage msg) {

        // The body is the param object serialised as application/json.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        // The cache helper gets the path, the params and the message's cache flag along with the
        // network call. When a cached reply arrives, handlerSucceed removes its isFromCache
        // marker.
        HmNetCacheUtil.cacheAndNetworkObservable(HmCodeApi.getCodeService().post(httpPath, body, "" + msg.getData().getTimeout(), "" + msg.getData().getTryCount()), httpPath, jsonObject, msg.getData().isCache())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        HmLog.d("httpPost网络请求成功", jsonObject.toString());
                        // onNext may fire more than once for one request, for example once for a
                        // cached copy and once for the network reply. Each call publishes a
                        // separate message.
                        handlerSucceed(jsonObject, msg);

                    }

                    @Override
                    public void onError(Throwable t) {
                        HmLog.e(TAG, "httpPost网络请求失败", t);
                        // A failure is reported to the engine as a normal reply with no return
                        // object, so the engine is never left waiting.
                        sendErrorMsg(msg);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void httpGet(String httpPath, JsonObject paramObject, HmEgretHttpMessage msg) {

        // Params are flattened to a string map by JsonUtils.getStringMap and sent as query values.
        // The timeout and try count come from the message.
        HmNetCacheUtil.cacheAndNetworkObservable(HmCodeApi.getCodeService().get(httpPath, JsonUtils.getStringMap(paramObject), "" + msg.getData().getTimeout(), "" + msg.getData().getTryCount()), httpPath, paramObject, msg.getData().isCache())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(this))
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {

                        HmLog.d(TAG, "httpGet网络请求成功", jsonObject.toString());
                        handlerSucceed(jsonObject, msg);

                    }

                    @Override
                    public void onError(Throwable t) {
                        HmLog.e(TAG, "httpGET网络请求失败", t);
                        // The reply is the same kind as the POST failure reply: no return object
                        // and a cacheId of 0.
                        sendErrorMsg(msg);

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Gives AutoDispose the scope taken from this view model's lifecycle. Every subscription in
     * this class is created with autoDisposable(this), so each one is disposed when that scope
     * ends.
     */
    @Override
    public io.reactivex.CompletableSource requestScope() {
        return com.uber.autodispose.lifecycle.LifecycleScopes.resolveScopeFromLifecycle(this);
    }
}
