/*
 * Shows an audio-playing indicator whose level icon flips between frames while the view is
 * visible. Each constructor fills resList and then calls init, which inflates the layout, picks a
 * background from the ori attribute and starts hidden. setVisible(true) starts one RxJava interval
 * that advances currentIndex and swaps the icon on the main thread. Hiding or detaching disposes
 * that interval.
 */
package com.fendadex.think.homework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import com.fendadex.obberen.pad.R;
import com.fendadex.obberen.pad.function.log.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioPlayingView extends RelativeLayout {

    /**
     * The running interval subscription; visible() treats null or disposed as no animation
     * running.
     */
    Disposable disposable;
    List<Integer> resList = new ArrayList<>();
    /**
     * Tick counter; the frame drawn is resList at currentIndex % 2, and gone() resets it to 0.
     */
    int currentIndex = 0;

    private ImageView mLevelView;

    public AudioPlayingView(Context context) {
        super(context);
        resList.add(R.drawable.ic_audio_volume_1);
        resList.add(R.drawable.ic_audio_volume_2);
        resList.add(R.drawable.ic_audio_volume_3);

        init(context, null, 0);
    }

    /**
     * Resets the counter so the next show begins on the same frame, then stops the timer.
     */
    private void gone() {
        setVisibility(View.GONE);
        currentIndex = 0;
        recycle();
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        View inflate = LayoutInflater.from(context).inflate(com.fendadex.think.homework.R.layout.layout_audio_playing, this, true);
        mLevelView = inflate.findViewById(com.fendadex.think.homework.R.id.ic_volume_level);

        TypedArray a = getContext().obtainStyledAttributes(attrs, com.fendadex.think.homework.R.styleable.AudioPlayingView, defStyleAttr, 0);
        setOrientation(a.getInt(com.fendadex.think.homework.R.styleable.AudioPlayingView_ori, 0));
        // Starts hidden with no timer, so nothing animates until a caller passes true to
        // setVisible.
        setVisible(false);
        a.recycle();
    }

    /**
     * Only a live subscription is disposed and cleared; one already disposed stays in the field,
     * and visible() still treats it as stopped.
     */
    private void recycle() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void visible() {
        setVisibility(View.VISIBLE);

        // Repeated show calls keep the existing timer instead of stacking a second one.
        if (disposable != null && !disposable.isDisposed()) {
            LogUtil.logNativeInfo("动画正在刷新，不用重复开启");
            return;
        }

        // Ticks every 300 ms off the main thread and is delivered on the main thread because the
        // callback changes a view.
        disposable = Observable
                .interval(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    currentIndex++;
                    // Tick 1 gives index 1 (second drawable) and tick 2 gives index 0 (first), so
                    // the icon alternates between the first two entries.
                    mLevelView.setBackgroundResource(resList.get(currentIndex % 2));
                });

    }

    /**
     * Disposes on detach so the interval stops calling into a view that has left the window.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    /**
     * ori 0, which is also the attribute default, selects btn_voice_right; any other value selects
     * btn_voice.
     */
    public void setOrientation(int ori) {
        if (ori == 0) {
            setBackgroundResource(com.fendadex.think.homework.R.drawable.btn_voice_right);
        } else {
            setBackgroundResource(com.fendadex.think.homework.R.drawable.btn_voice);
        }
    }

    public void setVisible(boolean visible) {
        if (visible) {
            visible();
        } else {
            gone();
        }
    }


    public AudioPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resList.add(R.drawable.ic_audio_volume_1);
        resList.add(R.drawable.ic_audio_volume_2);
        resList.add(R.drawable.ic_audio_volume_3);

        init(context, attrs, 0);
    }

    public AudioPlayingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        resList.add(R.drawable.ic_audio_volume_1);
        resList.add(R.drawable.ic_audio_volume_2);
        resList.add(R.drawable.ic_audio_volume_3);

        init(context, attrs, defStyleAttr);
    }


}
