/*
 * Measures the download speed of several CDN hosts one after another and ranks them. startTest
 * runs one test at a time, guarded by isRunning. On an io thread it fetches the config's test path
 * from each host through one lazily built OkHttpClient, tracks each result and sorts the list
 * fastest first. When at least one host succeeded, the ranking is reported, passed to the listener
 * and saved in SpeedResultDao under its short-host key, and the static readers look results up and
 * remove them by that same key. The in-flight call is held in one field that both the 15 s timer
 * and the dispose action cancel.
 */
package com.fendadex.obberen.pad.http.tool.speed;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.exception.ApiException;
import com.fendadex.common.http.ssl.SslUtils;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.obberen.pad.analytics.event.EventTracker;
import com.fendadex.obberen.pad.config.KLConfigs;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.cdn.host.HostStorage;
import com.fendadex.obberen.pad.net.listener.HttpClientFactory;
import com.fendadex.obberen.pad.ui.dialog2.TestSpeedReportDialog;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class SpeedTester {

    private static SpeedTester instance;
    private OkHttpClient client;
    private okhttp3.Call call;
    private Disposable subscription;
    /**
     * Set by compareAndSet in startTest and cleared by both the result callback and the dispose
     * action, so a startTest made while a test is running does nothing.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    public static SpeedTester getInstance() {
        if (instance == null)
            instance = new SpeedTester();
        return instance;
    }


    @Nullable
    static HashMap<String, CdnTestResult> getResults() {
        return SpeedResultDao.getInstance().getResult();
    }

    @Nullable
    public static CdnTestResult getResult2(String host) {
        HashMap<String, CdnTestResult> results = getResults();
        if (results != null) {
            // Keys are normalised with HostFormatter.toShortHost, the same way saveResult and
            // removeResult do.
            return results.get(HostFormatter.toShortHost(host));
        }
        return null;
    }

    @Nullable
    public static HostStorage.HostHolder getSpeedInfo(String baseUri) {

        // Goes through getResult2, so baseUri is reduced to its short host before matching; with
        // no stored result for it this returns null.
        CdnTestResult result = getResult2(baseUri);
        if (result != null) {
            return result.toHolder();
        }

        return null;
    }

    /**
     * 清空数据
     */
    static void clear() {
        SpeedResultDao.getInstance().clearDao();
    }

    /**
     * 移除指定 host 的测速结果
     */
    static void removeResult(String host) {
        // Reads the whole map, removes the short-host key and writes the map back; if nothing is
        // stored it returns without writing.
        SpeedResultDao dao = SpeedResultDao.getInstance();
        HashMap<String, CdnTestResult> results = dao.getResult();
        if (results == null) return;

        results.remove(HostFormatter.toShortHost(host));

        dao.setResult(results);
    }

    private OkHttpClient buildClient() {
        // Built once and reused by every probe; the SSL preference is read only at this first
        // build, so later changes to it do not reach the cached client.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (AppPrefs.isSslSocketFactoryOpen()) {
                SslUtils.SslParams sslParams = HttpClientFactory.HttpClientConfig.sslParams;
                builder.sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager);
            }
            builder.connectTimeout(15, TimeUnit.SECONDS);
            // A call timeout of 0 sets no overall limit; the timer in probeSpeed limits the body
            // download instead.
            builder.callTimeout(0, TimeUnit.SECONDS);
            builder.readTimeout(15, TimeUnit.SECONDS);

            builder.addInterceptor(HttpClientFactory.HttpClientConfig.interceptor());
            builder.addInterceptor(HttpClientFactory::toStandIn);
            client = builder.build();
        }
        return client;
    }

    /**
     * check speed for single host
     *
     */
    private CdnTestResult.HostResult probeSpeed(String testPath, String host) {
        // Every exception is caught here, so a failed host still yields a HostResult whose speed
        // comes from the bytes read before the failure.
        LogFacade.info("测速管理", "测速连接:" + host + testPath);
        CdnTestResult.HostResult hostResult = new CdnTestResult.HostResult(host);

        int len = 0;
        InputStream inputStream = null;
        long startTime = 0;
        Disposable subscribe = null;
        try {
            Request request = new Request.Builder().get().url(HostFormatter.formatHost(host) + HostFormatter.formatPath(testPath)).build();
            // The call is kept in the field so cancelCall or the dispose action in startTest can
            // cancel it from another thread.
            call = buildClient().newCall(request);
            startTime = System.currentTimeMillis();
            Response response = call.execute();
            // Content length in whole kilobytes by integer division: 1,572,864 bytes gives 1536
            // and 1,500 bytes gives 1.
            hostResult.setPackageLen(okhttp3.internal.http.HttpHeaders.contentLength(response) / 1024);
            ResponseBody body = response.body();
            if (body != null) {
                // The cancel timer below starts only once headers have arrived, so it limits the
                // body read, while the client's 15 s connect and read timeouts cover the earlier
                // steps.
                inputStream = body.byteStream();

                //防止下载过程卡住 15秒后自动取消请求；
                subscribe = Observable.timer(15000, TimeUnit.MILLISECONDS)
                        .subscribe(this::cancelCall);

                byte[] buf = new byte[2048];
                int read;
                // Bytes are only counted, not kept; the loop ends at end of stream or when a
                // cancel makes read throw.
                while ((read = inputStream.read(buf)) != -1) {
                    len += read;
                }
                LogFacade.info("测速管理", "测速连接结束:" + host + testPath);
                recordSpeed(hostResult, startTime, len);
            }
        } catch (Exception e) {
            ApiException.from(e);
            // Only an exception with exactly this message leaves the error unset, so that host
            // still counts as successful with the speed of what it read; any other exception marks
            // the host failed.
            if (!"stream was reset: CANCEL".equals(e.getMessage())) {
                LogFacade.info("测速管理", "超时打断:" + host);
                hostResult.setError(e);
            }
            recordSpeed(hostResult, startTime, len);
        } finally {
            // The timer has to be disposed here because call is shared: a timer left running for
            // this host could cancel the next host's call.
            RxUtils.dispose(subscribe);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ApiException.from(e);
                }
            }
        }

        return hostResult;
    }

    /**
     * The timer's tick value is not used; call is cleared after cancelling so that the same call
     * is not cancelled a second time.
     */
    private void cancelCall(Long l) throws Exception {
        if (call != null && !call.isCanceled()) {
            call.cancel();
            call = null;
        }
    }

    /**
     * Declared to throw only so it fits the map lambda; probeSpeed catches its own exceptions.
     */
    private CdnTestResult.HostResult probeSpeedSafely(String testPath, String host) throws Exception {
        return probeSpeed(testPath, host);
    }

    private void recordSpeed(CdnTestResult.HostResult hostResult, long startTime, int len) {
        // Speed is kilobytes per second: 2,048,000 bytes in 4,000 ms gives 2000 KB / 4 s = 500.
        // Float division means a zero duration gives Infinity or NaN rather than an exception.
        long duration = System.currentTimeMillis() - startTime;
        float speed = ((len * 1.0f) / 1024f) / ((duration * 1.0f) / 1000f);
        hostResult.setSpeed(speed);
        hostResult.setDurationMs(duration);
    }

    /**
     * 保存测试结果
     */
    private void saveResult(CdnTestResult cdnResult) {
        // Creates the DAO and its map when none are stored, puts the result under its short-host
        // key (replacing any older result for that host) and saves the whole DAO.
        SpeedResultDao dao = SpeedResultDao.getInstance();
        TestResultDao testResultDao = dao.getSavedDao();
        if (testResultDao == null)
            testResultDao = new TestResultDao();

        HashMap<String, CdnTestResult> testResults = testResultDao.getResult();
        if (testResults == null)
            testResults = new HashMap<>();

        String key = HostFormatter.toShortHost(cdnResult.getKey());
        testResults.put(key, cdnResult);
        testResultDao.setResult(testResults);

        dao.saveDao(testResultDao);
    }

    /**
     * 埋点
     *
     */
    private void reportResult(String firstHost, String applyId, long startTime, boolean isSuccess) {
        // null2Length0 turns a null host or id into an empty string before tracking; every run
        // ends in exactly one such report.
        EventTracker.track(90, "select_first_cdn", StringUtils.null2Length0(firstHost), "judge_time", StringUtils.null2Length0(applyId), "judge_cloud_timestamp", startTime, "Isitsuccessful", isSuccess ? "成功" : "失败");
    }

    public void dispose() {
        // Disposing a running test triggers the doOnDispose action in startTest, which frees
        // isRunning, cancels the current call and reports a failure.
        RxUtils.dispose(subscription);
    }

    /*
     * start to test
     * */
    public void startTest(TestConfig config, String applyId, FinishListener listener) {
        List<String> cdns = config.getCdns();
        String testPath = config.getTestPath();

        // Only a caller that flips the flag from false to true starts a test; a call made during a
        // running test returns without touching the listener.
        if (isRunning.compareAndSet(false, true)) {
            RxUtils.dispose(subscription);

            LogFacade.info("测速管理", "测速配置:" + config.toString());

            // Every event of this run is tagged with startTime, so the per-host events can be
            // matched with the final report.
            long startTime = System.currentTimeMillis();

            // Hosts are probed one after another in list order, since map handles one item at a
            // time, and subscribeOn puts the whole run on an io thread.
            subscription = Observable.fromIterable(cdns)
                    .compose(SpeedTestTransformer.INSTANCE)
                    .map(next -> probeSpeedSafely(testPath, next))
                    .doOnNext(new io.reactivex.functions.Consumer<CdnTestResult.HostResult>() {
                        @Override
                        public void accept(CdnTestResult.HostResult result) throws Exception {
                            String url = HostFormatter.formatHost(result.getHost());
                            // cloud_id is the host's 1-based position in cdns, so the third host
                            // gives 3; if a host is listed twice, its first position is used.
                            EventTracker.track(89,
                                    "Isitsuccessful", result.getError() == null ? "成功" : "失败",
                                    "cloud_type", config.getHostNames().get(url),
                                    "cloud_download_speed", result.getSpeed(),
                                    "cloud_download_size", result.getPackageLen(),
                                    "cloud_download_time_ms", result.getDurationMs(),
                                    "cloud_url", url,
                                    "cloud_reason", result.getError() == null ? "成功" : result.getError().getMessage(),
                                    "cloud_id", cdns.indexOf(result.getHost()) + 1,
                                    "judge_cloud_timestamp", startTime
                            );
                        }
                    })
                    .toSortedList(new Comparator<CdnTestResult.HostResult>() {
                        @Override
                        public int compare(CdnTestResult.HostResult o1, CdnTestResult.HostResult o2) {
                            // Higher speed sorts first: speeds 500 and 300 give r = 200 and a
                            // result of -1, so 500 comes first. Equal speeds and NaN give 0.
                            float r = o1.getSpeed() - o2.getSpeed();

                            if (r > 0) {
                                //降序
                                return -1;
                            } else if (r < 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    })
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.io())
                    .doOnDispose(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Runs only if the chain is disposed before it finishes; freeing the
                            // flag lets a new test start, and the probe in progress is cancelled.
                            isRunning.set(false);
                            if (call != null && !call.isCanceled()) {
                                call.cancel();
                                call = null;
                            }
                            reportResult("", applyId, startTime, false);
                        }
                    })
                    .subscribe(new io.reactivex.functions.BiConsumer<List<CdnTestResult.HostResult>, Throwable>() {
                        @Override
                        public void accept(List<CdnTestResult.HostResult> hostResults, Throwable t) throws Exception {
                            // Runs on an io thread after every host has been probed; clearing
                            // subscription marks that no test is pending.
                            isRunning.set(false);
                            subscription = null;
                            // Per-host failures are caught in probeSpeed, so t holds only a
                            // failure of the chain itself, which is reported as an unsuccessful
                            // run.
                            if (t != null) {
                                ApiException.from(t);
                                reportResult("", applyId, startTime, false);
                                return;
                            }
                            if (hostResults != null && !hostResults.isEmpty()) {

                                //有网络是否有测试成功的
                                boolean networkSuccess = false;
                                for(CdnTestResult.HostResult hostResult:hostResults){
                                    if(hostResult.getError()==null){
                                        networkSuccess = true;
                                        break;
                                    }
                                }

                                CdnTestResult cdnResult = new CdnTestResult(config.getBaseHost(), config, hostResults, System.currentTimeMillis());
                                String debugInfo = cdnResult.buildReport(); // debug info
                                LogFacade.info("测速管理", debugInfo);

                                if (KLConfigs.isDebug()) {
                                    // This callback runs on an io thread, so the debug dialog is
                                    // posted to the UI thread and shown only when the top activity
                                    // is a FragmentActivity.
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Activity activity = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
                                            if (activity instanceof FragmentActivity) {
                                                new TestSpeedReportDialog(activity, ((FragmentActivity) activity).getSupportFragmentManager(), debugInfo).show();
                                            }
                                        }
                                    });
                                }

                                if (networkSuccess) {
                                    reportResult(cdnResult.getFirstHost(), applyId, startTime, true);
                                    // The listener is called before saveResult stores the new
                                    // result.
                                    if (listener != null) {
                                        listener.onFinish(cdnResult);
                                    }

                                    saveResult(cdnResult);
                                } else { // 全部连接失败
                                    LogFacade.info("测速管理", "测速结果全部失败");
                                    reportResult("", applyId, startTime, false);
                                }
                            } else {
                                LogFacade.info("测速管理", "测速结果为空");
                                reportResult("", applyId, startTime, false);
                            }
                        }
                    });
        }
    }

    /**
     * Called on an io thread, and only when at least one host finished without an error.
     */
    interface FinishListener {
        void onFinish(CdnTestResult testResult);
    }

}
