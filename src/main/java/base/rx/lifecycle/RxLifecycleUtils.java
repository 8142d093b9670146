package base.rx.lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.ScopeProvider;

/**
 * Binds a stream to the lifecycle of its owner (a view model or a screen's scope).
 */
public final class RxLifecycleUtils {

    private RxLifecycleUtils() {
    }

    public static <T> AutoDisposeConverter<T> bindLifecycle(ScopeProvider scope) {
        return AutoDispose.autoDisposable(scope);
    }
}
