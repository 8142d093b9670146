package base.rx.lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ScopeProvider;

/**
 * Binds a stream to a scope (a lifecycle or a view model): the subscription is disposed when the
 * scope ends. Used with Observable.as(...).
 */
public final class LifecycleBinder {

    private LifecycleBinder() {
    }

    public static <T> AutoDisposeConverter<T> bind(ScopeProvider scope) {
        return AutoDispose.autoDisposable(scope);
    }

    public static <T> AutoDisposeConverter<T> bindTo(ScopeProvider scope) {
        return AutoDispose.autoDisposable(scope);
    }
}
