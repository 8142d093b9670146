package reactive.core;

import io.reactivex.Observable;

/**
 * io.reactivex.Observable under this name: its static factories (interval, fromIterable ...)
 * are reached as RxObservable.x(...) and return plain Observables.
 */
public abstract class RxObservable<T> extends Observable<T> {

    private RxObservable() {
    }
}
