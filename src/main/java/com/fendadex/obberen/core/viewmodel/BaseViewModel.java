/*
 * Exposes the ViewModel's lifetime as an AutoDispose scope. A BehaviorSubject starts at CREATED
 * and emits CLEARED when onCleared runs, and the corresponding-events function names CLEARED as
 * the end of a CREATED scope, so bound streams are disposed when the model is cleared.
 */
package com.fendadex.obberen.core.viewmodel;

import androidx.lifecycle.ViewModel;

import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleScopes;
import com.uber.autodispose.lifecycle.LifecycleScopeProvider;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class BaseViewModel extends ViewModel implements LifecycleScopeProvider<LifecycleState> {

    /**
     * Runs when a scope is resolved. If the last event is CLEARED, this throws, so nothing can
     * bind to a model that has already been cleared.
     */
    private static final CorrespondingEventsFunction<LifecycleState> CORRESPONDING_EVENTS = lastEvent -> {
        if (lastEvent != LifecycleState.CREATED) {
            throw new IllegalStateException("Cannot bind to ViewModel lifecycle after onCleared.");
        }
        return LifecycleState.CLEARED;
    };
    private BehaviorSubject<LifecycleState> mLifecycleEvents = BehaviorSubject.createDefault(LifecycleState.CREATED);

    public BaseViewModel() {
        // initModel runs inside the base constructor, before subclass field initializers and
        // constructor bodies, so an override must not rely on subclass fields being set.
        initModel();
    }

    protected void initModel() {

    }

    @Override
    public CompletableSource requestScope() {
        return LifecycleScopes.resolveScopeFromLifecycle(this);
    }

    @Override
    public CorrespondingEventsFunction<LifecycleState> correspondingEvents() {
        return CORRESPONDING_EVENTS;
    }

    @Override
    public Observable<LifecycleState> lifecycle() {
        // hide() hands out a view that cannot be cast back to the subject, so callers can observe
        // events but not push them.
        return mLifecycleEvents.hide();
    }

    @Override
    protected void onCleared() {
        mLifecycleEvents.onNext(LifecycleState.CLEARED);
        super.onCleared();
    }

    @Override
    public LifecycleState peekLifecycle() {
        return mLifecycleEvents.getValue();
    }
}
