/*
 * A single bitmap that jumps along a straight line from a start point to an end point, timed by
 * the elapsed milliseconds passed to update. It is visible from its first update, waits at the
 * start until its delay has passed, and then travels for 100 ms. After that it stops drawing. Its
 * listener hears one start and one end transition.
 */
package com.fendadex.obberen.pad.ui.view.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Star implements Tickable<Long> {
    private final Paint paint;
    private final long delay; // ms
    private final float dx;
    private final float dy;
    private float startX;
    private float startY;
    private float x;
    private float y;
    private Bitmap bitmap;
    private boolean running;
    private StarListener listener;

    public Star(Bitmap b, Paint paint, float startX, float startY, float endX, float endY, long delay) {
        bitmap = b;
        this.startX = startX;
        this.startY = startY;
        this.delay = delay;
        this.paint = paint;

        // The full travel is stored once, so update only has to scale it by progress.
        dx = endX - startX;
        dy = endY - startY;
    }

    public void update(Long currentTime) {
        // Once elapsed time passes delay + 100 ms the star is finished, and the end callback fires
        // on the first such update. For example, with a delay of 200 it ends at 301 ms.
        if (currentTime > delay + 100) {
            if (running) {
                running = false;
                if (listener != null) listener.onStarEnd(this);
            }
            return;
        }
        // Running turns on at the first update inside the window, even before the delay, so the
        // star is drawn parked at its start point while it waits.
        if (!running) {
            running = true;
            if (listener != null) listener.onStarStart(this);
        }
        long t = currentTime - delay;
        if (t <= 0) {
            x = startX;
            y = startY;
        } else { // animating...
            // Progress is t/100, clamped to 1. For example, t = 50 gives 0.5, which places x at
            // startX + dx*0.5, halfway along.
            double progress = (double) (t * 1) / 100;
            if (progress > 1) progress = 1;
            x = (float) (startX + dx * progress);
            y = (float) (startY + dy * progress);
        }
    }

    public void draw(Canvas canvas) {
        if (!running) return;
        // The Paint can be shared by many stars, so alpha is set again before each draw.
        paint.setAlpha(150);
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    public boolean isRunning() {
        return running;
    }

    public void setListener(StarListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "Star{" +
                "mDelay=" + delay +
                ", mBitmap=" + bitmap +
                ", x=" + x +
                ", y=" + y +
                ", startX=" + startX +
                ", startY=" + startY +
                ", isRunning=" + running +
                ", mPaint=" + paint +
                ", mDx=" + dx +
                ", mDy=" + dy +
                '}';
    }
}
