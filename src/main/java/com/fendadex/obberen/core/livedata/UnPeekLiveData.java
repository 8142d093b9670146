/*
 * Each setValue bumps a shared counter, and each observer is wrapped with the counter as it stood
 * when it subscribed. The value LiveData replays on subscription is therefore dropped, and only
 * later values pass. The map links each caller's observer to its wrapper so it can be removed.
 */
package com.fendadex.obberen.core.livedata;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * 不“倒灌”的 LiveData: 观察者只收到订阅之后设置的值, 收不到订阅前已有的值
 */
public class UnPeekLiveData<T> extends MutableLiveData<T> {

    private int version;
    private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();

    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }

    private Observer<T> wrap(@NonNull Observer<? super T> observer) {
        final int startVersion = version;
        Observer<T> wrapper = new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // Example: subscribing at version 3 drops the replayed value; the next setValue
                // makes it 4 and delivers it.
                if (version > startVersion) {
                    observer.onChanged(t);
                }
            }
        };
        wrappers.put(observer, wrapper);
        return wrapper;
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrap(observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        Observer<T> wrapper = wrappers.remove(observer);
        if (wrapper == null) {
            // LiveData itself removes the wrapper when the owner is destroyed; this drops the map
            // entry whose value is that wrapper.
            wrappers.values().remove(observer);
        }
        super.removeObserver(wrapper != null ? wrapper : observer);
    }
}
