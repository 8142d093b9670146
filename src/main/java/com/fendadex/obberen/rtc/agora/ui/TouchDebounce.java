/*
 * Debounces ENTER key presses and touch-downs with one shared static timestamp. A key press and a
 * touch within 500 ms of each other therefore also count as duplicates, across every view that
 * calls these methods.
 */
package com.fendadex.obberen.rtc.agora.ui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class TouchDebounce {

    private static final long THRESHOLD = 500;
    /**
     * -1 means nothing has been accepted yet, so the first event always passes. Times come from
     * elapsedRealtime, which wall-clock changes don't affect.
     */
    private static long lastClickTime = -1;

    static final boolean isDuplicateKey(KeyEvent event, View view) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // A duplicate does not refresh the timestamp: with presses at 0, 300 and 600 ms,
                // the one at 300 is dropped and the one at 600 passes.
                if (lastClickTime != -1 && (SystemClock.elapsedRealtime() - lastClickTime) < THRESHOLD) {
                    return true;
                }
                lastClickTime = SystemClock.elapsedRealtime();
            }
        }
        return false;
    }

    static final boolean isDuplicateTouch(MotionEvent event, View view) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if (lastClickTime != -1 && (SystemClock.elapsedRealtime() - lastClickTime) < THRESHOLD) {
                return true;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        }
        return false;
    }
}
