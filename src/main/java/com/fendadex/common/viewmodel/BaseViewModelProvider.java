/*
 * Creates view models like the stock provider and, for each LoadingViewModel it hands out, watches
 * that model's loading-status LiveData to drive one loading indicator per owner. Status 1 raises a
 * pending-request count and pushes an event through a subject. The subscriber runs on the main
 * thread: it shows a dialog from the static factory, or adds a ProgressBar to an Activity's decor
 * view, and starts a 100 ms poll. The poll hides the indicator once the count reaches zero or
 * about ten seconds pass. Loading tracking is set up only when the store owner is also a
 * LifecycleOwner.
 */
package com.fendadex.common.viewmodel;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.common.rx.RxUtils;
import com.fendadex.obberen.core.base.ComponentCallback;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class BaseViewModelProvider extends ViewModelProvider implements ComponentCallback {
    /**
     * Static, so one factory serves every provider; it is read only when a provider first needs a
     * dialog.
     */
    private static LoadingDialogFactory dialogFactory;
    private Disposable timerDisposable;
    /**
     * Each status-1 callback emits the model class here; the subscriber ignores the value and only
     * looks at loadingCount.
     */
    private PublishSubject<Class<?>> loadingSubject = PublishSubject.create();
    /**
     * Pending requests across all observed models: raised on status 1, lowered on 0 or -1, clamped
     * at zero, and reset to zero when the poll hides the indicator.
     */
    private volatile int loadingCount = 0;
    private ViewModelStoreOwner storeOwner;
    private LifecycleOwner lifecycleOwner;
    private LoadingDialog loadingDialog;
    private ProgressBar progressBar;

    public BaseViewModelProvider(@NonNull ViewModelStoreOwner storeOwner) {
        super(storeOwner);
        this.storeOwner = storeOwner;
        if (storeOwner instanceof LifecycleOwner) {
            this.lifecycleOwner = (LifecycleOwner) storeOwner;
            bindLoadingSubject(lifecycleOwner);
        }
    }

    /**
     * Pause, stop and destroy all close the dialog, so it does not stay up once the screen leaves
     * the foreground.
     */
    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY || event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_PAUSE) {
            dismissLoading();
        }
    }

    /**
     * Routes each status change of a LoadingViewModel to the callback, together with the model
     * class, scoped to the owner's lifecycle; other view models, and owners without a lifecycle,
     * are left alone.
     */
    private <T extends ViewModel> void observeLoading(@NonNull Class<T> modelClass, T model, ComponentCallback callback) {
        if (lifecycleOwner != null) {
            if (model instanceof LoadingViewModel) {
                LoadingViewModel mViewModel = ((LoadingViewModel) model);
                // Skips models that already have an observer, so repeated get() calls on an
                // owner don't add duplicate callbacks.
                if (!mViewModel.getLoadingStatus().hasObservers()) {
                    mViewModel.getLoadingStatus().observe(lifecycleOwner, loadingStatus -> {
                        if (callback != null) {
                            callback.onCallback(modelClass, loadingStatus.getStatus());
                        }
                    });
                }
            }
        }
    }

    public static void setDialogFactory(@Nullable LoadingDialogFactory factory) {
        dialogFactory = factory;
    }

    private void bindLoadingSubject(LifecycleOwner lifecycleOwner) {
        loadingSubject
                .observeOn(RxSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new HttpObserver<Class<?>>() {

                    // Ends the poll after tick 101, about 10.2 s after it starts because tick n
                    // fires at (n+1)*100 ms, or as soon as no request is pending.
                    private boolean shouldStop(Long aLong) throws Exception {
                        return aLong > 100 || loadingCount <= 0;
                    }

                    // Disposes the poll and forces the count to zero even on a timeout, then
                    // dismisses the dialog or, if there is no dialog, removes the ProgressBar from
                    // the decor view.
                    private void hideLoading(Long aLong) throws Exception {
                        RxUtils.dispose(timerDisposable);
                        loadingCount = 0;
                        timerDisposable = null;
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        } else {
                            if (BaseViewModelProvider.this.progressBar != null) {
                                ((FrameLayout) ((Activity) storeOwner).getWindow().getDecorView()).removeView(progressBar);
                                progressBar = null;
                            }
                        }
                    }

                    @Override
                    public void onNext(@NonNull Class<?> typeClass) {
                        // The indicator is shown only while a request is pending; once created, a
                        // dialog is reused for later events.
                        if (BaseViewModelProvider.this.loadingCount > 0 && storeOwner != null) {
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            } else {
                                if (dialogFactory != null) {
                                    loadingDialog = dialogFactory.create(storeOwner);
                                    loadingDialog.show();
                                } else {
                                    if (storeOwner instanceof Activity && progressBar == null) {
                                        progressBar = new ProgressBar((Activity) storeOwner);
                                        ((FrameLayout) ((Activity) storeOwner).getWindow().getDecorView()).addView(progressBar);
                                    }
                                }
                            }
                        }
                        // Starts one poll per loading burst; events that arrive while it runs only
                        // re-show the indicator.
                        if (timerDisposable == null || timerDisposable.isDisposed()) {
                            // 每100ms检查一次，没有加载任务或超时后隐藏加载框
                            timerDisposable = Observable
                                    .interval(100, 100, TimeUnit.MILLISECONDS)
                                    .filter(aLong -> shouldStop(aLong))
                                    .take(1)
                                    .observeOn(RxSchedulers.mainThread())
                                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_DESTROY)))
                                    .subscribe(aLong -> hideLoading(aLong));
                        }
                    }
                });
        this.lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) this::onLifecycleEvent);
    }

    @Override
    public void onCallback(Class modelClass, int status) {
        // Status 1 from a tracker means a request started; 0 (finished) and -1 (failed) both end
        // one. Example: two models start, giving a count of 2; one fails, giving 1, and the
        // indicator stays until the other ends.
        if (1 == status) {
            loadingCount++;
            loadingSubject.onNext(modelClass);
        } else {
            loadingCount--;
            if (loadingCount < 0) {
                loadingCount = 0;
            }
        }
    }

    @Override
    @NonNull
    public <T extends ViewModel> T get(@NonNull Class<T> modelClass) {
        // The stock provider returns the cached instance for this owner, so repeated calls reach
        // observeLoading with the same model.
        T model = super.get(modelClass);
        observeLoading(modelClass, model, this);
        return model;
    }

    /**
     * Closes only a dialog; a ProgressBar added without a factory is removed by the poll instead.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Built by the app through the factory; show may be called again while the dialog is already
     * visible.
     */
    public interface LoadingDialog {
        void show();

        void dismiss();
    }

    public interface LoadingDialogFactory {
        LoadingDialog create(ViewModelStoreOwner storeOwner);
    }
}
