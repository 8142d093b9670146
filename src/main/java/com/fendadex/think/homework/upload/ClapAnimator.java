/*
 * Periodically pops a random praise icon on one of the views from an IconProvider. start
 * subscribes to a timer that first fires 5 seconds after subscribing and then every 10 seconds;
 * each tick waits a further random 0 to 4 seconds, then shows one of three drawables on a randomly
 * chosen view with a short wobble and hides it when the animation ends. Both subscriptions are
 * bound to the caller's ScopeProvider, and stop disposes them early.
 */
package com.fendadex.think.homework.upload;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.fendadex.common.rx.HttpObserver;
import com.fendadex.common.rx.RxSchedulers;
import com.fendadex.think.homework.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class ClapAnimator {

    /**
     * iconProvider stays null until setIconProvider; listener is called at each animation start,
     * so it must be non-null.
     */
    private IconProvider iconProvider;
    private OnIconShowListener listener;
    private Disposable disposable;
    /**
     * Holds only the newest delayed show; each tick overwrites it, so stop cancels at most the
     * pending one.
     */
    private Disposable delayDisposable;
    private final int icons[] = {
            R.drawable.ico_clap,
            R.drawable.ico_flower,
            R.drawable.ico_like
    };

    public ClapAnimator(OnIconShowListener listener) {
        this.listener = listener;
    }

    public void setIconProvider(IconProvider iconProvider) {
        this.iconProvider = iconProvider;
    }

    private void hideIcon(ImageView icon) {
        icon.setVisibility(View.INVISIBLE);
    }

    private void showRandomIcon() {
        // Nothing happens if no provider or no views are available, so start may run before
        // setIconProvider.
        if (iconProvider == null || iconProvider.getIcons() == null ||
                iconProvider.getIcons().length <= 0) {
            return;
        }
        ImageView[] views = iconProvider.getIcons();
        // Picks an index below the array length, but only indexes 0 to 3 have a case, so with more
        // than four views a pick of 4 or above shows nothing. For example, with two views only
        // cases 0 and 1 can occur.
        switch ((int) (Math.random() * views.length)) {
            case 0:
                final ImageView left = views[0];
                showIcon(left, icons[(int) (Math.random() * icons.length)]);
                break;
            case 1:
                final ImageView left2 = views[1];
                showIcon(left2, icons[(int) (Math.random() * icons.length)]);
                break;
            case 2:
                final ImageView right = views[2];
                showIcon(right, icons[(int) (Math.random() * icons.length)]);
                break;
            case 3:
                final ImageView right2 = views[3];
                showIcon(right2, icons[(int) (Math.random() * icons.length)]);
                break;
        }
    }

    private void showIcon(final ImageView view, int icon) {
        // A view still showing an icon is skipped, so overlapping ticks never restart its
        // animation.
        if (view.getVisibility() == View.VISIBLE) return;
        view.setImageResource(icon);
        view.setVisibility(View.VISIBLE);
        // Rotates to -10 and 10 degrees and back over 800 ms; the end listener hides the view,
        // making it free for a later tick.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0, -10, 0, 10, 0);
        animator.setDuration(800);
        AnimatorSet set = new AnimatorSet();
        set.play(animator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onIconShown(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideIcon(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    public void start(ScopeProvider owner) {
        Observable.interval(5, 10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(owner))
                .subscribe(new HttpObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The outer subscription is kept here. Calling start twice replaces it,
                        // and stop then disposes only the latest one.
                        ClapAnimator.this.disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // The delay is truncated to 0 to 4 whole seconds, and showRandomIcon runs
                        // on the main thread, where it touches views.
                        delayDisposable = Observable.timer((int) (Math.random() * 5), TimeUnit.SECONDS)
                                .observeOn(RxSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(owner))
                                .subscribe(aLong1 -> showRandomIcon());
                    }
                });
    }

    public void stop() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (delayDisposable != null && !delayDisposable.isDisposed()) {
            delayDisposable.dispose();
        }
    }

    public interface OnIconShowListener {
        void onIconShown(View view);
    }

    public interface IconProvider {
        ImageView[] getIcons();
    }
}
