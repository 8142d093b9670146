/*
 * Makes each value from setValue reach observers as a one-time event. setValue raises a shared
 * pending flag, and each observer is wrapped so that it forwards a change only if it can clear
 * that flag.
 */
package com.fendadex.obberen.core.livedata;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData that delivers each value set through {@link #setValue} only once.
 */
public class SingleEventLiveDate<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean();

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                // compareAndSet turns true into false in one step, so when several observers are
                // registered only the first one notified gets the value. A redelivery, such as
                // when the owner becomes active again, finds false and is dropped.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }

            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        // The flag must be raised before super.setValue, because super dispatches to active
        // observers inside that call and they test the flag there.
        pending.set(true);
        super.setValue(t);
    }
}
