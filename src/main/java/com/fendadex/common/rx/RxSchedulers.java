package com.fendadex.common.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The schedulers the app's streams run on: work on io, results on the Android main thread.
 */
public final class RxSchedulers {
    /** Thread cap of the io pool on devices that limit a process's threads (e.g. Huawei's 1024-thread limit). */
    private static final int HUAWEI_IO_THREADS = 64;

    private static volatile boolean huawei1024Enabled;
    private static volatile Scheduler boundedIo;

    private RxSchedulers() {
    }

    /**
     * With enabled, io work runs on a bounded pool instead of RxJava's unbounded one, so a burst of
     * requests can't exhaust the process's threads.
     */
    public static void setHuawei1024Enabled(boolean enabled) {
        huawei1024Enabled = enabled;
    }

    public static Scheduler io() {
        if (!huawei1024Enabled) {
            return Schedulers.io();
        }
        Scheduler s = boundedIo;
        if (s == null) {
            synchronized (RxSchedulers.class) {
                if (boundedIo == null) {
                    AtomicInteger count = new AtomicInteger();
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(HUAWEI_IO_THREADS, HUAWEI_IO_THREADS,
                            30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                            r -> new Thread(r, "RxBoundedIo-" + count.incrementAndGet()));
                    executor.allowCoreThreadTimeOut(true);
                    boundedIo = Schedulers.from(executor);
                }
                s = boundedIo;
            }
        }
        return s;
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Work on io, results on the main thread: as a transformer it applies both; where a Scheduler
     * is asked for (subscribeOn) it is the io scheduler.
     */
    public static <T> IoToMain<T> ioToMain() {
        return new IoToMain<>();
    }

    public static final class IoToMain<T> extends Scheduler implements ObservableTransformer<T, T>, SingleTransformer<T, T> {

        @Override
        public ObservableSource<T> apply(@NonNull Observable<T> upstream) {
            return upstream.subscribeOn(io()).observeOn(mainThread());
        }

        @Override
        public SingleSource<T> apply(@NonNull Single<T> upstream) {
            return upstream.subscribeOn(io()).observeOn(mainThread());
        }

        @NonNull
        @Override
        public Worker createWorker() {
            return io().createWorker();
        }
    }
}
