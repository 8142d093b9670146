/*
 * Counts elapsed seconds on the main thread and reports each count to a TickListener. start resets
 * the count and replaces any running interval. pause and resume only gate the counting while the
 * interval keeps running. stop and the owner's ON_DESTROY both dispose the interval, but only stop
 * calls onStop.
 */
package com.fendadex.obberen.pad.helper2;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.fendadex.common.rx.RxUtils;

import java.util.concurrent.TimeUnit;

/**
 * 简单的一秒计时器
 */
public class SecondTicker {

    private LifecycleOwner owner;

    private TickListener listener;

    private Disposable timerDisposable;
    private int tickCount;

    private boolean paused = false;

    private final LifecycleEventObserver lifecycleObserver = this::onLifecycleEvent;

    public interface TickListener {
        void onTick(int second);

        void onStop();
    }

    public SecondTicker(LifecycleOwner owner) {
        this.owner = owner;
    }

    /**
     * While paused, a tick is dropped without advancing tickCount, so after resume the count
     * continues from where it paused instead of catching up.
     */
    private void onSecondTick(Long tick) throws Exception {
        if (paused) return;
        ++tickCount;
        if (listener != null) {
            listener.onTick(tickCount);
        }
    }

    private void onLifecycleEvent(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            RxUtils.dispose(timerDisposable);
        }
    }


    public int getTickCount() {
        return tickCount;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void start() {
        paused = false;
        tickCount = 0;
        RxUtils.dispose(timerDisposable);
        // Observable.interval first emits one second after subscribing, so onTick(1) arrives about
        // one second after start.
        timerDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(this::onSecondTick)
                .subscribe();

        if (owner != null) {
            owner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    public void stop() {
        paused = true;
        if (listener != null) {
            listener.onStop();
        }
        RxUtils.dispose(timerDisposable);

    }

    public SecondTicker(LifecycleOwner owner, TickListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

}
