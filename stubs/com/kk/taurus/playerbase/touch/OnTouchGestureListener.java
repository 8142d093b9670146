// Stand-in for PlayerBase (com.kk.taurus.playerbase, not on Maven Central): a receiver that wants the video view's touch gestures.
package com.kk.taurus.playerbase.touch;

import android.view.MotionEvent;

public interface OnTouchGestureListener {
    void onSingleTapUp(MotionEvent event);
    void onDoubleTap(MotionEvent event);
    void onDown(MotionEvent event);
    void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    void onLongPress(MotionEvent event);
    void onEndGesture();
}
