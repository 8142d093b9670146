/*
 * Sends GET and POST calls through HmCodeApi for a HmEgretViewModel. Each reply goes to
 * handlerSucceed, and a transport error goes to sendErrorMsg. When a reply's "code" equals
 * CODE_AUTH_OUT_DATE, the request is captured in a CacheRequest and refreshAuthWithRetry asks the
 * login service for a new token, retrying up to MAX_RETRY_AUTH_COUNT more times. The static
 * doingRefreshAuth flag and sCachePool are shared by every instance: while one refresh runs,
 * further expired requests are parked in the pool and later replayed by retryCacheRequests.
 * Replays go through retryHttpGet or retryHttpPost, which report a second expiry through the view
 * model's refresh-auth-fail event instead of refreshing again.
 */
package com.hm.kids.view_model;

import com.uber.autodispose.AutoDispose;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hm.kids.bean.HmEgretHttpMessage;
import com.hm.kids.event.HmSensorsEventSender;
import com.hm.kids.http.HmCodeApi;
import com.hm.kids.utils.HmLog;
import com.fendadex.obberen.pad.arouter.RouterService.ILogin;
import com.fendadex.obberen.pad.arouter.RouterServices;
import com.fendadex.obberen.pad.helper2.JsonUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HmEgretRequest {

    /**
     * Used both as the AutoDispose scope of every subscription here and as the receiver of
     * results, errors and the refresh-auth-fail event.
     */
    private HmEgretViewModel hmViewModel;

    private static final String TAG = "HmEgretRequest>>>";
    /**
     * Passed to retry(), so a failing refresh is resubscribed at most twice: three login attempts
     * in all before the error reaches the observer.
     */
    private static final int MAX_RETRY_AUTH_COUNT = 2;
    /**
     * Value of the reply's "code" field that needUpdateAuth treats as an expired auth.
     */
    private static final int CODE_AUTH_OUT_DATE = 1000014;


    /**
     * Tags stored in CacheRequest.methodName; replay compares them with equals, and any value
     * other than GET is replayed as a POST.
     */
    private final String POST = "POST";
    private final String GET = "GET";

    /**
     * Static, so a single refresh is shared by all instances; set in refreshAuthWithRetry and
     * cleared only in its doFinally or by init.
     */
    private static volatile boolean doingRefreshAuth;

    /**
     * Requests that hit an expired auth while a refresh was already running; shared across
     * instances and emptied by retryCacheRequests, by a refresh that ends in a login failure, or
     * by init.
     */
    private static List<CacheRequest> sCachePool = new ArrayList<>();

    /**
     * Resets the shared static state, dropping any parked requests without replaying them.
     */
    public static void init() {
        doingRefreshAuth = false;
        sCachePool.clear();
    }

    /**
     * True only when the integer read from "code" equals CODE_AUTH_OUT_DATE; every other code goes
     * down the success path to handlerSucceed.
     */
    private boolean needUpdateAuth(JsonObject object) {
        return JsonUtils.getInt(object, "code") == CODE_AUTH_OUT_DATE;
    }

    /**
     * Starts one login refresh for the given request, or parks the request if a refresh is
     * running. On success the given request is resent and then the pool is flushed. If the last
     * error is a TokenRefreshException, the pool is discarded and the view model is told. Any
     * other final error still flushes the pool.
     */
    private void refreshAuthWithRetry(CacheRequest cacheRequest) {

        // A refresh is already running, so the request is parked. It is resent when that refresh
        // ends.
        if (doingRefreshAuth) {
            HmLog.e(TAG, "正在刷新auth。本次请求暂存。 " + cacheRequest.getMethodName() + "  " + cacheRequest.getUrl());
            sCachePool.add(cacheRequest);
            return;
        }

        // Set before the Observable is built, so expiry replies arriving meanwhile take the
        // parking branch above.
        doingRefreshAuth = true;

        // Each subscription, including each one made by retry, registers a fresh listener with the
        // login service and waits for its callback to emit the token or an error.
        Observable.create(new ObservableOnSubscribe<String>() {
            // Field of the single ObservableOnSubscribe instance, so it keeps counting across
            // resubscriptions: with two retries the log shows 1, 2, 3.
            private int count = 0;
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                count++;
                HmLog.e(TAG, "auth刷新" + count);
                RouterServices.getLoginService().addLoginListener(new ILogin.LoginCallback() {
                    @Override
                    public void onSuccess(String token) {
                        emitter.onNext(token);
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Wrapped in TokenRefreshException so the observer's onError can tell a
                        // login failure from any other error.
                        TokenRefreshException exception = new TokenRefreshException();
                        exception.setStackTrace(exception.getStackTrace());
                        emitter.onError(exception);
                    }
                });
            }
        })
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String token) throws Exception {
                        // Reports a successful refresh to the analytics sender under the same
                        // event name used for failures, told apart by the result field.
                        HmLog.e(TAG, "Auth刷新成功");
                        HmSensorsEventSender.with("programming_serverToken")
                                .putContent("result", "success")
                                .send();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    // Placed above retry, so it fires on every failed attempt, up to three times,
                    // and this counter also persists across them.
                    private int count = 0;
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        count++;
                        HmLog.e(TAG, "auth刷新失败+" + count);

                        HmSensorsEventSender.with("programming_serverToken")
                                .putContent("result", "fail")
                                .send();

                    }
                })
                .retry(MAX_RETRY_AUTH_COUNT)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after the observer's terminal callback or on disposal by
                        // AutoDispose, so the flag is still true while onNext or onError below
                        // replay requests.
                        doingRefreshAuth = false;
                    }
                })
                .as(AutoDispose.autoDisposable(hmViewModel))
                .subscribe(new Observer<String>() {


                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        HmLog.e(TAG, "auth刷新成功，重发" + cacheRequest.getMethodName() +
                                "  " + cacheRequest.getUrl(), s);

                        // The original request is resent before the parked ones. Replays never
                        // start another refresh.
                        if (GET.equals(cacheRequest.getMethodName())) {
                            retryHttpGet(cacheRequest);
                        } else {
                            retryHttpPost(cacheRequest);
                        }

                        retryCacheRequests();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when the last attempt failed with a login error after the
                        // retries were used up; parked requests are dropped, not replayed, and the
                        // view model posts its refresh-auth-fail event.
                        if (e instanceof TokenRefreshException) {
                            HmLog.e(TAG, "auth多次刷新失败。请求为" + cacheRequest.getMethodName() +
                                    "  " + cacheRequest.getUrl() + "\nOnError:" + e);

                            hmViewModel.getRefreshAuthFailEvent().postValue(new BaseEvent<>());
                            sCachePool.clear();

                        } else {
                            HmLog.e(TAG, "auth刷新error终止。请求为" + cacheRequest.getMethodName() +
                                    "  " + cacheRequest.getUrl() + "\nOnError:" + e);

                            // Any other final error still replays the parked requests, though the
                            // request that triggered this refresh is not resent.
                            retryCacheRequests();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 发送缓存中的请求
     */

    private void retryCacheRequests() {

        // An empty pool returns early, which also skips the log line.
        if (sCachePool.size() == 0) {
            return;
        }

        HmLog.e(TAG, "token刷新完成，重试缓存中的请求");
        // Each parked request is started asynchronously and removed as it is handed off, so the
        // loop does not wait for any reply.
        Iterator<CacheRequest> iterator = sCachePool.iterator();
        while (iterator.hasNext()) {
            retryHttp(iterator.next());
            iterator.remove();
        }
        sCachePool.clear();
    }

    /**
     * Dispatches on the stored tag; only the GET branch also logs the request.
     */
    private void retryHttp(CacheRequest cacheRequest) {
        if (GET.equals(cacheRequest.methodName)) {
            retryHttpGet(cacheRequest);
            HmLog.e(TAG, "retryHttp: " + cacheRequest);
        } else {
            retryHttpPost(cacheRequest);
        }
    }

    /**
     * Replays a GET with the stored query map. A reply still carrying the expiry code is reported
     * as a refresh failure instead of starting another refresh, which keeps a request from cycling
     * through refreshes.
     */
    private void retryHttpGet(CacheRequest cacheRequest) {
        final String url = cacheRequest.getUrl();
        final JsonObject param = cacheRequest.getParams();
        final HmEgretHttpMessage hmHttpMessage = cacheRequest.getHmEgretHttpMessage();
        HmCodeApi.getCodeService().get(url, JsonUtils.getStringMap(param), "5", "3")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(hmViewModel))
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonObject object) {
                        if (needUpdateAuth(object)) {
                            // 这次的请求仍然出现auth过期的情况
                            HmLog.e(TAG, "重试httpGet后仍然存在auth失败，去通知弹窗。", object);
                            // Unlike the first attempt, nothing is parked here, and the reply does
                            // not reach handlerSucceed.
                            hmViewModel.getRefreshAuthFailEvent().postValue(new BaseEvent<>());
                        } else {
                            hmViewModel.handlerSucceed(object, hmHttpMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        HmLog.e(TAG, "重试HttpGet产生Error", e);
                        hmViewModel.sendErrorMsg(hmHttpMessage);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * POST counterpart of retryHttpGet: the stored JsonObject is serialized with toString as an
     * application/json body, and a second expiry likewise goes to the refresh-auth-fail event
     * without a new refresh.
     */
    private void retryHttpPost(CacheRequest cacheRequest) {
        final String url = cacheRequest.getUrl();
        final HmEgretHttpMessage hmEgretHttpMessage = cacheRequest.getHmEgretHttpMessage();
        final JsonElement params = cacheRequest.getParams();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toString());

        HmCodeApi.getCodeService().post(url, body, "5", "3")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(hmViewModel))
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        HmLog.d(TAG, "httpPost网络请求成功", jsonObject.toString());
                        if (needUpdateAuth(jsonObject)) {
                            HmLog.e(TAG, "重试httpPost后仍然存在auth失败，去通知弹窗。", jsonObject);
                            hmViewModel.getRefreshAuthFailEvent().postValue(new BaseEvent<>());
                        } else {
                            hmViewModel.handlerSucceed(jsonObject, hmEgretHttpMessage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        HmLog.e(TAG, "重试HttpPost产生Error", e);
                        hmViewModel.sendErrorMsg(hmEgretHttpMessage);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    public HmEgretRequest(HmEgretViewModel hmViewModel) {
        this.hmViewModel = hmViewModel;
    }

    /**
     * Sends params as a query map through the code service, switching to the io scheduler for the
     * call and back to the main thread for the callbacks. An expiry reply turns the call into a
     * CacheRequest handed to refreshAuthWithRetry instead of the view model. A transport error
     * goes to sendErrorMsg and never triggers a refresh.
     */
    public void httpGet(String url, JsonObject params, HmEgretHttpMessage hmEgretHttpMessage) {

        HmCodeApi.getCodeService().get(url, JsonUtils.getStringMap(params), "5", "3")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(hmViewModel))
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonObject object) {
                        if (needUpdateAuth(object)) {
                            // Captures the original arguments so the call can be repeated
                            // unchanged after the refresh.
                            CacheRequest request = new CacheRequest(GET, url, params, hmEgretHttpMessage);
                            HmLog.d(TAG, "httpGet网络请求问题，需要刷新auth ", request);
                            refreshAuthWithRetry(request);

                        } else {
                            HmLog.d(TAG, "httpGet网络请求成功", object.toString());
                            hmViewModel.handlerSucceed(object, hmEgretHttpMessage);
                            // A normal success also flushes parked requests, but only when no
                            // refresh is running.
                            if (!doingRefreshAuth) {
                                retryCacheRequests();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        HmLog.e(TAG, e);
                        hmViewModel.sendErrorMsg(hmEgretHttpMessage);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Same flow as httpGet, but params are sent as an application/json body built from their
     * toString form.
     */
    public void httpPost(String url, JsonObject params, HmEgretHttpMessage hmEgretHttpMessage) {

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toString());
        HmCodeApi.getCodeService().post(url, body, "5", "3")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(hmViewModel))
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        if (needUpdateAuth(jsonObject)) {
                            CacheRequest request = new CacheRequest(POST, url, params, hmEgretHttpMessage);
                            HmLog.d(TAG, "httpPost网络请求问题，需要刷新auth ", request);
                            refreshAuthWithRetry(request);

                        } else {
                            HmLog.d(TAG, "httpPost网络请求成功", jsonObject.toString());
                            hmViewModel.handlerSucceed(jsonObject, hmEgretHttpMessage);
                            // Same guard as in httpGet: while a refresh is running, the parked
                            // requests are left for its observer to replay.
                            if (!doingRefreshAuth) {
                                retryCacheRequests();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        HmLog.e(TAG, e);
                        hmViewModel.sendErrorMsg(hmEgretHttpMessage);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Snapshot of a request's method tag, url, parameters and message, enough for retryHttp to
     * send it again and reach the same view-model callbacks.
     */
    private static class CacheRequest {
        private String methodName;
        private String url;
        private JsonObject params;
        private HmEgretHttpMessage hmEgretHttpMessage;

        public CacheRequest(String methodName, String url, JsonObject params, HmEgretHttpMessage hmEgretHttpMessage) {
            this.methodName = methodName;
            this.url = url;
            this.params = params;
            this.hmEgretHttpMessage = hmEgretHttpMessage;
        }

        public HmEgretHttpMessage getHmEgretHttpMessage() {
            return hmEgretHttpMessage;
        }

        public String getMethodName() {
            return methodName;
        }

        public JsonObject getParams() {
            return params;
        }

        public String getUrl() {
            return url;
        }

        public void setHmEgretHttpMessage(HmEgretHttpMessage hmEgretHttpMessage) {
            this.hmEgretHttpMessage = hmEgretHttpMessage;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public void setParams(JsonObject params) {
            this.params = params;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            // Used in the log lines that print a parked or replayed request.
            return "CacheRequest{" +
                    "methodName='" + methodName + '\'' +
                    ", url='" + url + '\'' +
                    ", params=" + params +
                    ", hmEgretHttpMessage=" + hmEgretHttpMessage +
                    '}';
        }
    }

    /**
     * Marks a failure reported by the login callback; refreshAuthWithRetry's observer treats only
     * this type as a final login failure that discards the parked requests.
     */
    private static class TokenRefreshException extends Exception {

    }

}
