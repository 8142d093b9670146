/*
 * Measures how fast each CDN host downloads a test file and saves the ranked results. startTest
 * streams the host list on an io thread and downloads the file from each host in turn through
 * executeSpeedTest. It sorts the results fastest first and, on the main thread, wraps them in a
 * CdnTestResult that is reported and saved into SpeedResultDao, keyed by short host. The static
 * getters read that store back. curStatus allows one test at a time, and mCurCall holds the
 * request in flight so the timeout timer and doFinally can cancel it.
 */
package com.hm.kids.http.speed;

import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.fendadex.common.exception.ApiException;
import com.fendadex.common.http.ssl.SslUtils;
import com.fendadex.common.log.LogFacade;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.obberen.pad.api.HostFormatter;
import com.fendadex.obberen.pad.cdn.host.HostStorage;
import com.fendadex.obberen.pad.net.listener.HttpClientFactory;
import com.fendadex.obberen.pad.net.listener.HttpClientFactory.HttpClientConfig;
import com.fendadex.obberen.pad.helper2.AppPrefs;
import com.fendadex.obberen.pad.http.tool.speed.CdnTestResult;
import com.fendadex.obberen.pad.http.tool.speed.SpeedResultDao;
import com.fendadex.obberen.pad.http.tool.speed.TestConfig;
import com.fendadex.obberen.pad.http.tool.speed.TestResultDao;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class HmSpeedTestCore {

    /**
     * Removes one host's result, keyed by its short form, then writes the map back through
     * setHmResult; a null map means nothing is stored, so it returns early.
     */
    public static void clearSaveResultArray(String fullUrl) {
        SpeedResultDao resultDao = SpeedResultDao.getInstance();
        HashMap<String, CdnTestResult> hmResult = resultDao.getHmResult();
        if(hmResult == null) return;

        hmResult.remove(HostFormatter.toShortHost(fullUrl));
        resultDao.setHmResult(hmResult);
    }

    public interface CallBack {
        void onFinish(CdnTestResult record);
    }

    /**
     * Created lazily by the first getInstance call and reused afterwards, so mClient and curStatus
     * are shared by all callers.
     */
    private static HmSpeedTestCore instance;

    private OkHttpClient mClient;
    /**
     * True while a test runs; set by compareAndSet in startTest and cleared both in doFinally and
     * in the subscriber.
     */
    private AtomicBoolean curStatus = new AtomicBoolean(false);
    private Disposable mSubscribe;
    private Call mCurCall;

    @Nullable
    public static HashMap<String, CdnTestResult> getSaveResultArray() {
        return SpeedResultDao.getInstance().getHmResult();
    }

    public static HmSpeedTestCore getInstance() {
        if (instance == null) instance = new HmSpeedTestCore();
        return instance;
    }

    public static void clearAllSaveResult() {
        SpeedResultDao.getInstance().clearDao();
    }

    /**
     * Stored keys are short hosts, so the full URL is shortened before the lookup, the same way
     * saveResult stores entries.
     */
    @Nullable
    public static CdnTestResult getResult(String fullUrl) {
        HashMap<String, CdnTestResult> arry = getSaveResultArray();
        if(arry != null){
            return arry.get(HostFormatter.toShortHost(fullUrl));
        }
        return null;
    }

    @Nullable
    public static HostStorage.HostHolder getHostHolder(String fullUrl) {
        CdnTestResult result = getResult(fullUrl);
        if(result != null){
            return result.toHolder();
        }else{
            return null;
        }
    }

    public void interruptIfRunning() {
        RxUtils.dispose(mSubscribe);
    }

    /**
     * If a test is already running, compareAndSet fails and the call returns without starting
     * anything or invoking the callback.
     */
    public void startTest(TestConfig record, String from, CallBack callBack) {
        List<String> testDomainList = record.getCdns();
        String testFilePath = record.getTestPath();

        if (curStatus.compareAndSet(false, true)) {
            RxUtils.dispose(mSubscribe);
            LogFacade.info(HmSpeedTestManager.TAG, "测速配置:" + record.toString());

            // 按速度从快到慢排序
            mSubscribe = Observable.fromIterable(testDomainList).compose(upstream -> upstream).map((hostName) -> executeSpeedTest(testFilePath, hostName)).toSortedList((host1, host2) -> {
                // Sorts by descending speed: for 120 and 80 KB/s the diff is 40, which returns -1
                // and puts 120 first. map tests hosts one after another on the same io thread.
                float diff = host1.getSpeed() - host2.getSpeed();
                if (diff > 0) return -1; else if (diff < 0) return 1;

                return 0;
            }).subscribeOn(RxSchedulers.io()).compose(RxSchedulers.ioToMain()).doFinally(() -> {
                curStatus.set(false);
                if(mCurCall != null && !mCurCall.isCanceled()){
                    mCurCall.cancel();
                    mCurCall = null;
                }
            }).subscribe((list, throwable) -> {

                curStatus.set(false);
                mSubscribe = null;

                if (throwable != null) {
                    ApiException.from(throwable);
                    return;
                }

                if (list == null || list.isEmpty()) {
                    LogFacade.info(HmSpeedTestManager.TAG, "测速结果为空");
                    return;
                }

                // A host counts as a success when its error is null; one success is enough to
                // report and save the whole sorted list, failed hosts included.
                boolean allFailed = true;
                for (CdnTestResult.HostResult result : list) {
                    if (result.getError() == null) {
                        allFailed = false;
                        break;
                    }
                }

                final CdnTestResult result = new CdnTestResult(record.getBaseHost(), record, list, System.currentTimeMillis());
                LogFacade.info(HmSpeedTestManager.TAG, result.buildReport());

                // The callback runs before the result is saved, and nothing is reported or saved
                // when every host failed.
                if (!allFailed) {
                    if (callBack != null) callBack.onFinish(result);
                    saveResult(result);
                } else {
                    LogFacade.info(HmSpeedTestManager.TAG, "测速结果全部失败");
                }
            });
        }
    }

    private void saveResult(CdnTestResult result) {
        SpeedResultDao resultDao = SpeedResultDao.getInstance();
        TestResultDao saveDao = resultDao.getSavedDao();
        // A missing dao or map is replaced by a new one, so the first save also works; an earlier
        // entry for the same short host is overwritten.
        if (saveDao == null) saveDao = new TestResultDao();

        HashMap<String, CdnTestResult> hmResult = saveDao.getHmResult();
        if (hmResult == null) hmResult = new HashMap<>();

        hmResult.put(HostFormatter.toShortHost(result.getKey()), result);
        saveDao.setHmResult(hmResult);
        resultDao.saveDao(saveDao);
    }

    /**
     * Runs synchronously on the calling io thread; exceptions are caught and recorded on the
     * returned HostResult rather than propagated.
     */
    private CdnTestResult.HostResult executeSpeedTest(String testFilePath, String hostName) {
        LogFacade.info(HmSpeedTestManager.TAG, "测速连接:" + hostName + testFilePath);

        CdnTestResult.HostResult result = new CdnTestResult.HostResult(hostName);
        final int[] byteCount = {0};
        long startTime = 0;
        Disposable timeOutDisposable = null;
        InputStream is = null;
        try {
            Request request = new Request.Builder().get().url(HostFormatter.formatHost(hostName) + HostFormatter.formatPath(testFilePath)).build();
            // Kept in the field so the timer and doFinally can cancel this request from other
            // threads.
            mCurCall = createClient().newCall(request);

            startTime = System.currentTimeMillis();
            Response response = mCurCall.execute();

            // Content-Length in KB by integer division: 1,500,000 bytes gives 1464, and an unknown
            // length of -1 gives 0.
            result.setPackageLen(okhttp3.internal.http.HttpHeaders.contentLength(response) / 1024);

            ResponseBody body = response.body();
            // With no body, the result is returned with neither a speed nor an error set.
            if (body == null) return result;

            is = body.byteStream();

            // Starts once the response headers have arrived. After 15 seconds it cancels the call,
            // which makes the read loop throw and ends the download with whatever bytes were
            // counted by then.
            timeOutDisposable = Observable.timer(15 * 1000, TimeUnit.MILLISECONDS).subscribe((t) -> {
                // 在指定时间后主动停止下载
                if (mCurCall != null && !mCurCall.isCanceled()) {
                    mCurCall.cancel();
                    mCurCall = null;
                }
            });

            byte[] buffer = new byte[2048];
            int len;
            while ((len = is.read(buffer)) != -1) {
                byteCount[0] += len;
            }

            LogFacade.info(HmSpeedTestManager.TAG, "测速连接结束:" + hostName + testFilePath);
            onEnd(result, startTime, byteCount[0]);
        } catch (Exception e) {
            ApiException.from(e);
            // 判断是否是主动取消，不是的话，则给结果里赋值错误信息
            if(!"stream was reset: CANCEL".equals(e.getMessage())) {
                LogFacade.info(HmSpeedTestManager.TAG, "超时打断:" + hostName);
                result.setError(e);
            }
            onEnd(result, startTime, byteCount[0]);
        } finally {
            // The timer is disposed and the stream closed however the download ended.
            RxUtils.dispose(timeOutDisposable);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ApiException.from(e);
                }
            }
        }
        return result;
    }

    /**
     * Speed is in KB per second: 2,048,000 bytes over 4000 ms gives 2000 KB / 4 s = 500. A
     * duration of zero makes the float division yield Infinity, or NaN when no bytes were read.
     */
    private void onEnd(CdnTestResult.HostResult result, long startTime, int bytes) {
        long end = System.currentTimeMillis();
        long duration = end - startTime;
        float res = (bytes * 1.0f / 1024);
        float cast = duration * 1.0f / 1000;

        float speed = res / cast;
        result.setSpeed(speed);
        result.setDurationMs(duration);
    }

    /**
     * Built once and cached. Connect and read limits are 15 seconds, while callTimeout 0 sets no
     * overall limit, so the 15-second timer bounds each download. The SSL factory is installed
     * only when AppPrefs enables it.
     */
    private OkHttpClient createClient() {
        if (mClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (AppPrefs.isSslSocketFactoryOpen()) {
                SslUtils.SslParams sslParams = HttpClientConfig.sslParams;
                builder.sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager);
            }
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.callTimeout(0, TimeUnit.SECONDS);
            builder.readTimeout(15, TimeUnit.SECONDS);
            builder.addInterceptor(HttpClientConfig.getInterceptor());
            builder.addInterceptor(HttpClientFactory::toStandIn);
            mClient = builder.build();
        }

        return mClient;
    }
}
