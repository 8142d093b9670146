// Stand-in for XToast (com.hjq.xtoast, not on Maven Central): the window follows the finger.
package com.hjq.xtoast.draggable;

import android.view.MotionEvent;
import android.view.View;

public class MovingDraggable extends BaseDraggable {
    private float viewDownX, viewDownY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                viewDownX = event.getX();
                viewDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updateLocation(event.getRawX() - viewDownX, event.getRawY() - getStatusBarHeight() - viewDownY);
                break;
            case MotionEvent.ACTION_UP:
                return isTouchMove(viewDownX, event.getX(), viewDownY, event.getY());
            default:
                break;
        }
        return false;
    }
}
