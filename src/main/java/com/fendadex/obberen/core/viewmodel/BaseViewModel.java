package com.fendadex.obberen.core.viewmodel;

import androidx.lifecycle.ViewModel;

import b.h.a.s.d_2;
import b.h.a.s.g_2;
import b.h.a.s.h_2;

import c.a.g0.a_2;
import c.a.l;

public class BaseViewModel extends ViewModel implements h_2<LifecycleState> {

    /**
     * Whatever binds while CREATED ends at CLEARED. Binding after onCleared throws, since there is
     * no later state to end at.
     */
    private static final d_2<LifecycleState> CORRESPONDING_EVENTS = lastEvent -> {
        if (lastEvent != LifecycleState.CREATED) {
            throw new IllegalStateException("Cannot bind to ViewModel lifecycle after onCleared.");
        }
        return LifecycleState.CLEARED;
    };
    /**
     * Seeded with CREATED. onCleared pushes CLEARED, the only other state.
     */
    private a_2<LifecycleState> mLifecycleEvents = a_2.G0(LifecycleState.CREATED);

    public BaseViewModel() {
        // This runs inside the base constructor, so subclass overrides execute before the
        // subclass's own field initializers.
        initModel();
    }

    protected void initModel() {

    }

    @Override
    public c.a.d_2 requestScope() {
        return g_2.a(this);
    }

    @Override
    public d_2<LifecycleState> correspondingEvents() {
        return CORRESPONDING_EVENTS;
    }

    @Override
    public l<LifecycleState> lifecycle() {
        return mLifecycleEvents.O();
    }

    @Override
    protected void onCleared() {
        mLifecycleEvents.onNext(LifecycleState.CLEARED);
        super.onCleared();
    }

    @Override
    public LifecycleState peekLifecycle() {
        return mLifecycleEvents.H0();
    }
}
