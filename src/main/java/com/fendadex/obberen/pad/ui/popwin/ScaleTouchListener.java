/*
 * Lets an XToast window be dragged with one finger and reports a two-finger pinch. Every touch
 * event first goes through a ScaleGestureDetector. At the start and end of a pinch, the detector
 * callbacks store the length of the vector made by the current-to-previous span ratios on the x
 * and y axes. When the pinch ends, both lengths go to the ScaleCallback. Drags follow the raw
 * finger position minus the press offset.
 */
package com.fendadex.obberen.pad.ui.popwin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.hjq.xtoast.draggable.BaseDraggable;
import com.fendadex.obberen.pad.function.log.LogUtil;

class ScaleTouchListener extends BaseDraggable {

    private float startX;
    private float startY;

    private ScaleGestureDetector mScaleGestureDetector;//双指缩放
    /**
     * Vector lengths at pinch start and end. Example: ratios of 1 on both axes give √2 ≈ 1.414.
     */
    private double nLenStart;
    private double nLenEnd;

    public ScaleTouchListener(Context context, ScaleCallback callback) {

        // The callback is captured by the listener and may be null, in which case pinches are only
        // logged.
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return super.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The ratios use the detector's spans between the current and previous events, not
                // the span at the start of the gesture.
                float xFactor = detector.getCurrentSpanX() / detector.getPreviousSpanX();
                float yFactor = detector.getCurrentSpanY() / detector.getPreviousSpanY();
                nLenStart = Math.sqrt(((double) xFactor * xFactor + (double) yFactor * yFactor));
                LogUtil.debugLog("onScaleBegin", "xFactor = " + xFactor + ",yFactor = " + yFactor);
                LogUtil.debugLog("onScaleBegin", "scaleFactor = " + detector.getScaleFactor());
                LogUtil.debugLog("onScaleBegin", "nLenStart = " + nLenStart);

                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
                float xFactor = detector.getCurrentSpanX() / detector.getPreviousSpanX();
                float yFactor = detector.getCurrentSpanY() / detector.getPreviousSpanY();
                nLenEnd = Math.sqrt(((double) xFactor * xFactor + (double) yFactor * yFactor));
                LogUtil.debugLog("onScaleEnd", "xFactor = " + xFactor + ",yFactor = " + yFactor);
                LogUtil.debugLog("onScaleEnd", "scaleFactor = " + detector.getScaleFactor());
                LogUtil.debugLog("onScaleEnd", "nLenEnd = " + nLenEnd);
                if (callback != null) {

                    callback.onScale2(nLenStart, nLenEnd);
                }

            }
        });

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event, including the second pointer, before the drag logic reads
        // it.
        mScaleGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            // 按住事件发生后执行代码的区域
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            // 移动事件发生后执行代码的区域
            case MotionEvent.ACTION_MOVE:
                // A single pointer is required so a pinch does not also drag. The y value is
                // reduced by getStatusBarHeight() before the press offset is taken off.
                if (event.getPointerCount() == 1) {
                    float x = event.getRawX();
                    float y = event.getRawY() - getStatusBarHeight();
                    updateLocation(x - startX, y - startY);
                }
                break;
            // 松开事件发生后执行代码的区域
            case MotionEvent.ACTION_UP:
                // Passes the press and release positions to isTouchMove and returns its result as
                // whether the release was consumed.
                return isTouchMove(startX, event.getX(), startY, event.getY());
            default:
                break;
        }
        return false;
    }

    /**
     * Receives the start and end vector lengths from onScaleEnd. Their ratio shows the direction
     * and size of the pinch.
     */
    public interface ScaleCallback {
        void onScale2(double startDis, double endDis);
    }
}
